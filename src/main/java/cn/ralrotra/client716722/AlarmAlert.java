/*
 * Shows the text that the starting intent carries under NewContent in a dialog with one OK button,
 * and ends the activity once the dialog goes away, so the activity lasts exactly as long as its
 * dialog.
 */
package cn.ralrotra.client716722;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/** Opened by the notification: shows its NewContent in a dialog, and finishes when it closes. */
public class AlarmAlert extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(getIntent().getStringExtra("NewContent"))
				.setPositiveButton(android.R.string.ok, null).create();
		// Finishing on dismiss covers the OK button and a back press alike, since a cancelled
		// dialog is dismissed too.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
