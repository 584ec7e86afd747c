// Stand-in for the Tencent push SDK: the device token, made once per install and kept in the
// app's preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class XGPushConfig {
	private static final String PREFS = "xg_push";
	private static final String KEY_TOKEN = "token";
	private static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	public static synchronized String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		if (debug)
			Log.d("XGPush", "token: " + token);
		return token;
	}
}
