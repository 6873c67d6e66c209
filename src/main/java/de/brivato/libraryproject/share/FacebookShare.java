/*
 * Uploads a generated image to Facebook as a photo, then finishes the activity. onCreate reuses
 * the active session or creates one, and registers the callback. It then uploads at once if the
 * session is open, or opens it for publishing so the callback's OPENED branch starts the upload.
 * shareContent renders the bitmap via generateBitmap and sends it asynchronously; the response
 * shows a toast, hides the loading dialog and finishes. The session field is shared by every step,
 * and onDestroy unregisters the callback.
 */
package de.brivato.libraryproject.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import de.brivato.libraryproject.ParentActivity;
import de.brivato.libraryproject.R;
import de.brivato.tools.LoadingScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FacebookShare extends ParentActivity {
 Session session;
 /**
  * Only OPENED starts an upload; a token update just logs, and a failed login or closed session is
  * closed without finishing the activity.
  */
 private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state, Exception exception) {
			Log.e("SESSION", "CALLBACK CALLED");
			if (state == SessionState.OPENED) {
				Log.i("session", "opened");
				shareContent();
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				Log.i("session", "updated");
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				session.closeAndClearTokenInformation();
				Log.i("session", "Login failed");
			} else if (state == SessionState.CLOSED) {
				session.close();
				Log.i("session", "closed");
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = Session.getActiveSession();
		if (session == null) {
			session = new Session(this);
		}
		// The callback is added on every onCreate, including to a reused session, and removed in
		// onDestroy.
		session.addCallback(callback);
		Session.setActiveSession(session);
		// An open session uploads at once; otherwise the callback uploads once the session opened.
		if (!session.isOpened()){
			// Only publish_actions is requested; the result arrives through the callback, not as a
			// return value.
			session.openForPublish(new Session.OpenRequest(this).setPermissions(Arrays.asList("publish_actions")));
		} else {
			shareContent();
		}
	}
	@Override
	protected void onDestroy() {
		// The session stays the static active session after this activity is gone, so the callback
		// is removed to stop it reaching a destroyed activity.
		session.removeCallback(callback);
		super.onDestroy();
	}
	private void shareContent() {
		LoadingScreen.setLoadingText("Uploade auf Facebook...");
		LoadingScreen.showLoadingDialog(FacebookShare.this, true);
		// The bitmap is rendered on the calling thread before the request is sent. The callback
		// finishes the activity on both success and error.
		Request fbRequest = Request.newUploadPhotoRequest(session, generateBitmap("test"), new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() == null) {
					Toast.makeText(FacebookShare.this, "Erfolgreich geteilt!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(FacebookShare.this, "Fehler beim Upload: " + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				LoadingScreen.setLoadingText("Lade...");
				LoadingScreen.showLoadingDialog(FacebookShare.this, false);
				FacebookShare.this.finish();
			}
		});
		fbRequest.executeAsync();
	}
	/**
	 * Each axis is scaled independently, so the aspect ratio is kept only if the caller passes
	 * matching sizes; e.g. 1080x1920 to height 800 and width 450 gives factors 0.4167 and 0.4167.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
	public Bitmap generateBitmap(String text) {
		Drawable bgDrawable = null;
		// read in background from intent
		String backgroundString = getIntent().getStringExtra("backgroundBMP");
		try {
			// A failed open or read only leaves bgDrawable null, because the IOException is
			// swallowed.
			InputStream inputStream = getContentResolver().openInputStream(Uri.parse(backgroundString));
			bgDrawable = Drawable.createFromStream(inputStream, backgroundString);
			inputStream.close();
		} catch (IOException e1) {
		}
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint sharePaint = new Paint();
		sharePaint.setTextSize(35);
		// Without a readable background only the text is drawn.
		if (bgDrawable != null) {
			bgDrawable.setBounds(0, 0, width, height);
			bgDrawable.draw(c);
		}
		TextPaint mTextPaint = new TextPaint();
		mTextPaint.setTypeface(Typeface.createFromAsset(getAssets(), "font.ttf"));
		// get the text size from the resources
		int textSize = (int) getResources().getDimension(R.dimen.sharesize);
		mTextPaint.setTextSize(textSize);
		// The layout is narrower by width/13 and shifted right by width/26, so it is centred; e.g.
		// width 480 gives a 444 px layout with 18 px on each side.
		StaticLayout mTextLayout = new StaticLayout(text, mTextPaint, c.getWidth() - width / 13, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		c.save();
		// calculate x and y position where to draw the text
		c.translate(width / 26, (height - mTextLayout.getHeight() - 50) / 2);
		mTextLayout.draw(c);
		c.restore();
		// do some calc magic to preserve the right aspect ratio
		double aspectRatio = (double) width / height;
		// Output height is fixed at 800 and width follows the screen ratio; e.g. 1080x1920 gives
		// 0.5625*800 = 450.
		int scaledWidth = (int) (aspectRatio * 800.0);
		// If scaling throws, the full-screen-sized bitmap is returned unscaled.
		try {
			// return the bitmap scaled to have a little lower size for upload
			b = getResizedBitmap(b, 800, scaledWidth);
		} catch (Exception e) {
		}
		return b;
	}
}
