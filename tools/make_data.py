#!/usr/bin/env python3
# 样例数据生成：由下面一张样例表生成 app 自带的 assets 和替身包厢机的数据目录 stubs/data/。
# 用法：python3 tools/make_data.py
# 需要：ImageMagick 的 convert、DejaVu 字体、Debian 包 ibus-table-stroke5 和 rime-data-stroke（笔画表）。
# 输出：
#   src/main/assets/  song.txt singer_mid.txt sdic.dat CP949 logo_eng.jpg bg/bg_0..2.jpg
#   stubs/data/mnt/vod_800s/  单机模式：pad_song_s100.txt pad_singer_s100.txt 8 个排行 singer.img collection/
#   stubs/data/vod/           网络模式：data/song65.txt data/singertop.txt 8 个排行 singer.img collection/
import os, sqlite3, struct, subprocess, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, 'src/main/assets')
SIG = os.path.join(ROOT, 'stubs/data/mnt/vod_800s')
NET = os.path.join(ROOT, 'stubs/data/vod')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
STROKE5_DB = '/usr/share/ibus-table/tables/stroke5.db'
RIME_STROKE = '/usr/share/rime-data/stroke.dict.yaml'

# 歌手：图标编号(4 位数字，首位即地区 '1'..'9'：奇数男、偶数女、'9' 组合)、名字(GBK)、拼音首字母、
# 头像颜色。listed=False 的歌手不进歌手表（韩文名 GBK 写不出）。
SINGERS = [
	('1001', '林远航', 'lyh', '#C62828'),
	('1002', '马志远', 'mzy', '#AD1457'),
	('2001', '苏晓晴', 'sxq', '#6A1B9A'),
	('2002', '文心怡', 'wxy', '#4527A0'),
	('3001', '陈家乐', 'cjl', '#283593'),
	('4001', '何美琪', 'hmq', '#1565C0'),
	('5001', '吴天佑', 'wty', '#00838F'),
	('6001', '叶小芸', 'yxy', '#2E7D32'),
	('7001', 'Jack Hill', 'jh', '#9E9D24'),
	('8001', 'Lily Moon', 'lm', '#F9A825'),
	('8002', '中村梨花', 'zclh', '#EF6C00'),
	('9001', '星光乐队', 'xgyd', '#4E342E'),
	('9002', '高原组合', 'gyzh', '#37474F'),
]
UNLISTED = {'하늘': ('8', 'hn')}	# 韩文歌的歌手：地区 '8'，拼音 hn

# 歌曲：语种、歌名、歌手、音色(G 组合 F 女 M 男 O 合唱)、舞曲 '1'..'8'('0' 非舞曲)、
# 类别 '1'..'9'('0' 无；查询读 mode 字节 46，类别字节 5 写同一个值)、歌名拼音首字母。
# 歌号按顺序从 10001 起；字数由歌名算出（汉字/假名/谚文数，拉丁/西里尔按词数，9 以上记 '9'）。
SONGS = [
	('1', '月光下的约定', '林远航', 'M', '0', '0', 'ygxdyd'),
	('1', '风', '林远航', 'M', '0', '0', 'f'),
	('1', '一路有你', '马志远', 'M', '3', '0', 'ylyn'),
	('1', '我们一起唱', '林远航', 'O', '0', '1', 'wmyqc'),
	('1', '生日的烛光', '苏晓晴', 'F', '0', '2', 'srdzg'),
	('1', '长河落日', '高原组合', 'G', '0', '3', 'chlr'),
	('1', '笑一笑', '马志远', 'M', '0', '4', 'xyx'),
	('1', '山岭上的红星', '马志远', 'M', '0', '5', 'slsdhx'),
	('3', '老街的时光', '吴天佑', 'M', '0', '6', 'ljdsg'),
	('1', '快乐出发', '叶小芸', 'F', '0', '7', 'klcf'),
	('2', '花园游春', '陈家乐', 'M', '0', '8', 'hyyc'),
	('1', '小鸭子去散步', '苏晓晴', 'F', '0', '9', 'xyzqsb'),
	('1', '舞曲串烧一号', '星光乐队', 'G', '1', '0', 'wqcsyh'),
	('1', '夜色迪斯科', '星光乐队', 'G', '2', '0', 'ysdsk'),
	('4', 'Dance All Night', 'Jack Hill', 'M', '4', '0', 'dan'),
	('4', 'Tango Rose', 'Lily Moon', 'F', '5', '0', 'tr'),
	('2', '蓝色华尔兹', '何美琪', 'F', '6', '0', 'lshez'),
	('3', '跳吧跳吧', '叶小芸', 'F', '7', '0', 'tbtb'),
	('1', '慢慢摇', '高原组合', 'G', '8', '0', 'mmy'),
	('1', '心愿', '文心怡', 'F', '0', '0', 'xy'),
	('1', '对着大海唱首歌', '高原组合', 'G', '0', '0', 'dzdhcsg'),
	('1', '飞过那片金色麦田', '星光乐队', 'G', '0', '0', 'fgnpjsmt'),
	('1', '我在远方等你回到故乡', '文心怡', 'F', '0', '0', 'wzyfdnhdgx'),
	('4', 'Blue Morning Sky', 'Jack Hill', 'M', '0', '0', 'bms'),
	('4', 'Paper Boats', 'Lily Moon', 'F', '0', '0', 'pb'),
	('5', '星のうた', '中村梨花', 'F', '0', '0', 'hnu'),
	('5', 'さくらの道', '中村梨花', 'F', '0', '0', 'snm'),
	('2', '海港的灯', '陈家乐', 'M', '0', '0', 'hgdd'),
	('3', '阿爸的船', '吴天佑', 'M', '0', '0', 'abdc'),
	('3', '雨夜思念', '吴天佑', 'M', '0', '0', 'yysn'),
	('6', '별빛 노래', '하늘', 'F', '0', '0', 'bbnr'),
	('7', 'Mua Xuan Ve', 'Lily Moon', 'F', '0', '0', 'mxv'),
	('8', 'Pka Chan', 'Jack Hill', 'M', '0', '0', 'pc'),
	('b', 'Pelangi Pagi', 'Lily Moon', 'F', '0', '0', 'pp'),
	('f', 'Белая ночь', 'Jack Hill', 'M', '0', '0', 'bn'),
]

