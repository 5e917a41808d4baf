package com.android.RemoteIME;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Button listener of HomeActivity's about dialog: it closes the dialog.
 */
public class DialogCloseListener implements DialogInterface.OnClickListener {

	/**
	 * The activity is not kept; dismissing needs only the dialog passed to onClick.
	 */
	public DialogCloseListener(Activity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
