/* Stand-in for the Facebook SDK's SessionLoginBehavior (sign-in service that can't be had here): only recorded and logged. */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
