/*
 * Moves a view from a start point toward HomeActivity's selected destination while shrinking it to
 * nothing, with a vertical hop of a fixed offset in the first half. setRawValue must be called
 * before the run so the distances are known. initialize applies the duration given to the
 * constructor and records the view's centre, and applyTransformation builds each frame's matrix
 * from these.
 */
package kris.app.kod.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import kris.app.kod.HomeActivity;
import kris.app.kod.util.Constant;

public class SelectSongAnim extends Animation {
	private Camera mCamera = new Camera();
	private int mCenterX;
	private int mCenterY;
	private static final int offsetY = 140;
	
	private int duration;
	private int rawX;
	private int rawY;
	
	private int lengthX;
	private int lengthY;
	
	public SelectSongAnim (int _duration){
		
		this.duration = _duration;
	}
	
	//start position; distances are measured to the selected destination
	public void setRawValue(int x, int y){
		rawX = x;
		rawY = y;
		Log.i("SlecteSongAnim", "rawX = "+rawX+" : rawY = " +rawY);
		lengthX = HomeActivity.selectedDstX - rawX;
		lengthY = HomeActivity.selectedDstY - rawY;
		Log.i("SlecteSongAnim", "lengthX = "+lengthX + " : lengthY = "+lengthY);
	}
	
	@Override
	public void initialize( int width, int height,
            int parentWidth, int parentHeight) {		
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2;
		mCenterY = height / 2;
		this.setDuration(duration);
		this.setInterpolator(new LinearInterpolator());
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		mCamera.save();
		float curPlusY;
		
		// The Y offset rises to 140 at t=0.25, falls back to 0 at t=0.5, then runs linearly to
		// -lengthY at t=1; e.g. t=0.75 gives -lengthY/2.
		if ( interpolatedTime < 0.25f ) {
			curPlusY = interpolatedTime * offsetY * 4;
		}else if (interpolatedTime < 0.5f) {
			curPlusY = (0.5f - interpolatedTime) * offsetY * 4;
		} else {
			curPlusY = -(interpolatedTime - 0.5f) * lengthY*2 ;
		}
		
		// X moves linearly across lengthX, less a constant screen-scaled shift of 50.
		mCamera.translate(lengthX*interpolatedTime - Constant.toActualW(50), 
				curPlusY, 0);
		
		//change value and calculate matrix
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preScale(1.0f - interpolatedTime, 1.0f - interpolatedTime);
					
		//前乘，调整到XY平面的中心
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}

}
