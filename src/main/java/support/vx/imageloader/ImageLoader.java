/*
 * display records a Request as the latest one for its ImageView, shows the loading state and runs
 * the request on a network thread. The request reads the whole response into memory, optionally
 * downsamples it to a box and rounds its corners, then posts the result. Every Displayer callback
 * is posted to the UI thread and rechecked there, because the view may have received a newer
 * request while the work was in flight. Only the latest request of a live view is ever shown.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.AvailableUtil;
import support.vx.util.BitmapUtil;
import support.vx.util.http.HttpGetUtil;
import support.vx.util.http.HttpResponseListener;

/**
 * Loads an image URL into an ImageView over HTTP on a network thread. Call on the UI thread. Only
 * the view's latest request reaches the displayer, so a reused list row never shows an older image.
 */
public class ImageLoader {

	private static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Maps each view to its latest request. Weak keys let a dropped view and its entry be
	 * collected, and the lock is needed because network threads read the map through isAvailable.
	 */
	private static final Map<ImageView, Request> mRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, Request>());

	/**
	 * With the default displayer of SupportData.getImageManagerData().
	 */
	public static void display(String url, ImageView view) {
		// -1 sizes and a null scale type load the image at full size.
		display(url, view, -1, -1, null, getDefaultDisplayer());
	}

	public static void display(String url, ImageView view, BitmapUtil.ScaleType scaleType) {
		display(url, view, -1, -1, scaleType, getDefaultDisplayer());
	}

	public static void display(String url, ImageView view, int maxWidth, int maxHeight, BitmapUtil.ScaleType scaleType, Displayer<ImageView> displayer) {
		// Radii of 0 skip rounding, and a null default bitmap is allowed.
		display(url, view, maxWidth, maxHeight, 0, 0, scaleType, displayer, null);
	}

	/**
	 * @param maxWidth      with maxHeight and scaleType INSIDE, the box the image is scaled into; -1 no limit
	 * @param rx            with ry, the corner radii; when both are above 0 the image is drawn at 2rx x 2ry with
	 *                      those radii, so a half-size radius gives a round image
	 * @param displayer     shows the result; null shows nothing
	 * @param defaultBitmap passed to the displayer while loading, may be null
	 */
	public static void display(String url, ImageView view, int maxWidth, int maxHeight, int rx, int ry,
							   BitmapUtil.ScaleType scaleType, Displayer<ImageView> displayer, Bitmap defaultBitmap) {
		Request request = new Request(url, view, maxWidth, maxHeight, rx, ry, scaleType, displayer, defaultBitmap);
		// Put in the map before showLoading so the loading callback finds this request current.
		// Any older request for the view is replaced and so is no longer shown.
		mRequests.put(view, request);
		request.showLoading();
		ThreadPoolFactory.postNetworkRunnable(request);
	}

	private static Displayer<ImageView> getDefaultDisplayer() {
		return SupportData.getInstance().getImageManagerData().getDefaultDisplayerImageView();
	}

	/**
	 * Available while it is the latest request of a view that still exists.
	 */
	private static class Request implements Runnable, Available, HttpResponseListener {

		private final String mUrl;
		private final WeakReference<ImageView> mView;
		private final int mMaxWidth;
		private final int mMaxHeight;
		private final int mRx;
		private final int mRy;
		private final BitmapUtil.ScaleType mScaleType;
		private final Displayer<ImageView> mDisplayer;
		private final Bitmap mDefaultBitmap;
		private final ProgressInfo mProgressInfo = new ProgressInfo();

		private Request(String url, ImageView view, int maxWidth, int maxHeight, int rx, int ry,
						BitmapUtil.ScaleType scaleType, Displayer<ImageView> displayer, Bitmap defaultBitmap) {
			mUrl = url;
			mView = new WeakReference<ImageView>(view);
			mMaxWidth = maxWidth;
			mMaxHeight = maxHeight;
			mRx = rx;
			mRy = ry;
			mScaleType = scaleType;
			mDisplayer = displayer;
			mDefaultBitmap = defaultBitmap;
		}

		@Override
		public boolean isAvailable() {
			ImageView view = mView.get();
			// Compared by identity, so a newer display call on the same view makes this false.
			return view != null && mRequests.get(view) == this;
		}

		@Override
		public void run() {
			// This request acts as both the response listener and the availability check.
			HttpGetUtil.get(mUrl, null, null, this, this);
		}

		@Override
		public void onResponse(Map<String, List<String>> headers, int statusCode, InputStream is, long contentLength, Available available) throws Exception {
			// Only status 200 is accepted; any other status is thrown as an IOException naming the
			// URL.
			if (statusCode != 200) {
				throw new IOException("HTTP " + statusCode + " " + mUrl);
			}
			ProgressInfo.setMax(mProgressInfo, contentLength);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = is.read(buffer)) != -1) {
				// Availability is checked before each chunk is kept, so a superseded request can
				// stop downloading.
				AvailableUtil.assertAvailable(available);
				out.write(buffer, 0, read);
				ProgressInfo.setProgress(mProgressInfo, out.size());
				// Posts one UI update per chunk of up to 8 KB. mProgressInfo is shared, so a
				// posted update may show a later value.
				showProgress();
			}
			byte[] data = out.toByteArray();
			// Rounding runs after downscaling, so the corner step works on the smaller image. A
			// failed decode stays null through both steps.
			Bitmap bitmap = round(decode(data));
			if (bitmap == null) {
				throw new IOException("不能解码图片 " + mUrl);
			}
			showEnd(bitmap, null, From.NETWORK);
		}

		@Override
		public void onException(Exception e, Available available) {
			showEnd(null, e, From.NETWORK);
		}

		private Bitmap decode(byte[] data) {
			boolean inside = mScaleType == BitmapUtil.ScaleType.INSIDE && mMaxWidth > 0 && mMaxHeight > 0;
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (inside) {
				// Decode at the largest power-of-two reduction that still covers the box.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Example: 4000 x 3000 into a 500 x 500 box gives scale 0.125. The sample grows 1,
				// 2, 4, 8 while both halved sizes stay at least 500 x 375, and stops before 16, so
				// the image decodes at 500 x 375.
				float scale = Math.min((float) mMaxWidth / options.outWidth, (float) mMaxHeight / options.outHeight);
				int sample = 1;
				// An image already inside the box has a scale above 1, so the sample stays 1 and
				// the image is never enlarged.
				while (options.outWidth / (sample * 2) >= options.outWidth * scale
						&& options.outHeight / (sample * 2) >= options.outHeight * scale) {
					sample *= 2;
				}
				options.inSampleSize = sample;
				options.inJustDecodeBounds = false;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Power-of-two decoding can leave the image larger than the box. This pass scales it
			// to fit exactly, keeping the aspect ratio and at least 1 pixel per side.
			if (bitmap != null && inside && (bitmap.getWidth() > mMaxWidth || bitmap.getHeight() > mMaxHeight)) {
				float scale = Math.min((float) mMaxWidth / bitmap.getWidth(), (float) mMaxHeight / bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
			return bitmap;
		}

		private Bitmap round(Bitmap bitmap) {
			if (bitmap == null || mRx <= 0 || mRy <= 0) {
				return bitmap;
			}
			// The aspect ratio is not kept: the image is stretched to 2rx x 2ry, e.g. rx = ry = 50
			// gives a 100 x 100 circle.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mRx * 2, mRy * 2, true);
			// ARGB_8888 keeps the area outside the rounded rectangle transparent.
			Bitmap output = Bitmap.createBitmap(mRx * 2, mRy * 2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			canvas.drawRoundRect(new RectF(0, 0, mRx * 2, mRy * 2), mRx, mRy, paint);
			return output;
		}

		private void showLoading() {
			if (mDisplayer != null && mDisplayer.isFlagShow(Displayer.FLAG_SHOW_LOADING)) {
				ThreadPoolFactory.postUiRunnable(new Runnable() {
					@Override
					public void run() {
						ImageView view = mView.get();
						// Rechecked on the UI thread at run time, because a newer request for the
						// view may have arrived after posting.
						if (isAvailable()) {
							mDisplayer.onShowLoading(view, mDefaultBitmap, null, From.NETWORK);
						}
					}
				});
			}
		}

		private void showProgress() {
			if (mDisplayer != null && mDisplayer.isFlagShow(Displayer.FLAG_SHOW_PROGRESS)) {
				ThreadPoolFactory.postUiRunnable(new Runnable() {
					@Override
					public void run() {
						ImageView view = mView.get();
						if (isAvailable()) {
							mDisplayer.onShowProgress(view, mProgressInfo, mDefaultBitmap, null, From.NETWORK);
						}
					}
				});
			}
		}

		private void showEnd(final Bitmap bitmap, final Exception e, final From from) {
			if (mDisplayer != null && mDisplayer.isFlagShow(Displayer.FLAG_SHOW_END)) {
				ThreadPoolFactory.postUiRunnable(new Runnable() {
					@Override
					public void run() {
						// The view is read before the check, so it stays strongly held while the
						// displayer runs.
						ImageView view = mView.get();
						if (isAvailable()) {
							mDisplayer.onShowEnd(view, bitmap, e, from);
						}
					}
				});
			}
		}
	}
}
