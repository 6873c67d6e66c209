/* Stand-in for the Facebook SDK's Response (sharing service that can't be had here): the outcome of a stand-in Request, with an error or none. */
package com.facebook;

public class Response {
	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
