/*
 * Shows the error layout with a custom title and a non-cancelable alert with the crash message;
 * the activity closes only when the user presses the OK button.
 */
package com.fenrivio.inode.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.fenrivio.inode.R;

public class CrashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.error);
		new AlertDialog.Builder(CrashActivity.this)
				.setMessage(R.string.str_crash_message)
				.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setCancelable(false).show();
	}
	
}
