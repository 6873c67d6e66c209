/* Stand-in for the Facebook SDK's SessionState (sign-in service that can't be had here): the states a stand-in Session reports. */
package com.facebook;

public enum SessionState {
	CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
