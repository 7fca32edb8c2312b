/*
 * Base activity whose globalHandler turns integer messages into UI actions: a managed progress
 * dialog, toasts built from string resources, a toggled wake lock, a room-search timeout alert,
 * and forwarding to HomeActivity. onCreateDialog builds the progress dialog from two static
 * arguments that the handler stores first. dispatchTouchEvent and run work together to reveal the
 * status bar on a touch at the top edge. They restore full screen on the next lower touch, or
 * after 8 seconds.
 */
package kris.app.kod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

public class MActivity extends Activity implements Runnable{

	protected static boolean isNeverShowDialog = false;
	/**
	 * While exitCnt is 2 every message is dropped; RESET_EXIT_CNT sets it back to 0.
	 */
	protected static byte exitCnt = 0;
	/**
	 * Static, so one wake lock is shared by all subclasses, and KEEP_SCREEN_ON toggles it on or off.
	 */
	private static WakeLock wakelock = null;
	/**
	 * Static, so it is shared by every subclass instance. onCreateDialog writes it and
	 * UPDATE_DOWNLOAD_PROGRESS reads it.
	 */
	private static ProgressDialog mDialog = null;
	/**
	 * Set by SHOW_PROGRESS_DIALOG just before showDialog, because onCreateDialog never sees the
	 * message. arg1 picks the style (1 for a spinner, 2 for a bar) and arg2 is the message string
	 * resource.
	 */
	private static int dialog_arg1 = 0, dialog_arg2 = 0;
	private Toast toast = null; 
	protected boolean isInFullScreen = true, isDialogShowing = false;
	
	
	
	public Handler globalHandler = new Handler(){
		public void handleMessage(Message msg){
			// Built once with placeholder text; every branch that shows it sets its own text
			// first.
			if(toast == null){
				toast = Toast.makeText(getApplicationContext(), R.string.wifi_disable, Toast.LENGTH_SHORT);
			}
			if(exitCnt != 2){
				// Any message other than showing or updating the progress dialog closes an open
				// dialog, so a result toast, for example, also ends the wait.
				if(msg.what != Constant.SHOW_PROGRESS_DIALOG && msg.what != Constant.UPDATE_DOWNLOAD_PROGRESS && isDialogShowing){
					// removeDialog, rather than dismissDialog, drops the cached dialog, so the
					// next showDialog calls onCreateDialog again with the new arguments.
					MActivity.this.removeDialog(Constant.SHOW_PROGRESS_DIALOG);
					isDialogShowing = false;
				}
				switch(msg.what){
					case Constant.SHOW_PROGRESS_DIALOG:
						dialog_arg1 = msg.arg1;
						dialog_arg2 = msg.arg2;
						if(!isDialogShowing){
							showDialog(msg.what);
							isDialogShowing = true;
						}
						else{
							// A second SHOW_PROGRESS_DIALOG while the dialog is showing closes it, so
							// it acts as a toggle.
							MActivity.this.removeDialog(msg.what);
							isDialogShowing = false;
						}
						break;
					case Constant.UPDATE_DOWNLOAD_PROGRESS:
						if(isDialogShowing){
							mDialog.setProgress(msg.arg1);
						}
						break;
					case Constant.HOME_CASE:
						// HOME_CASE messages must reach the handler of a HomeActivity, as this
						// cast requires.
						HomeActivity home = (HomeActivity)MActivity.this;
						home.handleMyMsg(msg);
						break;
					case Constant.KEEP_SCREEN_ON:
						if(wakelock == null){
							PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
							wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "kriv");
							wakelock.acquire();
						}
						else{
							wakelock.release();
							wakelock = null;
						}
						break;
					case Constant.RESET_EXIT_CNT:
						exitCnt = 0;
						break;
					case R.string.song_slected:
						// what doubles as a string resource id, and the bundle's ARG0 text is
						// placed in front of that string.
						toast.setText(msg.getData().getString(Constant.ARG0) + " "+ MActivity.this.getResources().getString(R.string.song_slected));
						toast.show();
						break;
					case R.string.already_collected:
						toast.setText(msg.getData().getString(Constant.ARG0) + " "+ MActivity.this.getResources().getString(R.string.already_collected));
						toast.show();
						break;
					case R.string.search_room_timeout:
						Log.i("MActivity", "search_room_timeout!----------------");
				        AlertDialog.Builder builder1 = new AlertDialog.Builder(MActivity.this);
				        builder1.setIcon(android.R.drawable.ic_dialog_info);
				        builder1.setTitle(R.string.question);
				        builder1.setMessage(R.string.search_room_timeout);
				        builder1.setPositiveButton(R.string.sure, new OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Wakes any threads waiting on Common.obj3 once the user answers.
								synchronized(Common.obj3){
									Common.obj3.notifyAll();
								}
							}
				        });
				        // Back or a touch outside closes the dialog without the button; the waiting
				        // threads are woken all the same.
				        builder1.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								synchronized(Common.obj3){
									Common.obj3.notifyAll();
								}
							}
				        });
				        builder1.show();
						break;
					default:
						Log.i("MActivity", "msg.what = " + msg.what);
						// Any other what is taken as a string resource id and shown as a toast.
						toast.setText(msg.what);
						toast.show();
						break;
				}
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id){
		mDialog = new ProgressDialog(this);
		// Style 1 is a spinner the user cannot cancel. For the room search it also queues the
		// search task with SysService.gService while the dialog is being built.
		if(dialog_arg1 == 1){
		    mDialog.setMessage(getResources().getString(dialog_arg2));
		    mDialog.setIndeterminate(true);
		    mDialog.setCancelable(false);
		    if(dialog_arg2 == R.string.searching_rooms){
		    	SysService.gService.putTask(
		    			new byte[]{2, Constant.SEARCH_SERVICE});
		    }
		}
		else if(dialog_arg1 == 2){
			// Style 2 is a horizontal bar moved by UPDATE_DOWNLOAD_PROGRESS, whose arg1 becomes
			// the progress. For example, 40 fills 40 of ProgressDialog's default maximum of 100.
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setMessage(getResources().getString(dialog_arg2));
			mDialog.setCancelable(false);
		}
	    return mDialog;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// A touch within 3 px of the top while in full screen shows the status bar, disables the
		// content, schedules run after 8000 ms and consumes the event. Example: rawY 1 reveals the
		// bar; a following touch at rawY 200 restores full screen, cancels the timer and is
		// consumed too.
		if(ev.getRawY() < 3){
			if(isInFullScreen){
				getWindow().getDecorView().setEnabled(false);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				isInFullScreen = false;
				globalHandler.postDelayed(this, 8000);
				return true;
			}
		}else if(!isInFullScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setEnabled(true);
			isInFullScreen = true;
			globalHandler.removeCallbacks(this);
			return true;
		}
		// Top-edge touches while the bar is shown, and all lower touches in full screen, reach the
		// views normally.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void run() {
		// Runs 8 s after the bar was revealed, unless a lower touch has already restored full
		// screen and cancelled it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setEnabled(true);
		isInFullScreen = true;
		globalHandler.removeCallbacks(this);
	}
	

}
