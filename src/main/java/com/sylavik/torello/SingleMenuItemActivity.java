/*
 * Fills the single_list_item layout from the starting intent's extras, keyed by
 * AndroidXMLParsingActivity's constants, and starts loadimage to fetch the picture off the main
 * thread only when a picture address is present. The task's result reaches the ImageView in
 * onPostExecute. A failed download, or data BitmapFactory cannot decode, comes back as null, so
 * the view is simply cleared and the activity does not fail.
 */
package com.sylavik.torello;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows one notice: its date, its text and, when it has one, its picture.
 */
public class SingleMenuItemActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_list_item);

		Intent in = getIntent();
		((TextView) findViewById(R.id.data)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_DATA));
		((TextView) findViewById(R.id.descripcio)).setText(in.getStringExtra(AndroidXMLParsingActivity.KEY_DESC));
		String urlimg = in.getStringExtra(AndroidXMLParsingActivity.KEY_URLIMG);
		// An absent or empty address starts no task, so the ImageView keeps no drawable, as
		// ListsTest checks.
		if (urlimg != null && urlimg.length() > 0) {
			new loadimage().execute(urlimg);
		}
	}

	/**
	 * Downloads the picture in the background and shows it on the UI thread.
	 */
	private class loadimage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("IMATGE", "Error downloading " + urls[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap imatge) {
			((ImageView) findViewById(R.id.imatge)).setImageBitmap(imatge);
		}
	}
}
