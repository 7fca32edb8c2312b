/*
 * Builds the convenience-services panel on an AbsoluteLayout in mView: a version label, a header
 * bar, five action icons with captions and a close button. onClick dispatches on the IView ids to
 * reload song data, change the background, search for rooms, download singer icons after a
 * confirmation dialog, or close. The actions reach the rest of the app through shared static state
 * in Common and SysService, through messages and content changes posted with
 * Common.getInstance(null), and through FloatActivity.closeMySelf, so mContext must be a
 * FloatActivity.
 */
package kris.app.kod.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import kris.app.kod.FloatActivity;
import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.myview.IView;
import kris.app.kod.service.SysService;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;

/**
 * 
 * @description 便民服务界面
 * 
 */
public class ServiceView extends BNView implements OnClickListener {

	private TextView[] mTitles;
	private IView[] mIViews;
	/**
	 * Shows the installed package's versionName after a fixed prefix, in yellow near the top
	 * right.
	 */
	private TextView lVersion;

	public ServiceView(Context context) {
		super(context);

		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.service_bg);

		lVersion = new TextView(mContext);
		PackageInfo package_info = null;
		PackageManager pm = mContext.getPackageManager();
		// The label is positioned and added inside the try. If getPackageInfo throws
		// NameNotFoundException, the stack trace is printed and the panel is built without any
		// version label.
		try {
			package_info = pm.getPackageInfo(mContext.getPackageName(), 0);
			lVersion.setText("版本号：a" + package_info.versionName);
			lVersion.setTextColor(Color.YELLOW);
			lVersion.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant
					.toActualW(300), Constant.toActualH(50), Constant
					.toActualW(610), Constant.toActualH(60)));
			((AbsoluteLayout) mView).addView(lVersion);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// mTitles[0] is the header bar. Entries 1 to 5 are wrap-content captions in a row at y
		// 240, each placed near the icon above it.
		mTitles = new TextView[6];
		mTitles[0] = new TextView(mContext);
		mTitles[0].setBackgroundResource(R.drawable.title_bar);
		mTitles[0].setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(282), Constant.toActualH(50), Constant
						.toActualW(310), Constant.toActualH(43)));
		mTitles[0].setGravity(Gravity.CENTER);
		mTitles[0].setText(R.string.service);

		// Icon ids 1 to 6 are the values onClick switches on. Sizes vary per icon (127 by 122, 121
		// by 121, 109 or 116 by 144), and id 6 is the 60 by 60 close button at x 790, y 0.
		mIViews = new IView[6];
		mIViews[0] = new IView(mContext, 1, 53, 100, 127, 122,
				R.drawable.update_songdata, R.drawable.update_songdata_click);
		mIViews[0].setOnClickListener(this);
		mIViews[1] = new IView(mContext, 2, 203, 110, 121, 121,
				R.drawable.benediction, R.drawable.benediction_click);
		mIViews[1].setOnClickListener(this);
		mIViews[2] = new IView(mContext, 3, 390, 100, 109, 144,
				R.drawable.bg_change, R.drawable.bg_change_click);
		mIViews[2].setOnClickListener(this);
		mIViews[3] = new IView(mContext, 4, 550, 100, 109, 144,
				R.drawable.safety_instructions,
				R.drawable.safety_instructions_click);
		mIViews[3].setOnClickListener(this);
		mIViews[4] = new IView(mContext, 5, 712, 100, 116, 144,
				R.drawable.singer_dl_icon, R.drawable.singer_dl_icon_click);
		mIViews[4].setOnClickListener(this);
		mIViews[5] = new IView(mContext, 6, 790, 0, 60, 60,
				R.drawable.close, R.drawable.close_click);
		mIViews[5].setOnClickListener(this);

		mTitles[1] = new TextView(mContext);
		mTitles[1].setTextSize(Common.fontSize + 4);
		mTitles[1].setText(R.string.update_song_data);
		mTitles[1].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Constant.toActualW(60), Constant.toActualH(240)));

		mTitles[2] = new TextView(mContext);
		mTitles[2].setTextSize(Common.fontSize + 4);
		mTitles[2].setText(R.string.benediction);
		mTitles[2].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Constant.toActualW(216), Constant.toActualH(240)));

		mTitles[3] = new TextView(mContext);
		mTitles[3].setTextSize(Common.fontSize + 4);
		mTitles[3].setText(R.string.bg_change);
		mTitles[3].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Constant.toActualW(386), Constant.toActualH(240)));

		mTitles[4] = new TextView(mContext);
		mTitles[4].setTextSize(Common.fontSize + 4);
		mTitles[4].setText(R.string.auto_query_room);
		mTitles[4].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Constant.toActualW(565), Constant.toActualH(240)));

		mTitles[5] = new TextView(mContext);
		mTitles[5].setTextSize(Common.fontSize + 4);
		mTitles[5].setText(R.string.dl_singer_icon);
		mTitles[5].setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Constant.toActualW(727), Constant.toActualH(240)));

		// Captions are added before icons, so in the layout's child order the icons are drawn over
		// any caption they overlap.
		for (int i = 0; i < mTitles.length; i++) {
			((AbsoluteLayout) mView).addView(mTitles[i]);
		}
		for (int i = 0; i < mIViews.length; i++) {
			((AbsoluteLayout) mView).addView(mIViews[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// When ktv_mode is KTV_MODE_DEMO, or no service runs to send the request, the user is
			// told the device is not bound to a room, nothing is sent and the song lists stay.
			// Case 5 applies the same mode guard.
			if (Common.ktv_mode == Constant.KTV_MODE_DEMO || SysService.gService == null) {
				Common.getInstance(null).sendMessage(
						R.string.have_not_band_to_room, null);
				return;
			}
			((FloatActivity) mContext).closeMySelf(ServiceView.this);
			// The panel is already closed at this point. Both cached lists and their counts are
			// cleared together, so no count is left above zero for a null array. Then a new
			// two-byte request {0x02, LOAD_SONG_FILE} is queued rather than the shared headByte.
			Common.songArr = null;
			Common.singerArr = null;
			Common.songArrCnt = 0;
			Common.singerArrCnt = 0;
			SysService.gService.putTask(new byte[] { 0x02, Constant.LOAD_SONG_FILE });
			break;
		// The background change posts message HOME_CASE with arg1 CHANGE_BG through Common and
		// then closes the panel.
		case 3: // 背景切换
			// msg is declared in this case but stays in scope for the rest of the switch. Case 4
			// assigns it a new Message.obtain() instead of declaring its own, so moving or
			// removing this case needs a declaration added there.
			Message msg = Message.obtain();
			msg.what = Constant.HOME_CASE;
			msg.arg1 = Constant.CHANGE_BG;
			Common.getInstance(null).sendMessage(msg);
			((FloatActivity) mContext).closeMySelf(ServiceView.this);
			break;
		// Switches the content to ENTER_HOME and posts message SHOW_PROGRESS_DIALOG to start the
		// room search. The current mode is saved in last_ktv_mode before ctlRequestDegree is set
		// to 4, so the previous mode can be restored.
		case 4: // 自动查房
			Common.getInstance(null).changeContent(Constant.ENTER_HOME);
			// 找房间
			msg = Message.obtain();
			msg.what = Constant.SHOW_PROGRESS_DIALOG;
			// arg2 holds the resource id of the searching_rooms text rather than the text itself.
			msg.arg1 = 1;
			msg.arg2 = R.string.searching_rooms;
			Common.getInstance(null).sendMessage(msg);
			((FloatActivity) mContext).closeMySelf(ServiceView.this);
			Common.last_ktv_mode = Common.ktv_mode;
			Common.ctlRequestDegree = 4; // 跳到房间选择界面
			break;
		case 5: // 更新歌手头像
			// Unlike case 1, only the mode is checked here; gService is checked later, inside the
			// confirm handler.
			if (Common.ktv_mode == Constant.KTV_MODE_DEMO) {
				Common.getInstance(null).sendMessage(
						R.string.have_not_band_to_room, null);
				return;
			}
			// Nothing is queued until the user answers. Cancel only dismisses the dialog and
			// leaves the panel open.
			AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
					mContext);
			confirmBuilder.setTitle(mContext.getResources().getString(
					R.string.question_hint));
			confirmBuilder.setIcon(R.drawable.question);
			confirmBuilder.setMessage(mContext.getResources().getString(
					R.string.if_need_dl_singericon));
			confirmBuilder.setPositiveButton(mContext.getResources()
					.getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirm dismisses the dialog, then closes the panel, then queues
							// {0x02, DL_SINGER_ICON}. If gService is null by then, the panel still
							// closes but no request is sent.
							dialog.cancel();
							((FloatActivity) mContext)
									.closeMySelf(ServiceView.this);
							// 请求下载歌手头像
							if (SysService.gService != null) {
								SysService.gService.putTask(new byte[] {0X02, Constant.DL_SINGER_ICON});
							}
						}
					});
			confirmBuilder.setNegativeButton(mContext.getResources()
					.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			AlertDialog confirmDialog = confirmBuilder.create();
			confirmDialog.show();
			break;
		// The close button only removes the panel.
		case 6:
			((FloatActivity) mContext).closeMySelf(ServiceView.this);
			break;
		}
	}

}
