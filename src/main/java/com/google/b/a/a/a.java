/*
 * Static helpers for sign-in failures. One builds a plain message dialog. The other either calls
 * the result's own a(activity, 9001) or shows a dialog from g.a, and falls back to the plain
 * dialog when g.a gives none.
 */
package com.google.b.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.api.j;
import com.google.android.gms.common.g;

/**
 * Resolves GooglePlay connection issues
 */

public final class a {

	/**
	 * Creates the dialog but does not show it; its single OK button closes it and has no listener.
	 */
	public static Dialog a(final Activity activity,
			final String message) {
		return new AlertDialog.Builder(activity).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	public static boolean a(final Activity activity,
                                          final j gamesClient, final com.google.android.gms.common.a result,
                                          final String backupAlert) {
		// Stays false unless result.a(activity, 9001) returns without throwing. A
		// SendIntentException calls gamesClient.b() instead, and both dialog paths also return
		// false.
		boolean resolving = false;
		if (result.a()) {
			try {
				result.a(activity, 9001);
				resolving = true;
			} catch (final IntentSender.SendIntentException e) {
				gamesClient.b();
			}
		} else {
			final int errorCode = result.b();
			final Dialog errorDialog = g.a(errorCode, activity);
			if (errorDialog != null) {
				errorDialog.show();
			} else {
				final Dialog alert = a(activity, backupAlert);
				alert.show();
			}
		}
		return resolving;
	}
}