# 排行（按 Constant.sigTopFile / netTopFile 的下标）：总榜、粤语、国语、英语、日语、合唱、闽南语、新歌。
# 只放非韩文歌（readRanking 不做韩文转换）。
SIG_TOP = ['top', 'top2', 'top1', 'top4', 'top5', 'top6', 'top3', 'pad_NewAddSong']
NET_TOP = ['totaltop0', 'totaltop2', 'totaltop1', 'totaltop4', 'totaltop5', 'totaltop6', 'totaltop3',
           'new_add_song']
RANKS = [
	[10001, 10003, 10017, 10015, 10026, 10014, 10011, 10029, 10021, 10023, 10006, 10019,
	 10002, 10005, 10009, 10027, 10012, 10004, 10034, 10020, 10007, 10024, 10016, 10030],
	[10017, 10011, 10028],
	[10001, 10003, 10021, 10023, 10005, 10014],
	[10015, 10024, 10016, 10025],
	[10026, 10027],
	[10004],
	[10029, 10030, 10018, 10009],
	[10035, 10034, 10033, 10032, 10025],
]

BG = [('bg_0.jpg', '#0D1B3E', '#000000'),	# 夜空
      ('bg_1.jpg', '#00695C', '#002420'),
      ('bg_2.jpg', '#AD1457', '#311B92')]	# 含情


def write(path, data):
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, 'wb') as f:
		f.write(data)


def field(s, n, enc='gbk', pad=b' '):
	b = s.encode(enc)
	assert len(b) <= n, (s, n)
	return b.ljust(n, pad)


def count_of(name):
	# 汉字/假名/谚文按字数，其余（拉丁、西里尔）按词数
	if any(ord(c) >= 0x3000 for c in name):
		n = len(name.replace(' ', ''))
	else:
		n = len(name.split())
	return str(min(n, 9))


def singer_info(name):
	for icon, nm, word, _ in SINGERS:
		if nm == name:
			return icon[0], word
	return UNLISTED[name]


# 65 字节歌曲记录（Constant.java 的偏移）：0-4 歌号、5 类别、6 语种、7-26 歌名、27-36 歌手、37 地区、
# 38-42 歌手拼音、43 字数、44 音色、45 舞曲、46 类别、47-56 歌名拼音、57-62 空格、63-64 CR LF。
# 韩文歌（语种 '6'）：korean='utf16' 为 UTF-16BE 补 0（assets，离线直接读），'cp949' 为 CP949 补空格（下载列表）。
def song_record(no, song, korean):
	lang, name, singer, tone, dance, mode, word = song
	area, sword = singer_info(singer)
	if lang == '6' and korean == 'utf16':
		nm, sg = field(name, 20, 'utf-16-be', b'\0'), field(singer, 10, 'utf-16-be', b'\0')
	elif lang == '6':
		nm, sg = field(name, 20, 'cp949'), field(singer, 10, 'cp949')
	else:
		nm, sg = field(name, 20), field(singer, 10)
	r = (b'%05d' % no + mode.encode() + lang.encode() + nm + sg + area.encode() + field(sword, 5)
	     + count_of(name).encode() + tone.encode() + dance.encode() + mode.encode() + field(word, 10)
	     + b' ' * 6 + b'\r\n')
	assert len(r) == 65 and r[63:65] == b'\r\n'
	return r


