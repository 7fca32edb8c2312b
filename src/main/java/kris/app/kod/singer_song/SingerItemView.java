/*
 * Shows one singer as a tile with an icon and a name inside a result grid, and opens that singer's
 * song list when the tile is tapped. setPosition must run first: it stores the result index, fills
 * in the name, and picks a gender placeholder from the singer record. updateSingerIcon then uses
 * the same index to replace the placeholder with the real picture. The picture comes either from a
 * packed data file, found through a sorted id index, or from a separate image file per singer. The
 * placeholder bitmaps and the icon folder are static and shared by every tile.
 */
package kris.app.kod.singer_song;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import kris.app.kod.R;
import kris.app.kod.myview.BNView;
import kris.app.kod.util.Common;
import kris.app.kod.util.Constant;
import kris.app.kod.util.Convert;

public class SingerItemView extends BNView implements View.OnTouchListener
{
	/**
	 * Stays 0 until setPosition runs; setSingerIcon only reacts to 1, 2 and 3, so any other value
	 * leaves the current image unchanged.
	 */
	byte gender =0;
	
	private View singer_bg;
	private TextView singerName;
	private ImageView singer_icon;
	
	private int position;//当前的歌手项在查询结果中的位置
	/**
	 * Decoded once by the first constructor, which checks only bmMale, and then reused by every
	 * later tile.
	 */
	private static Bitmap bmMale;
	private static Bitmap bmFemale;
	private static Bitmap bmBand;
	private static String singerIconDir;
	
