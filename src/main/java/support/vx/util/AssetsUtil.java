/*
 * Reads one file from the application's bundled assets and returns it as a string, raw bytes or a
 * list of lines. Each method opens the asset through the application context's AssetManager and
 * leaves reading, cancellation checks and progress reporting to the matching IoUtil method. It
 * closes the stream in a finally block whether the read returns or throws.
 */
package support.vx.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class AssetsUtil {

	public static String readAllAsString(String path, Available available, ProgressInfo progressInfo) throws Exception {
		Context context = ContextUtil.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(path);
			return IoUtil.readAllAsString(is, available, progressInfo);
		} finally {
			IoUtil.close(is);
		}
	}

	public static byte[] readAll(String path, Available available, ProgressInfo progressInfo) throws Exception {
		Context context = ContextUtil.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(path);
			return IoUtil.readAll(is, available, progressInfo);
		} finally {
			IoUtil.close(is);
		}
	}

	public static List<String> readAllLines(String path, Available available, ProgressInfo progressInfo) throws Exception {
		Context context = ContextUtil.getApplicationContext();
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		try {
			is = assetManager.open(path);
			return IoUtil.readAllLines(is, available, progressInfo);
		} finally {
			IoUtil.close(is);
		}
	}
}
