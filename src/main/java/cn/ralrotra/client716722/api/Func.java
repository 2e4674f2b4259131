/*
 * Fetches and decodes an image on a new thread, then hands the bitmap to the view through post,
 * because a view may only be changed on its UI thread.
 */
package cn.ralrotra.client716722.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Func {
	/**
	 * Loads the image at url on a worker thread and sets it on the view; a failed load leaves the
	 * view as it was.
	 */
	public static void setViewImage(Context context, final ImageView view, final String url) {
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// decodeStream gives null for data it cannot decode, and then the view is left
					// alone.
					if (bitmap == null)
						return;
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Network and decoding failures alike are only logged.
					LogPrint.d("Func", "setViewImage:" + url + ":" + e.getMessage());
				}
			}
		}.start();
	}
}
