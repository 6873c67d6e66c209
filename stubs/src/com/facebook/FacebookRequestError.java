/* Stand-in for the Facebook SDK's FacebookRequestError (sharing service that can't be had here): holds a message. */
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
