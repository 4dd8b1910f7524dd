// Stand-in for the Facebook SDK 3.x (com.facebook.Session).
// Here nobody is ever signed in: opening a session ends at once in
// SessionState.CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state = SessionState.CLOSED_LOGIN_FAILED;

	private Session() {
	}

	/** Tries to sign in; the callback hears at once that the login failed. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session();
		if (callback != null) {
			callback.call(session, session.state,
					new UnsupportedOperationException("Facebook login is not available here"));
		}
		return session;
	}

	public boolean isOpened() {
		return false;
	}
}
