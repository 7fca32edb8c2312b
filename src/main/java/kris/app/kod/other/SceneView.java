/*
 * Builds a fixed panel of scene and lighting buttons and turns each tap into a one-byte command.
 * The constructor lays out three title bars and sixteen IView buttons on an AbsoluteLayout kept in
 * the inherited mView, then registers this view as the click listener of every button. onClick
 * maps the clicked button's id to a SysService constant, writes it into byte 3 of the shared
 * static SysService.headByte array and queues that array with SysService.gService. The close
 * button instead asks the FloatActivity in mContext to remove this panel, so mContext must be a
 * FloatActivity.
 */
package kris.app.kod.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
 * @description 场景效果控制界面
 * 
 */
public class SceneView extends BNView implements OnClickListener {

	/**
	 * Three header bars: mood and light are stacked in the left column at y 43 and 230, and scene
	 * sits at the top of the right column at x 511. They are added before the buttons.
	 */
	private TextView[] mTitles;
	/**
	 * Sixteen buttons. The id given as the second IView argument, 1 to 16, is the value onClick
	 * switches on, so each id must stay unique and match its case.
	 */
	private IView[] mIViews;

	public SceneView(Context context) {
		super(context);

		// mView is inherited from BNView. It is created here and cast back to AbsoluteLayout for
		// every addView call.
		mView = new AbsoluteLayout(mContext);
		mView.setBackgroundResource(R.drawable.scene_bg);

		mTitles = new TextView[3];
		mTitles[0] = new TextView(mContext);
		mTitles[0].setBackgroundResource(R.drawable.title_bar);
		// All three bars share width 282 and height 50, passed through Constant.toActualW and
		// toActualH, and differ only in x and y.
		mTitles[0].setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(282), Constant.toActualH(50), Constant
						.toActualW(125), Constant.toActualH(43)));
		mTitles[0].setGravity(Gravity.CENTER);
		mTitles[0].setText(R.string.mood);
		((AbsoluteLayout) mView).addView(mTitles[0]);

		mTitles[1] = new TextView(mContext);
		mTitles[1].setBackgroundResource(R.drawable.title_bar);
		mTitles[1].setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(282), Constant.toActualH(50), Constant
						.toActualW(125), Constant.toActualH(230)));
		mTitles[1].setGravity(Gravity.CENTER);
		mTitles[1].setText(R.string.light);
		((AbsoluteLayout) mView).addView(mTitles[1]);

		mTitles[2] = new TextView(mContext);
		mTitles[2].setBackgroundResource(R.drawable.title_bar);
		mTitles[2].setLayoutParams(new AbsoluteLayout.LayoutParams(
				Constant.toActualW(282), Constant.toActualH(50), Constant
						.toActualW(511), Constant.toActualH(43)));
		mTitles[2].setGravity(Gravity.CENTER);
		mTitles[2].setText(R.string.scene);
		((AbsoluteLayout) mView).addView(mTitles[2]);

		// Grid in the raw IView numbers. Ids 1-3 sit in row y 92 under the mood bar, and ids 4-9
		// sit in rows y 281 and 415 under the light bar, all at x 78, 217 and 367. Ids 10-15 form
		// two columns at x 534 and 662 under the scene bar. Id 16 is the 60 by 60 close button at
		// the top right.
		mIViews = new IView[16];
		mIViews[0] = new IView(mContext, 1, 78, 92, 121, 121,
				R.drawable.cheers, R.drawable.cheers_click);
		// Labels sit inside their button at offset 34, 114 in white with size Common.fontSize + 6.
		// A few use y 118, and the close-light label starts at x 14.
		mIViews[0]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.cheers));
		mIViews[1] = new IView(mContext, 2, 217, 92, 121, 121,
				R.drawable.hooting, R.drawable.hooting_click);
		mIViews[1]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.hooting));
		mIViews[2] = new IView(mContext, 3, 367, 92, 121, 121,
				R.drawable.hurray, R.drawable.hurray_click);
		mIViews[2]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.hurray));
		mIViews[3] = new IView(mContext, 4, 78, 281, 121, 121,
				R.drawable.dynamic, R.drawable.dynamic_click);
		mIViews[3].addTextView(34, 118, Common.fontSize + 6, Color.WHITE,
				mContext.getResources().getString(R.string.dynamic));
		mIViews[4] = new IView(mContext, 5, 217, 281, 121, 121,
				R.drawable.gentle, R.drawable.gentle_click);
		mIViews[4]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.gentle));
		mIViews[5] = new IView(mContext, 6, 367, 281, 121, 121,
				R.drawable.brightness, R.drawable.brightness_click);
		mIViews[5]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.bright));
		mIViews[6] = new IView(mContext, 7, 78, 415, 121, 121,
				R.drawable.standard, R.drawable.standard_click);
		mIViews[6]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.standard));
		mIViews[7] = new IView(mContext, 8, 217, 415, 121, 121,
				R.drawable.auto, R.drawable.auto_click);
		mIViews[7]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.auto));
		mIViews[8] = new IView(mContext, 9, 367, 415, 121, 121,
				R.drawable.light_close, R.drawable.light_close_click);
		mIViews[8]
				.addTextView(14, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.close_light));
		mIViews[9] = new IView(mContext, 10, 534, 92, 121, 121,
				R.drawable.metting, R.drawable.metting_click);
		mIViews[9]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.metting));
		mIViews[10] = new IView(mContext, 11, 662, 92, 121, 121,
				R.drawable.station, R.drawable.station_click);
		mIViews[10]
				.addTextView(34, 114, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.station));
		mIViews[11] = new IView(mContext, 12, 534, 251, 121, 121,
				R.drawable.construction_site,
				R.drawable.construction_site_click);
		mIViews[11].addTextView(34,
				114,
				Common.fontSize + 6,
				Color.WHITE,
				mContext.getResources()
						.getString(R.string.construction_site));
		mIViews[12] = new IView(mContext, 13, 662, 251, 121, 121,
				R.drawable.mahjong, R.drawable.mahjong_click);
		mIViews[12]
				.addTextView(34, 118, Common.fontSize + 6, Color.WHITE, mContext
						.getResources().getString(R.string.mahjong));
		mIViews[13] = new IView(mContext, 14, 534, 410, 121, 121,
				R.drawable.road, R.drawable.road_click);
		mIViews[13].addTextView(34, 118, Common.fontSize + 6, Color.WHITE,
				mContext.getResources().getString(R.string.road));
		mIViews[14] = new IView(mContext, 15, 662, 410, 121, 121,
				R.drawable.scene_exit, R.drawable.scene_exit_click);
		mIViews[14].addTextView(34, 118, Common.fontSize + 6, Color.WHITE,
				mContext.getResources().getString(R.string.scene_exit));
		// The close button gets no label.
		mIViews[15] = new IView(mContext, 16, 777, 0, 60, 60,
				R.drawable.close, R.drawable.close_click);

		// The bound 16 is written out rather than taken from mIViews.length, so adding a button
		// means changing both the array size and this loop.
		for (int i = 0; i < 16; i++) {
			((AbsoluteLayout) mView).addView(mIViews[i]);
			mIViews[i].setOnClickListener(this);
		}

	}

	/**
	 * Only byte 3 of SysService.headByte is written; the other bytes stay as SysService holds
	 * them. The same static array object, not a new one, is handed to putTask. When gService is
	 * null, a command tap sends nothing, but byte 3 keeps the new value until the next tap resets
	 * it.
	 */
	@Override
	public void onClick(View v) {
		// Byte 3 of the shared header carries the command code. It starts at 0, so an unmatched
		// id or the close button sends nothing.
		SysService.headByte[3] = 0;
		// Example: tapping the hurray button (id 3) stores SysService.BHURRAY in headByte[3], and
		// the check after the switch then queues headByte.
		switch (v.getId()) {
		case 1:
			SysService.headByte[3] = SysService.BCHEERS;
			break;
		case 2:
			SysService.headByte[3] = SysService.BHOOTING;
			break;
		case 3:
			SysService.headByte[3] = SysService.BHURRAY;
			break;
		case 4:
			SysService.headByte[3] = SysService.BLIGHT_DYNAMIC;
			break;
		case 5:
			SysService.headByte[3] = SysService.BLIGHT_GENTLE;
			break;
		case 6:
			SysService.headByte[3] = SysService.BLIGHT_BRIGHT;
			break;
		case 7:
			SysService.headByte[3] = SysService.BLIGHT_STANDARD;
			break;
		case 8:
			SysService.headByte[3] = SysService.BLIGHT_AUTO;
			break;
		case 9:
			SysService.headByte[3] = SysService.BLIGHT_CLOSE;
			break;
		case 10:
			SysService.headByte[3] = SysService.BSCENE_METTINGS;
			break;
		case 11:
			SysService.headByte[3] = SysService.BSCENE_STATION;
			break;
		case 12:
			SysService.headByte[3] = SysService.BSCENE_SITE;
			break;
		case 13:
			SysService.headByte[3] = SysService.BSCENE_MAHJONG;
			break;
		case 14:
			SysService.headByte[3] = SysService.BSCENE_ROAD;
			break;
		case 15:
			SysService.headByte[3] = SysService.BSCENE_EXIT;
			break;
		// The cast requires mContext to be a FloatActivity; the panel passes itself as the
		// argument.
		case 16:
			((FloatActivity) mContext).closeMySelf(SceneView.this);
			break;
		}
		// Only a non-zero command is queued; the close button (id 16) leaves 0 and queues nothing.
		if (SysService.gService != null
				&& SysService.headByte[3] != (byte) 0x00)
			SysService.gService.putTask(SysService.headByte);
	}

}