def songs(korean):
	return b''.join(song_record(10001 + i, s, korean) for i, s in enumerate(SONGS))


def song_by_no(no):
	return song_record(no, SONGS[no - 10001], 'cp949')


# 19 字节歌手记录：0-3 图标编号（首位地区）、4-13 名字、14-18 拼音
def singer_record(icon, name, word):
	return icon.encode() + field(name, 10) + field(word, 5)


# CP949 表：17048 项 [CP949 码 2 字节][UTF-16BE 2 字节]，按码升序（Convert 二分查找）。
# 与 Java 的 MS949 相同，只是去掉了 MS949 映到私用区的 188 个用户自定义码（C9xx、FExx）。
def cp949_table():
	out = bytearray()
	for hi in range(0x81, 0xFF):
		for lo in range(0x41, 0xFF):
			b = bytes([hi, lo])
			try:
				s = b.decode('cp949')
			except UnicodeDecodeError:
				continue
			if len(s) == 1:
				out += b + s.encode('utf-16-be')
	assert len(out) == 68192
	return bytes(out)


# Convert.convertKoreanToUnicode 对一个字段的做法（去尾空格、ASCII→00xx、CP949 二分查找、补 0）
def convert_field(b, n, table):
	b = b.rstrip(b' ')
	out, i = bytearray(), 0
	while i < len(b) and len(out) < n:
		if b[i] < 0x80:
			out += bytes([0, b[i]])
			i += 1
		else:
			m, k, key = 0, len(table) // 4 - 1, b[i] << 8 | b[i + 1]
			while m < k:
				x = table[(m + k) // 2 * 4] << 8 | table[(m + k) // 2 * 4 + 1]
				if key == x:
					m = (m + k) // 2
					break
				elif key < x:
					k = (m + k) // 2 - 1
				else:
					m = (m + k) // 2 + 1
			out += table[4 * m + 2:4 * m + 4]
			i += 2
	return bytes(out[:n]).ljust(n, b'\0')


# 首笔表 sdic.dat：strokes[GBK 码 - 0x8180]，覆盖 0x8180..0xFEE0，值 1..5（横竖撇点折），无则 0。
# stroke5 键位（表头 char_prompts）：m 横、/ 竖、, 撇、. 点、n 折。stroke5 只收约 5400 个繁体字，
# 所以：stroke5 只给出一个首笔且与 rime 笔画表不矛盾时用它；否则用 rime-data-stroke（hspnz），
# 优先它“兼容大陆规范字形”的附表条目，再用主表（CNS11643）条目。
def stroke_table():
	s5 = {}
	keys = {'m': 1, '/': 2, ',': 3, '.': 4, 'n': 5}
	db = sqlite3.connect(STROKE5_DB)
	for k, p in db.execute('select tabkeys, phrase from phrases'):
		if len(p) == 1:
			s5.setdefault(p, set()).add(keys[k[0]])
	db.close()
	main, mainland, allv = {}, {}, {}
	keys = {'h': 1, 's': 2, 'p': 3, 'n': 4, 'z': 5}
	body = second = False
	with open(RIME_STROKE, encoding='utf-8') as f:
		for line in f:
			line = line.rstrip('\n')
			if line == '...':
				body = True
			elif body and line.startswith('#'):
				second = second or '以下詞條繼承自原碼表' in line
			elif body and line:
				ch, code = line.split('\t')[:2]
				if len(ch) == 1:
					v = keys[code[0]]
					(mainland if second else main).setdefault(ch, v)
					allv.setdefault(ch, set()).add(v)
	out = bytearray(32097)
	for i in range(len(out)):
		code = 0x8180 + i
		try:
			ch = bytes([code >> 8, code & 0xFF]).decode('gbk')
		except UnicodeDecodeError:
			continue
		v = s5.get(ch)
		if v and len(v) == 1 and (ch not in allv or v <= allv[ch]):
			out[i] = min(v)
		else:
			out[i] = mainland.get(ch, main.get(ch, 0))
	return bytes(out)


def convert(*args):
	subprocess.run(['convert'] + list(args), check=True)


def jpeg(args):
	with tempfile.TemporaryDirectory() as d:
		p = os.path.join(d, 'x.jpg')
		convert(*args, '-strip', p)
		with open(p, 'rb') as f:
			return f.read()


# singer.img：0 起 12 字节索引 [编号][偏移^0x987632][长度^0x734743]（小端，按编号升序，FF FF FF FF 结尾）；
# 59671 起 329 字节公共 JPEG 头；60000+偏移 起每张图去掉前 329 字节和结尾 FF D9 的数据。
# 同尺寸、同质量、固定哈夫曼表编码，各图前 329 字节相同。
def singer_img():
	pics = []
	for icon, _, _, col in sorted(SINGERS, key=lambda s: int(s[0])):
		j = jpeg(['-size', '132x172', 'xc:' + col, '-type', 'TrueColor', '-sampling-factor', '2x2',
		          '-quality', '85', '-define', 'jpeg:optimize-coding=false'])
		assert j.endswith(b'\xff\xd9') and len(j) - 331 <= 19899
		pics.append((int(icon), j))
	head = pics[0][1][:329]
	assert all(j[:329] == head for _, j in pics)
	index, data = bytearray(), bytearray()
	for icon, j in pics:
		body = j[329:-2]
		index += struct.pack('<iii', icon, len(data) ^ 0x987632, len(body) ^ 0x734743)
		data += body
	index += b'\xff\xff\xff\xff'
	assert len(index) <= 59671
	return bytes(index.ljust(59671, b'\0') + head + data)


def main():
	table = cp949_table()
	# 韩文歌：assets 里的 UTF-16BE 形式须等于 app 转换下载列表（CP949）后的结果
	for i, s in enumerate(SONGS):
		if s[0] == '6':
			a, c = song_record(10001 + i, s, 'utf16'), song_record(10001 + i, s, 'cp949')
			assert a[7:27] == convert_field(c[7:27], 20, table)
			assert a[27:37] == convert_field(c[27:37], 10, table)
			assert a[:7] + a[37:] == c[:7] + c[37:]

	# assets
	write(os.path.join(ASSETS, 'song.txt'), songs('utf16'))
	write(os.path.join(ASSETS, 'singer_mid.txt'),
	      b''.join(singer_record(i, n, w) for i, n, w, _ in SINGERS))
	write(os.path.join(ASSETS, 'sdic.dat'), stroke_table())
	write(os.path.join(ASSETS, 'CP949'), table)
	write(os.path.join(ASSETS, 'logo_eng.jpg'), jpeg([
		'-size', '1280x720', 'xc:#101828', '-fill', '#C62828', '-draw', 'roundrectangle 390,210 890,510 60,60',
		'-font', FONT, '-pointsize', '180', '-fill', 'white', '-gravity', 'center', '-annotate', '+0+0', 'KTV',
		'-quality', '80']))
	for name, c1, c2 in BG:
		write(os.path.join(ASSETS, 'bg', name),
		      jpeg(['-size', '1280x720', 'gradient:%s-%s' % (c1, c2), '-quality', '80']))

	# 单机模式 /mnt/vod_800s/：歌曲表 65 字节记录；歌手表 21 字节记录（19 字节 + CR LF，app 截为 19）；
	# 排行为完整歌曲记录
	write(os.path.join(SIG, 'pad_song_s100.txt'), songs('cp949'))
	write(os.path.join(SIG, 'pad_singer_s100.txt'),
	      b''.join(singer_record(i, n, w) + b'\r\n' for i, n, w, _ in SINGERS))
	# 网络模式 vod/：歌曲表同上；歌手表 17 字节记录（编号 4、名字 10、空格、CR LF）；排行为 歌号+CR LF
	write(os.path.join(NET, 'data/song65.txt'), songs('cp949'))
	write(os.path.join(NET, 'data/singertop.txt'),
	      b''.join(i.encode() + field(n, 10) + b' \r\n' for i, n, _, _ in SINGERS))
	for k in range(8):
		write(os.path.join(SIG, SIG_TOP[k] + '.txt'), b''.join(song_by_no(n) for n in RANKS[k]))
		write(os.path.join(NET, NET_TOP[k] + '.txt'), b''.join(b'%05d\r\n' % n for n in RANKS[k]))
	img = singer_img()
	for d in (SIG, NET):
		write(os.path.join(d, 'singer.img'), img)
		write(os.path.join(d, 'collection/.gitkeep'), b'')


if __name__ == '__main__':
	main()