	public SingerItemView(Context context)
	{
		super(context);
		if(bmMale == null)
		{
			bmMale = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.male_img);
			bmFemale = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.female_img);
			bmBand = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.band_img);
			
			singerIconDir = Common.inandon_dir +mContext.getResources().getString(R.string.singer_icon_dir);
		}
		
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutInflater.inflate(R.layout.singeritem, null);

		singer_bg = mView.findViewById(R.id.singer_bg);
		// The background keeps the 142:184 design ratio at any screen width; for example, if
		// toActualW(142) is 284, h is 184*284/142 = 368.
		int w = Constant.toActualW(142);
		int h = 184*w/142;
		singer_bg.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));

		singer_icon = (ImageView)(mView.findViewById(R.id.singer_icon));
		// The icon follows the same ratio rule at 132:172; the h computed here is also used below
		// to place the name label.
		w = Constant.toActualW(132);
		h = 172*w/132;
		singer_icon.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, Constant.toActualW(5), Constant.toActualH(6)));
		singer_icon.setOnTouchListener(this);
		
		singerName = (TextView)(mView.findViewById(R.id.singer_name));
		singerName.setGravity(Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL);
		singerName.setSingleLine();
		// The label's top sits toActualH(20) above the icon's bottom, so the name overlaps the
		// lower edge of the picture.
		singerName.setLayoutParams(new AbsoluteLayout.LayoutParams(Constant.toActualW(132), AbsoluteLayout.LayoutParams.WRAP_CONTENT, Constant.toActualW(5), h-Constant.toActualH(20)));
		
		singerName.setTextSize(Common.fontSize+1);
	}
	
	public void setSingerIcon()
	{
		switch(gender)
		{
		case 1:
			singer_icon.setImageBitmap(bmMale);
			break;
		case 2:
			singer_icon.setImageBitmap(bmFemale);
			break;
		case 3:
			singer_icon.setImageBitmap(bmBand);
			break;
		}
	}
	
	public void updateSingerIcon()
	{
		int pos;
		// Picks the same result array as setPosition, so position must already be set, and
		// filterLength2 must not have changed in between.
		if(Common.filterLength2 == 0)
		{
			pos = Common.firResultArr2[position];
		}
		else
		{
			pos = Common.secResultArr2[position];
		}
		
		//图标打包在数据文件中时，按编号二分查找索引后读取图像
		if(Common.singerRandomF != null)
		{
			// The first four bytes of the singer record are read as decimal text, so "0123"
			// becomes id 123; non-digit bytes would make Integer.valueOf throw
			// NumberFormatException.
			String str = new String(Common.singerArr, pos*Constant.SINGER_ITEM_SIZE, 4);
			Log.i("SingerItemView", "+++++++++++++++++++++++++ str = "+str);
			int iconID = Integer.valueOf(str);
            // Binary search over the sorted id table singerDataHead, which also tests both ends on
            // each pass. If the loop ends without a break, middle keeps the last probe, so the
            // check after the loop decides whether a match was found.
            int start=0, end=Common.singerDataHeadLength-1;
            int middle = 0;
            while (start < end) 
            {
                middle = (start+end)/2;
                if (Common.singerDataHead[middle] == iconID) 
                {
                       break;
                }

                if (Common.singerDataHead[start] == iconID)
                {
                	middle = start;
                	break;
                }
                if (Common.singerDataHead[end] == iconID)
                {
                	middle = end;
                	break;
                }

                if (iconID < Common.singerDataHead[middle])
                {
                    end = middle-1;
                }
                else
                {
                    start = middle+1;
                }
            }
            
            if (Common.singerDataHead[middle] == iconID)
            {
            	int startPoint = 60000;
				byte[] buffer = new byte[4];
				try
				{
					// Index entries are 12 bytes each: id, image offset and image length, 4 bytes
					// apiece. The id is read again from the file and must equal iconID before
					// anything else is read.
					Common.singerRandomF.seek(middle*12);
					Common.singerRandomF.read(buffer);
					int id = Convert.byteConvertInt(buffer, 0);
					if(id == iconID)
					{
						int imgOffset, imgLength;
						Common.singerRandomF.read(buffer);
						imgOffset = Convert.byteConvertInt(buffer, 0);
						// Offset and length are stored XORed with fixed masks and are unmasked
						// here; the image data begins at startPoint plus the offset.
						imgOffset = imgOffset ^ 0x987632;
						Common.singerRandomF.read(buffer);
						imgLength = Convert.byteConvertInt(buffer, 0);
						imgLength = imgLength ^ 0x734743;
						Common.singerRandomF.seek(startPoint+imgOffset);
						// Image bytes go into the shared singerImgBuffer from index 329 on, and
						// the first 329 bytes are left as they already are; the buffer must hold
						// 329 + imgLength + 2 bytes.
						Common.singerRandomF.read(Common.singerImgBuffer, 329, imgLength);
						// The two bytes after the data form the JPEG end marker, so the decoded
						// length is 329 + imgLength + 2.
						Common.singerImgBuffer[329+imgLength] = (byte)0xFF;//自己追加用于识读的JPEG图像标志
						Common.singerImgBuffer[329+imgLength+1] = (byte)0xD9;
						Bitmap bm = BitmapFactory.decodeByteArray(Common.singerImgBuffer, 0, 329+imgLength+2);
						singer_icon.setImageBitmap(bm);
						singer_icon.setId(4);//正常读取
					}
				} 
				catch (IOException e)
				{
					// On a read failure the gender placeholder stays in place.
					e.printStackTrace();
				}
            }
		}
		else
		{
			// Without the packed file, each singer's icon is a separate file named by the same
			// four-byte id plus ".pn" in singerIconDir; if that file is missing, the placeholder
			// remains.
			String iconUrl=singerIconDir+new String(Common.singerArr, pos*Constant.SINGER_ITEM_SIZE, 4)+".pn";
			File bmFile = new File(iconUrl);
			if(bmFile.exists())
			{
				singer_icon.setImageBitmap(BitmapFactory.decodeFile(iconUrl));
				singer_icon.setId(4);//正常读取
			}
		}
	}
	
	public void setPosition(int i)
	{
		position = i;
		singerName.setText(Common.getInstance(null).getSingerString(position));
		
		//设置gender：与名字一样按结果下标取歌手记录
		int pos = Common.filterLength2 == 0 ? Common.firResultArr2[position] : Common.secResultArr2[position];
		// Gender comes from the first byte of the record: '9' means band; any other odd byte
		// value, such as '3' (51), gives 1; even values, such as '4' (52), give 2.
		if(Common.singerArr[pos*Constant.SINGER_ITEM_SIZE] == '9')
		{			
			gender = 3;
		}
		else if(Common.singerArr[pos*Constant.SINGER_ITEM_SIZE] % 2 == 1)
		{
			gender = 1;
		}
		else
		{
			gender = 2;
		}
		setSingerIcon();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning true for every event, including the empty ACTION_DOWN branch, keeps the touch
		// stream coming so that ACTION_UP arrives; ACTION_CANCEL does nothing.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{

		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				//发送信息
				Message msg = Message.obtain();
				msg.what = Constant.HOME_CASE;
				msg.arg1 = Constant.CHANGE_NAVIGATION;
				Bundle msgBundle = new Bundle();
				String str = mContext.getString(R.string.singername_select);
				// The navigation text is the singer-select label, then '>', then the displayed
				// name.
				str += ">"+singerName.getText().toString();
				msgBundle.putString("str", str);
				msg.setData(msgBundle);
				Common.getInstance(null).sendMessage(msg);
				
				Common.mMsg = Message.obtain();
				Common.mMsg.what = Constant.QUERY_SONGS;
				Common.mMsg.arg1 = Constant.SELECTSONG_SINGER;
				Bundle singerBundle = new Bundle();
				byte[] singerNameBytes = null;
				try
				{
					// The name is passed to the song query as GBK bytes; if GBK were unsupported,
					// a null array would be stored in the bundle.
					singerNameBytes = singerName.getText().toString().getBytes("gbk");
				} 
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				singerBundle.putByteArray("singer", singerNameBytes);
				Common.mMsg.setData(singerBundle);
				// mMsg has to be filled in before changeContent(ENTER_SONGLIST), which reads it when it
				// switches to the song list.
				Common.getInstance(null).changeContent(Constant.ENTER_SONGLIST);
			}
		}
		
		return true;
	}

}
