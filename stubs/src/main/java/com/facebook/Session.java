// Stand-in for the Facebook SDK 3.x (com.facebook.Session).
// Here nobody is ever signed in: there is no active session, and opening one ends at once in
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

	/** @return null: there is never an active session */
	public static Session getActiveSession() {
		return null;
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

	public boolean isClosed() {
		return true;
	}

	public SessionState getState() {
		return state;
	}
}
