// Stand-in for the Facebook SDK 3.x (com.facebook.SessionState).
// Here a session only ever reaches CLOSED_LOGIN_FAILED.
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED_LOGIN_FAILED || this == CLOSED;
	}
}
