/*
 * Keeps an access token and a secret token in a SharedPreferences file and loads them back into a
 * Twitter object. Both save overloads write the same two keys, restore reads them back, and clear
 * empties the file, so each call sees what the last save or clear left.
 */
package com.velneria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.velneria.twitter.Twitter;

public class ShareTwitterSessionStore {

	private static final String KEY = "twitter-session";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "secret_token";
	 
	public static boolean save(Twitter session, Context context, Bundle values) {

		String secretToken = values.getString(SECRET);
		String accessToken = values.getString(TOKEN);

		// Mode 0 is MODE_PRIVATE; commit writes synchronously and returns whether the write
		// succeeded.
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,0).edit();
		editor.putString(TOKEN, accessToken);
		editor.putString(SECRET, secretToken);		
			
		return editor.commit();
	}

	public static boolean save(Twitter session, Context context) {
		
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,0).edit();
		editor.putString(TOKEN, session.getAccessToken() );
		editor.putString(SECRET, session.getSecretToken() );

		return editor.commit();
	}

	public static boolean restore(Twitter session, Context context) {
		
		SharedPreferences savedSession = context.getSharedPreferences(KEY,0);	
		
		// A key that was never saved, or was cleared, is read as null.
		session.setAccessToken( savedSession.getString(TOKEN, null) );
		session.setSecretToken( savedSession.getString(SECRET, null) );
				
		return session.isSessionValid();
	}

	public static void clear(Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,0).edit();
		editor.clear();
		editor.commit();
	}
}
