/* Stand-in for the Facebook SDK's Session (sign-in service that can't be had here): opening
 * signs in the local user with the asked permissions on the main thread right after the call, as a
 * login screen would, and state changes are reported to the registered callbacks there too. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Session {
	static final String TAG = "FacebookStandIn";
	/** Name of the stand-in's local user, who is signed in whenever a session opens. */
	public static final String USER_NAME = "Max Mustermann";

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final Set<String> permissions = new HashSet<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		List<String> permissions = new ArrayList<String>();
		SessionLoginBehavior loginBehavior;

		public OpenRequest(Activity activity) {
		}
		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
			return this;
		}
		public OpenRequest setPermissions(String[] permissions) {
			return setPermissions(Arrays.asList(permissions));
		}
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			this.loginBehavior = loginBehavior;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}
	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}
	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isPermissionGranted(String permission) {
		return permissions.contains(permission);
	}

	/**
	 * The Facebook SDK shows a login screen here and reports the result later through
	 * onActivityResult. This stub grants the asked permissions at once and posts the change to
	 * OPENED without any screen.
	 */
	public void openForPublish(OpenRequest request) {
		permissions.addAll(request.permissions);
		Log.i(TAG, "openForPublish " + request.permissions + " (" + request.loginBehavior + "): signing in as " + USER_NAME);
		post(new Runnable() {
			@Override
			public void run() {
				setState(SessionState.OPENED);
			}
		});
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened()) {
			Log.w(TAG, "requestNewPublishPermissions " + request.permissions + " ignored: session is " + state);
			return;
		}
		permissions.addAll(request.permissions);
		Log.i(TAG, "requestNewPublishPermissions " + request.permissions + " granted");
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public void close() {
		Log.i(TAG, "close (state " + state + ")");
		if (isOpened()) {
			setState(SessionState.CLOSED);
		}
	}

	public void closeAndClearTokenInformation() {
		close();
		permissions.clear();
	}

	/**
	 * Always returns false here, since no login screen was started; the Facebook SDK uses this
	 * call to finish a pending login.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + "/" + resultCode + ": nothing to complete");
		return false;
	}

	private void setState(final SessionState newState) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, null);
				}
			});
		}
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
