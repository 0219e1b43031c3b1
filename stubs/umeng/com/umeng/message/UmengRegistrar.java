// Stand-in for the Umeng push SDK's registrar: a device token made once per install (random UUID) and kept in SharedPreferences.
package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
	private static final String PREFS = "umeng_registrar";
	private static final String KEY = "registration_id";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY, null);
		if (id == null) {
			// Made locally; the real SDK returns the token its server issued.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
