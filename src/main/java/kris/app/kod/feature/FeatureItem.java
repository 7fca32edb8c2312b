/*
 * One textured square in the floating field. The constructor builds a centred quad with matching
 * texture coordinates, drawSelf places it at x, y, z, and isClicked estimates its on-screen
 * rectangle from those coordinates. FeatureInsideView changes x, y, z, down and fade from its
 * animation thread and calls drawSelf, loadTexture and freeTexture on the GL thread.
 */
package kris.app.kod.feature;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import kris.app.kod.myview.BNShape;
import kris.app.kod.util.Common;

/**
 * 特色
 */
public class FeatureItem extends BNShape {
	
	private int texureId;
	private FloatBuffer bTextureBuffer;
    private FloatBuffer bVertexBuffer;
    private int id;
    public boolean fade;
    private int fadeNum;
    public boolean down;
    
    /**
     * Hit-test model: at z -10 the view spans x -24.8..24.8 and y -9.6..14.4, and the span shrinks
     * linearly as z grows; baseRadius is the half-size assumed for an item.
     */
    private static float baseLeft = -24.8f, baseTop = 14.4f, baseButtom = -9.6f, baseRadius = 1.6f;
    private static float wScale = 2.076f, hScale = 1.0f;

	public FeatureItem(GLSurfaceView gv, int id, boolean down, float scale, float x, float y, float z, float w, float h) {
		super(gv, scale, x, y, z);
		this.down = down;
		texureId = 0;
		fade = false;
		fadeNum = 0;
		
		this.id = id;
		// With the scale of 0.02 used by FeatureInsideView, 200x200 becomes a 4x4 quad in world
		// units.
		this.w = w*scale;
		this.h = h*scale;
		
		// Corners run top-left, bottom-left, bottom-right, top-right, counterclockwise, so the
		// four-vertex triangle fan covers the quad and faces forward while back-face culling is
		// enabled.
		float[] vertices = new float[] {
				-this.w/2, this.h/2, 
				-this.w/2, -this.h/2, 
				this.w/2, -this.h/2,
				this.w/2, this.h/2, 
		};
		bVertexBuffer = Common.getInstance(null).fBuffer(vertices);
		// Texture coordinates pair corner by corner with the vertices above, with t 0 on the top
		// edge.
		float[] textureCoor = new float[] {
				0.0f, 0.0f,
				0.0f, 1.0f,
				1.0f, 1.0f,
				1.0f, 0.0f,
		};
		bTextureBuffer = Common.getInstance(null).fBuffer(textureCoor);
	}

	@Override
	public void drawSelf(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, bVertexBuffer); 
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bTextureBuffer); 
		
		// Over successive faded frames alpha steps 0.5, 0.4, 0.3, 0.2, 0.1 and then stays at 0
		// once fadeNum is capped at 5; a frame without fade resets the count.
		if (fade) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, 0.1f*(5-fadeNum));
			++fadeNum;
			if (fadeNum >= 5) {
				fadeNum = 5;
			}
		} else {
			fadeNum = 0;
		}
		
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texureId);

        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        
        // Colour goes back to opaque so later items are not tinted, and fade is cleared so the
        // animation thread must set it again before the next frame.
        if (fade) {
        	gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        	fade = false;
		}
        
        gl.glPopMatrix();
	}

	@Override
	public void freeTexture(GL10 gl) {
		int[] textures = new int[]{texureId};
        gl.glDeleteTextures(1, textures, 0);
        Log.i("###", "freeTexture "+texureId);
	}

	@Override
	public void loadTexture(Context context, GL10 gl) {
		// Image comes from row id + 0x1d of Common.multiLangImg and column curLanguage, so item 0
		// uses row 0x1d and item 19 uses row 0x30.
		texureId = Common.getInstance(null).initTexture(context, gl, Common.multiLangImg[id+0x1d][Common.curLanguage]);
	}
	
	public boolean isClicked(float x, float y) {
		float baseTmpLeft, baseTmpTop, baseTmpButtom;
		float realLeft, realTop, realW, realH;
		
		// At z -2 the left edge is -24.8 + 8*2.076 = -8.192, the top is 6.4 and the bottom is
		// -1.6.
		baseTmpLeft = baseLeft+(this.z+10)*wScale;
		baseTmpTop = baseTop-(this.z+10)*hScale;
		baseTmpButtom = baseButtom+(this.z+10)*hScale;
		
		// The box x±1.6, y±1.6 becomes fractions of the visible width and height; at z -2 with x
		// 0, left = 6.592/16.384 ≈ 0.40 and width = 3.2/16.384 ≈ 0.195.
		realLeft = (this.x-baseRadius-baseTmpLeft)/(-baseTmpLeft*2);
		realTop = (baseTmpTop-(this.y+baseRadius))/(baseTmpTop-baseTmpButtom);
		realW = (2*baseRadius)/(-baseTmpLeft*2);
		realH = (2*baseRadius)/(baseTmpTop-baseTmpButtom);
		
		if (x >= realLeft && x <= realLeft+realW && y >= realTop && y <= realTop+realH) {
			return true;
		}
		return false;
	}
}
