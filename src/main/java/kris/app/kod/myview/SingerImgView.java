/*
 * A plain View subclass with only the context constructor and no added behaviour.
 */
package kris.app.kod.myview;

import android.content.Context;
import android.view.View;

public class SingerImgView extends View {

	public SingerImgView(Context context) {
		super(context);
	}

}
