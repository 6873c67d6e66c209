/*
 * Loads one app icon off the UI thread and puts it into a list row's ImageView. With extern set,
 * it downloads the PNG named by the first argument from the server's images folder and caches it
 * in internal storage under that name. Otherwise it decodes the cached file. Every result is
 * scaled to 150 by 150 pixels, and any exception falls back to the bundled ico drawable.
 */
package de.brivato.crossads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader extends AsyncTask<String, String, Bitmap> {

	ImageView imageView;
	Context context;
	boolean extern;
	String name;

	public ImageLoader(ImageView imageView, Context context, boolean extern) {
		this.imageView = imageView;
		this.context = context;
		this.extern = extern;
		Log.i("Loading Image from external Storage", extern + "");
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Thread.currentThread().setName("Bilddownload");
		name = params[0];
		Bitmap bitmap;
		try {
			if (extern) {
				URL url = new URL(Config.url + "/images/" + params[0] + ".png");
				InputStream is = url.openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				bitmap = getResizedBitmap(bitmap, 150, 150);

				// The scaled bitmap is the one saved, so later runs with extern false read a 150
				// by 150 file.
				saveImage(bitmap, params[0]);
			} else {
				// If the cached file is missing, decodeFile yields no bitmap and the resize call
				// throws, which lands in the catch and shows the default icon.
				bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(
						params[0] + ".png").getPath());

				bitmap = getResizedBitmap(bitmap, 150, 150);
			}
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ico);
			bitmap = getResizedBitmap(bitmap, 150, 150);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		// A recycled row shows another app by now: its own loader sets the icon.
		if (name.equals(imageView.getTag()))
			imageView.setImageBitmap(bmp);
	}

	// Allows Bitmap to be scaled
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		// Each axis is scaled by target over source, so the aspect ratio is not kept: a 300 by 200
		// bitmap gets 0.5 horizontally and 0.75 vertically, and both sides end at 150. The height
		// is the first size argument.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	public void saveImage(Bitmap bmp, String name) {

		FileOutputStream fos;
		try {
			// MODE_PRIVATE overwrites any earlier file of the same name; a failed save is only
			// logged, so the icon still shows but is not cached.
			fos = context.openFileOutput(name + ".png",
					Context.MODE_PRIVATE);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			Log.e("saveToInternalStorage()", e.getMessage());
		}

	}

}
