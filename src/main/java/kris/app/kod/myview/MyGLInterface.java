/*
 * Declares a single no-argument cleanup method, exitClear.
 */
package kris.app.kod.myview;

public interface MyGLInterface {
	public void exitClear();
}
