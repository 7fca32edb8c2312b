/*
 * Flips a view about its vertical axis while growing it, over a fixed 500 ms linear run:
 * initialize records the view's centre, setDirection picks the rotation sign, and
 * applyTransformation rotates, scales and recentres the matrix on every frame.
 */
package kris.app.kod.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class RankItemAnim extends Animation {
	private Camera mCamera = new Camera();
	private int mCenterX;
	private int mCenterY;
	private int direction = 1;
	
	public RankItemAnim (){	}

	@Override
	public void initialize( int width, int height,
            int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.setDuration(500);
		mCenterX = width / 2;
		mCenterY = height / 2;
		this.setInterpolator(new LinearInterpolator()); // 直线运动
	}
	
	//sign of the rotation around the Y axis
	public void setDirection(int _direction){
		direction = _direction;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		float angleY = 0;
		// The first half turns from 0 to 90 degrees and the second half from 270 to 360, so the
		// angles between 90 and 270, where the view would face away, are skipped; e.g. t=0.75
		// gives 315.
		if ( interpolatedTime < 0.5f ) {
			angleY = 180.0f * interpolatedTime;
		}else {
			angleY = 270 + 180.0f * (interpolatedTime-0.5f);
		}

		mCamera.save();
		mCamera.rotateY(angleY*direction);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		
		// Scale grows linearly from 0.5 at the start to 0.9 at the end, applied before the
		// rotation.
		matrix.preScale(0.5f + 0.4f*interpolatedTime, 0.5f+ 0.4f*interpolatedTime);
		// 调整到中心
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
