/* Stand-in for the Facebook SDK's Request (sharing service that can't be had here): executeAsync
 * answers at once on the main thread; an upload keeps the picture in lastUpload, the me request
 * names the Session's local user. Both fail when the session is missing or not open. */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

public class Request {
	/** The last picture uploaded through an open session. */
	public static Bitmap lastUpload;

	private final Session session;
	private final Bitmap bitmap;
	private final Callback callback;
	private final GraphUserCallback userCallback;
	private Bundle parameters = new Bundle();

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(Session session, Bitmap bitmap, Callback callback, GraphUserCallback userCallback) {
		this.session = session;
		this.bitmap = bitmap;
		this.callback = callback;
		this.userCallback = userCallback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback, null);
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, null, null, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}
	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * The Facebook SDK sends the request over the network in the background. This stub contacts no
	 * server: it decides the outcome from the session alone and posts the callback to the main
	 * looper.
	 */
	public void executeAsync() {
		String what = userCallback != null ? "me request" : "photo upload";
		final FacebookRequestError error;
		if (session == null) {
			error = new FacebookRequestError("No session (" + what + ")");
		} else if (!session.isOpened()) {
			error = new FacebookRequestError("Session is not open (" + what + ")");
		} else {
			error = null;
		}
		if (error != null) {
			Log.w(Session.TAG, error.getErrorMessage());
		} else if (userCallback == null) {
			Log.i(Session.TAG, "photo upload " + (bitmap == null ? "without picture" : bitmap.getWidth() + "x" + bitmap.getHeight()));
			lastUpload = bitmap;
		} else {
			Log.i(Session.TAG, "me request: " + Session.USER_NAME);
		}
		final Response response = new Response(error);
		Session.post(new Runnable() {
			@Override
			public void run() {
				if (userCallback != null) {
					GraphUser user = error != null ? null : new GraphUser() {
						@Override
						public String getName() {
							return Session.USER_NAME;
						}
					};
					userCallback.onCompleted(user, response);
				} else if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}
}
