// Stand-in for the Facebook SDK 3.x (com.facebook.SessionState).
// Here a session only ever reaches CLOSED_LOGIN_FAILED.
package com.facebook;

public enum SessionState {
	CLOSED_LOGIN_FAILED;

	public boolean isClosed() {
		return true;
	}
}
