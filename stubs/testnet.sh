#!/bin/bash
# The test network for the app and the stand-in room unit (stubs/RoomUnit.java).
#   stubs/testnet.sh up [--net] [other RoomUnit args, e.g. --data DIR]
#   stubs/testnet.sh down
# up: copies stubs/data to target/roomdata unless --data is given; network namespace "ktvroom"; veth pair: "wlan0" here (10.77.0.1/24), "room0" in the
# namespace (10.77.0.2/24, also 10.77.0.3/24); starts the stand-in inside the namespace (log: target/roomunit.log,
# pid: target/roomunit.pid) and waits until it listens. down: stops it and removes the network.
# Run as root from the repo root.
set -u
cd "$(dirname "$0")/.."
NS=ktvroom
PIDFILE=target/roomunit.pid

down() {
	if [ -f "$PIDFILE" ]; then
		kill "$(cat "$PIDFILE")" 2>/dev/null
		rm -f "$PIDFILE"
	fi
	# whatever else this script left running in its namespace
	for p in $(ip netns pids $NS 2>/dev/null); do kill "$p" 2>/dev/null; done
	sleep 0.5
	ip netns del $NS 2>/dev/null
	# only our veth end, never a real wlan0
	if ip -d link show wlan0 2>/dev/null | grep -q veth; then ip link del wlan0; fi
	return 0
}

up() {
	local log=target/roomunit.log args=() data=""
	while [ $# -gt 0 ]; do
		case "$1" in
		--data) data="$2"; shift 2 ;;
		*) args+=("$1"); shift ;;
		esac
	done
	# the room unit writes (collections) into a copy, so stubs/data stays as committed
	if [ -z "$data" ]; then
		data=target/roomdata
		rm -rf "$data"; mkdir -p target; cp -r stubs/data "$data"
	fi
	args+=(--data "$data")
	down
	if ip link show wlan0 >/dev/null 2>&1; then echo "a wlan0 that is not ours exists" >&2; return 1; fi
	ip netns add $NS || return 1
	ip link add wlan0 type veth peer name room0 netns $NS || return 1
	ip addr add 10.77.0.1/24 brd + dev wlan0 && ip link set wlan0 up || return 1
	ip netns exec $NS ip addr add 10.77.0.2/24 brd + dev room0 || return 1
	# a second address of the same room unit, for a server address typed in the app
	ip netns exec $NS ip addr add 10.77.0.3/24 brd + dev room0 || return 1
	ip netns exec $NS ip link set room0 up && ip netns exec $NS ip link set lo up || return 1
	mkdir -p target
	(
		# the stand-in keeps none of the caller's other files open (flock's lock on a `flock ... up` would stay held)
		for fd in /proc/$BASHPID/fd/*; do fd=${fd##*/}; [ "$fd" -gt 2 ] && eval "exec $fd>&-"; done
		exec ip netns exec $NS java stubs/RoomUnit.java "${args[@]}" >"$log" 2>&1 </dev/null
	) &
	echo $! >"$PIDFILE"
	for _ in $(seq 120); do
		if grep -q '^ready' "$log" 2>/dev/null; then
			echo "room unit up at 10.77.0.2 (pid $(cat "$PIDFILE"), log $log)"
			return 0
		fi
		kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
		sleep 0.5
	done
	echo "room unit did not start; see $log" >&2
	cat "$log" >&2
	down
	return 1
}

case "${1:-}" in
up) shift; up "$@" ;;
down) down ;;
*) echo "usage: $0 up [--net] [--data DIR] | down" >&2; exit 2 ;;
esac
