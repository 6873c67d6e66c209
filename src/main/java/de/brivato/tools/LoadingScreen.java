/*
 * Keeps one shared progress dialog. Passing true creates and shows a non-cancelable dialog with
 * the current text at double size; passing false dismisses the dialog created last.
 */
package de.brivato.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

public class LoadingScreen {

	private static ProgressDialog loadingDialog;
	private static String loadingText = "Lade...";

	public static void showLoadingDialog(Context ctx, boolean active) {
		try {
			if (active) {
				loadingDialog = new ProgressDialog(ctx);
				SpannableString spannableText = new SpannableString(loadingText);
				spannableText.setSpan(new RelativeSizeSpan(2f), 0, spannableText.length(), 0);
				loadingDialog.setMessage(spannableText);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			} else {
				// Before any dialog exists, this throws on null and the empty catch ignores it.
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Affects only dialogs created after this call.
	 */
	public static void setLoadingText(String text) {
		loadingText = text;
	}

}
