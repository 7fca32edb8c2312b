/*
 * Replaces Activity.removeDialog in Robolectric so that a dialog opened with showDialog is
 * dismissed before its record is dropped.
 */
package kris.app.kod.host;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** 设备上 removeDialog(id) 会关掉 showDialog(id) 打开的对话框；Robolectric 的影子只是把它忘掉。 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

	@Implementation
	@Override
	protected void removeDialog(int dialogId) {
		Dialog d = getDialogById(dialogId);
		if (d != null) {
			d.dismiss();
		}
		// Calls super last, because after super the id no longer leads to the dialog that must be
		// dismissed.
		super.removeDialog(dialogId);
	}
}
