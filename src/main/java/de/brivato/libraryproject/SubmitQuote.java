/*
 * Dialog that lets the user send a name and a quote to a server; its visible texts are German. The
 * constructor builds two input fields above a row of send and cancel buttons. Send hands both
 * texts to sendDataToServer and closes the dialog at once. sendDataToServer posts them with the
 * package name and an MD5 hash from a background task and reads the first line of the reply. On
 * the UI thread it shows a thank-you toast only when that line is exactly "ok", otherwise an error
 * toast.
 */
package de.brivato.libraryproject;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.brivato.crossads.Config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SubmitQuote extends Dialog {

	/**
	 * Kept for the package lookup in the background task and for the toasts, which run after the
	 * dialog has been dismissed.
	 */
	private Context context;

	public SubmitQuote(Context context) {
		super(context);

		this.context = context;

		setTitle("Spruch einsenden");

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText name = new EditText(context);
		name.setHint("Dein Name");
		final EditText text = new EditText(context);
		text.setHint("Dein Spruch");
		Button send = new Button(context);
		send.setText("Einsenden");
		Button cancel = new Button(context);
		cancel.setText("Abbrechen");
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		ll.addView(name);
		ll.addView(text);

		// Width 0 with weight 1 on both buttons splits the row into two equal halves.
		send.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		cancel.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		buttons.addView(send);
		buttons.addView(cancel);

		ll.addView(buttons);
		setContentView(ll);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendDataToServer(name.getText().toString(), text.getText()
						.toString());
				// The dialog closes before the reply arrives; the result toast still shows because
				// it uses the stored context.
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void sendDataToServer(final String name, final String text) {
		new AsyncTask<String, String, String>() {

			protected String doInBackground(String... params) {
				try {
					PackageInfo pinfo = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0);

					Log.i("Server", "registering new user");
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs
							.add(new BasicNameValuePair("submitter", name));
					nameValuePairs.add(new BasicNameValuePair("package",
							"" + pinfo.packageName));
					nameValuePairs.add(new BasicNameValuePair("text", text));

					MessageDigest md = MessageDigest.getInstance("MD5");
					StringBuilder sb = new StringBuilder();
					// The hash covers name, text, package name and a fixed suffix in that order,
					// e.g. name "A" and text "B" hash "AB" followed by the package name and the
					// suffix.
					for (byte b : md.digest(("" + name + text
							+ pinfo.packageName + "SECRET_PLACEHOLDER")
							.getBytes("UTF-8"))) {
						sb.append(String.format("%02x", b & 0xff));
					}
					nameValuePairs.add(new BasicNameValuePair("hash", sb
							.toString()));

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(Config.url
							+ "/sendQuote.php");
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							nameValuePairs);
					httppost.setEntity(entity);
					HttpResponse response = httpclient.execute(httppost);

					HttpEntity responseEntity = response.getEntity();
					InputStream is = responseEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);
					// Only the first line of the reply counts; an empty body gives null and so the
					// error toast.
					String line = reader.readLine();
					reader.close();
					httpclient.getConnectionManager().shutdown();
					return line;
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a missing package or network error, returns null and
					// leads to the error toast.
					return null;
				}
			}

			protected void onPostExecute(String result) {
				// readLine drops the line ending, but "OK" or " ok" still fail this exact
				// comparison.
				if (result != null && result.equals("ok"))
					Toast.makeText(SubmitQuote.this.context,
							"Einsendung erhalten, vielen Dank!",
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(SubmitQuote.this.context,
							"Es ist ein Fehler aufgetreten!",
							Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

}
