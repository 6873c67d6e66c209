package de.brivato.libraryproject.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import de.brivato.libraryproject.R;
import de.brivato.tools.LoadingScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Shows the image to be shared as the background and a dialog naming the logged-in user. The image
 * is uploaded only after the user confirms.
 */
public class ShareWithFacebook extends Activity {
	Dialog shareDialog;
	String loggedin;
	/*
	 * Called when backbutton is pressed
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			ShareWithFacebook.this.finish();
		}
	};
	Session session;
	String pubtext;
	Drawable bgDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// read in background e.g. bookcover from intent
		String backgroundString = getIntent().getStringExtra("backgroundBMP");
		try {
			InputStream inputStream = getContentResolver().openInputStream(Uri.parse(backgroundString));
			// bgDrawable has to be set here, before generateBitmap below draws it.
			bgDrawable = Drawable.createFromStream(inputStream, backgroundString);
			inputStream.close();
		} catch (IOException e1) {
		}
		pubtext = getIntent().getExtras().getString("textToShare");
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// show the picture that gets shared as background behind the dialog
		LinearLayout ll = new LinearLayout(this);
		// The background bitmap and the one uploaded later come from separate generateBitmap calls
		// with the same text.
		ll.setBackgroundDrawable(new BitmapDrawable(getResources(), generateBitmap(pubtext)));
		setContentView(ll);
		// After a rotation onRestoreInstanceState rebuilds the dialog.
		if (savedInstanceState == null) {
			startUserAuthentication();
		}
	}
	private void shareContent() {
		LoadingScreen.setLoadingText("Uploade auf Facebook...");
		LoadingScreen.showLoadingDialog(ShareWithFacebook.this, true);
		// Uses the active session rather than the field. The "Benutzer wechseln" button can set
		// the field to null.
		Request fbRequest = Request.newUploadPhotoRequest(Session.getActiveSession(), generateBitmap(pubtext), new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				Log.d("photo upload", "complete");
				if (response.getError() == null) {
					Toast.makeText(ShareWithFacebook.this, "Erfolgreich geteilt!", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ShareWithFacebook.this, "Fehler beim Upload: " + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				LoadingScreen.setLoadingText("Lade...");
				LoadingScreen.showLoadingDialog(ShareWithFacebook.this, false);
				shareDialog.dismiss();
				ShareWithFacebook.this.finish();
			}
		});
		Bundle params = fbRequest.getParameters();
		fbRequest.setParameters(params);
		fbRequest.executeAsync();
	}
	@Override
	/*
	 * We need this method to collect callback information from the facebook app
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			// Forwards the login result to the session, so a login started by openForPublish
			// through the Facebook app or a web dialog can complete.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	/*
	 * This method returns the actual picture that get's shared to facebook
	 * 
	 * @return Bitmap
	 */
	public Bitmap generateBitmap(String text) {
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
		StaticLayout mTextLayout = new StaticLayout(text, mTextPaint, c.getWidth() - width / 13, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		c.save();

		// calculate x and y position where to draw the text
		c.translate(width / 26, (height - mTextLayout.getHeight() - 50) / 2);
		mTextLayout.draw(c);
		c.restore();
		// do some calc magic to preserve the right aspect ratio
		double aspectRatio = (double) width / height;
		Log.d("aspectRatio", aspectRatio + "");
		int scaledWidth = (int) (aspectRatio * 800);
		try {
			// return the bitmap scaled to have a little lower size for upload
			b = getResizedBitmap(b, 800, scaledWidth);
		} catch (Exception e) {
		}

		return b;
	}
	/*
	 * Method to check if the user is logged in
	 */
	public void startUserAuthentication() {
		shareDialog = new Dialog(this);
		shareDialog.setOnCancelListener(cancelListener);
		shareDialog.setTitle("Auf Facebook teilen");
		// build a simple dialog that ask for the users identity
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final TextView tv = new TextView(this);
		// The dimension resource is in pixels, and setTextSize takes scaled units, so it is
		// converted first.
		tv.setTextSize(convertPixelsToDp(getResources().getDimension(R.dimen.defaultTextSize), ShareWithFacebook.this));
		tv.setText("Lade....");
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);
		// create buttons for the dialog
		final Button yesButton = new Button(this);
		yesButton.setText("JA");
		yesButton.setOnClickListener(new View.OnClickListener() {
			// User wants to be identified as the user he just registered
			@Override
			public void onClick(View v) {
				shareContent();

			}
		});
		ll.addView(yesButton);
		final Button noButton = new Button(this);
		noButton.setText("Nein");
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// User does not want to share, so exit the dialog
				shareDialog.dismiss();
				ShareWithFacebook.this.finish();
			}
		});
		ll.addView(noButton);
		final Button switchUserButton = new Button(this);
		// set the buttons disabled so we can't click them if the userdata is not
		// loaded completely
		yesButton.setEnabled(false);
		noButton.setEnabled(false);
		switchUserButton.setEnabled(false);
		switchUserButton.setText("Benutzer wechseln");
		switchUserButton.setOnClickListener(new View.OnClickListener() {
			// clicked when this user wants to share to another facebook account
			@Override
			public void onClick(View v) {
				session.close();
				session.closeAndClearTokenInformation();
				// Clearing the field makes startUserAuthentication create a fresh Session with a
				// new callback.
				session = null;
				shareDialog.dismiss();
				startUserAuthentication();
			}
		});
		// dont show change account button if facebook app is installed
		if (!facebookIsInstalled()) {
			ll.addView(switchUserButton);
		}
		shareDialog.setContentView(ll);
		shareDialog.show();
		// get the active session if it is open
		if ((session == null || !session.isOpened()) && Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			session = Session.getActiveSession();
		}
		// if we don't have an active session start a new one and fire a callback
		if (session == null) {
			session = new Session(this);
			Session.setActiveSession(session);
			session.addCallback(new Session.StatusCallback() {
				public void call(Session session, SessionState state, Exception exception) {
					Log.d("callback", "called");
					if (state == SessionState.OPENED) {
						Log.i("session", "opened");
						// publish_actions is requested again if the opened session does not hold
						// it.
						if (!session.isPermissionGranted("publish_actions")) {
							Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(ShareWithFacebook.this, Arrays
									.asList("publish_actions"));
							session.requestNewPublishPermissions(newPermissionsRequest);
						}
						setUserInformation(tv, yesButton, noButton, switchUserButton);

					} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
						Log.i("session", "updated");
						setUserInformation(tv, yesButton, noButton, switchUserButton);

					} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
						session.closeAndClearTokenInformation();
						Log.i("session", "Login failed");
						ShareWithFacebook.this.finish();

					} else if (state == SessionState.CLOSED && session == ShareWithFacebook.this.session) {
						// A session closed to switch the user no longer belongs to this screen.
						session.close();
						Log.i("session", "closed");
						ShareWithFacebook.this.finish();
					}
				}
			});
		}

		// An open session skips login and fetches the user name directly.
		if (!session.isOpened()) {
			Session.OpenRequest openRequest = new Session.OpenRequest(this);
			// try to use the facebook app to log in
			openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			// only ask for publish permissions
			String[] permission = new String[] { "publish_actions" };
			openRequest.setPermissions(permission);
			session.openForPublish(openRequest);
		} else {
			setUserInformation(tv, yesButton, noButton, switchUserButton);
		}
	}
	/*
	 * Method to ask for the users name. This is an asynchronous call
	 * 
	 * @param tv TextView to show the logged in name
	 * 
	 * @param yesButton Button to approve the upload
	 * 
	 * @param noButton Button to dismiss the upload
	 * 
	 * @param switchUserButton Button to change the user
	 */
	private void setUserInformation(final TextView tv, final Button yesButton, final Button noButton, final Button switchUserButton) {
		// ask for the current username of the user that logged in
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// "fehler" is kept if user is null and getName throws.
				String fbName = "fehler";
				try {
					fbName = user.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On an error, loggedin keeps its previous value, which is null on first use, and
				// that value is shown in the prompt.
				if (response.getError() == null) {
					// set the global variable loggedin with the name of the logged in user
					// to later display the correct name in the dialog
					loggedin = fbName;
				}

				tv.setTextSize(convertPixelsToDp(getResources().getDimension(R.dimen.defaultTextSize), ShareWithFacebook.this));
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				tv.setText("M\u00f6chtest du als '" + loggedin + "' teilen?");
				// enable the buttons again to take user interaction
				yesButton.setEnabled(true);
				noButton.setEnabled(true);
				switchUserButton.setEnabled(true);
			}
		}).executeAsync();
	}
	@Override
	/*
	 * Saves the actual state of the activity if someone rotates the screen and the share dialog is showing
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d("Instance", "saved");
		// set a value on true if the launched dialog is the actual shareDialog
		if (shareDialog != null && shareDialog.isShowing()) {
			outState.putBoolean("dialog", true);
		}
	}
	@Override
	/*
	 * This method is called when the screen is rotated and a dialog has shown before, so we rebuild it
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Rebuilds the share dialog after the activity is recreated, for example on rotation.
			if (savedInstanceState.getBoolean("dialog")) {
				startUserAuthentication();
			}
		}
	}
	/*
	 * Scales a bitmap into a different size. The parameters are self describing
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
	/*
	 * Private method to check if the facebook app is installed on the device
	 */
	private boolean facebookIsInstalled() {
		boolean installed;
		PackageManager pm = getPackageManager();
		try {
			// Looks up the Facebook app by package name. NameNotFoundException means it is not
			// installed.
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			installed = true;
			Log.d("facebook", "installed");
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
			Log.d("facebook", "not installed");
		}
		return installed;
	}
	/*
	 * Method to convert pixels to dp
	 * 
	 * @return float with the size in dp
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Divides by the density factor. For example, 48 px at 480 dpi is 48 / 3 = 16 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
}
