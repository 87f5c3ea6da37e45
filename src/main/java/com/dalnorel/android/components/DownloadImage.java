package com.dalnorel.android.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image whose URL is the ImageView's tag. The file is kept in the cache directory under
 * the URL's hash code, so a URL is downloaded once, and it is decoded with its longer side at most
 * IMAGE_MAX_SIZE pixels.
 */
public class DownloadImage extends AsyncTask<ImageView, Void, Bitmap> {

	private static final String TAG = "PMI::DownloadImage";
	private String CACHE_DIR;
	private int IMAGE_MAX_SIZE = 70;
	private ImageView imageView;
	private String url;

	public DownloadImage(String cacheDir) {
		CACHE_DIR = cacheDir;
	}

	public void setIMAGE_MAX_SIZE(int size) {
		IMAGE_MAX_SIZE = size;
	}

	@Override
	protected Bitmap doInBackground(ImageView... views) {
		imageView = views[0];
		url = (String) imageView.getTag();
		File file = new File(CACHE_DIR, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("Cookie", SMSoap.getJsesionId());
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				SMUtils.CopyStream(is, os);
				os.close();
				is.close();
			}
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
			int scale = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / scale > IMAGE_MAX_SIZE) {
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (Exception e) {
			SMLogger.e(TAG, url, e);
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The view may have been given another URL while this one loaded.
		if (bitmap != null && url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
