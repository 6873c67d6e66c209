/* Stand-in for the Facebook SDK's GraphUser (sign-in service that can't be had here): the signed-in user, by name. */
package com.facebook.model;

public interface GraphUser {
	String getName();
}
