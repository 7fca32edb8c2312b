/*
 * Declares a touch-handling callback with the same signature as View.onTouchEvent.
 */
package kris.app.kod.myview;

import android.view.MotionEvent;

public interface EventInterface
{
	public boolean onTouchEvent(MotionEvent event);
}
