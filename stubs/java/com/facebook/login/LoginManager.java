// Stand-in for the Facebook SDK's LoginManager: signs in only as the account a test hands to setAccount, else the login is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LoginManager {

	private static final int REQUEST_CODE = 64206;
	private static LoginManager instance = null;

	private JSONObject profile = null;
	private JSONArray friends = null;
	private final Set<String> granted = new HashSet<String>();
	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<CallbackManager, FacebookCallback<LoginResult>>();
	private AccessToken pending = null;

	public static synchronized LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * Test hook: the Facebook account that logins sign in as, its profile fields (id, email,
	 * first_name, last_name, gender, birthday...) and its friends ({id, name} objects). A null
	 * profile leaves no account, and every login is then cancelled.
	 */
	public static synchronized void setAccount(JSONObject profile, JSONArray friends) {
		LoginManager mgr = getInstance();
		mgr.profile = profile;
		mgr.friends = friends;
		mgr.logOut();
	}

	/**
	 * Read and publish logins are the same here, while the SDK throws a FacebookException when a
	 * publish permission goes to logInWithReadPermissions or a read permission to
	 * logInWithPublishPermissions.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		synchronized (callbacks) {
			callbacks.put(callbackManager, callback);
		}
	}

	public synchronized void logOut() {
		granted.clear();
		pending = null;
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The login's result comes back to the activity's onActivityResult, as from the SDK's login
	 * screen: RESULT_OK with the account, RESULT_CANCELED without one.
	 */
	private void logIn(final Activity activity, Collection<String> permissions) {
		final int resultCode;
		synchronized (this) {
			if (profile != null) {
				// Every permission asked for is granted without a prompt, where the SDK lets the
				// user decline some. Grants pile up over logins until logOut or setAccount clears
				// them.
				granted.addAll(permissions);
				pending = new AccessToken(profile, friends, granted);
				resultCode = Activity.RESULT_OK;
			} else {
				pending = null;
				resultCode = Activity.RESULT_CANCELED;
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, REQUEST_CODE, resultCode, new Intent());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Called by CallbackManager.onActivityResult.
	 */
	public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE)
			return false;
		FacebookCallback<LoginResult> callback;
		synchronized (callbacks) {
			callback = callbacks.get(callbackManager);
		}
		AccessToken token;
		synchronized (this) {
			token = resultCode == Activity.RESULT_OK ? pending : null;
			pending = null;
			if (token != null)
				AccessToken.setCurrentAccessToken(token);
		}
		if (callback == null)
			return false;
		if (token != null)
			callback.onSuccess(new LoginResult(token));
		else
			callback.onCancel();
		return true;
	}
}
