package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play Services' Plus (obfuscated name plus.d): the API and sign-in scope
 * tokens the games client asks for.
 */
public final class d {
	/** Plus.API */
	public static final Api c = new Api();

	/** Plus.SCOPE_PLUS_LOGIN */
	public static final Scope d = new Scope();

	private d() {
	}
}
