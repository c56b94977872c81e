// Stand-in for the Facebook SDK's CallbackManager: hands login results that come back to the activity to the login callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private CallbackManager() {
	}

	/**
	 * Returns true when the result was a login's and went to the callback registered for this
	 * manager.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
