/*
 * Stands in for the GPU so a GLSurfaceView renderer can run on the test thread. create returns a
 * GL10 proxy that draws nothing and can log each method name. surface pulls the renderer out of
 * the view and calls created, changed and one frame in the GL thread's order. The only call with a
 * side effect is glGenTextures, which fills in rising ids from a static counter shared by all
 * proxies.
 */
package kris.app.kod.host;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * GPU 的替身：Robolectric 没有 OpenGL，GL 视图拿不到 surface。这里用一个什么都不画的 GL10
 * （只发纹理号）按 GL 线程的顺序调用视图渲染器的回调，拾取和导航仍走应用自己的代码。
 */
public final class FakeGL {

	/**
	 * Never reset, so texture ids keep rising across every proxy and test in the JVM; the first id
	 * handed out is 1.
	 */
	private static int nextTexture;

	private FakeGL() {
	}

	public static GL10 create() {
		return create(null);
	}

	/** 什么都不画的 GL10；calls 不为 null 时把每个调用的方法名记进去（glMatrixMode 记成 "mode" + 模式）。 */
	public static GL10 create(List<String> calls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (calls != null) {
						// glMatrixMode is logged as "mode" followed by its int argument, so a test
						// can tell which matrix stack was selected.
						calls.add(method.getName().equals("glMatrixMode") ? "mode" + args[0] : method.getName());
					}
					if (method.getName().equals("glGenTextures")) {
						int[] ids = (int[]) args[1];
						// Fills n ids from the array offset given as the third argument; for
						// example, n 2 at offset 0 with the counter at 3 writes 4 and 5.
						for (int i = 0; i < (Integer) args[0]; i++) {
							ids[(Integer) args[2] + i] = ++nextTexture;
						}
					}
					// Primitive return types need a boxed value, because a proxy that returns null
					// for a primitive throws NullPointerException.
					Class<?> r = method.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					if (r == float.class) return 0f;
					return null;
				});
	}

	/** 像 GL 线程那样：创建 surface、改变尺寸、画一帧。 */
	public static GLSurfaceView.Renderer surface(GLSurfaceView view) throws Exception {
		// The view has no getter for its renderer, so it is read from the private platform field
		// by reflection.
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) f.get(view);
		GL10 gl = create();
		r.onSurfaceCreated(gl, null);
		// A view that has not been laid out reports 0, and the surface then falls back to
		// 1280x594.
		r.onSurfaceChanged(gl, view.getWidth() > 0 ? view.getWidth() : 1280, view.getHeight() > 0 ? view.getHeight() : 594);
		r.onDrawFrame(gl);
		return r;
	}
}
