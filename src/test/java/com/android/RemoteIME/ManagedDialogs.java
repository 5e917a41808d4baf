package com.android.RemoteIME;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's showDialog prepares a managed dialog before the dialog has created its content,
 * where Android creates it first; RemoteIME's edit dialog needs its content then. This runs
 * Android's own showDialog.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

	/**
	 * Takes the place of ShadowActivity's showDialog for every activity in a test whose config
	 * lists this shadow.
	 */
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// @Direct calls the framework's Activity.showDialog, bypassing this shadow, so the call
		// does not recurse.
		return reflector(Real.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface Real {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
