package support.vx.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

/**
 * The readers and copy check the Available before each block (AvailableUtil: null counts as not
 * available) and report the bytes done through ProgressInfo, which may be null.
 */
public class IoUtil {

	/**
	 * 8 KB blocks; each block is one cancellation check and one progress update.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void close(HttpURLConnection conn) {
		if (conn != null) {
			conn.disconnect();
		}
	}

	public static void copy(InputStream in, OutputStream out, Available available, ProgressInfo progressInfo) throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];
		long count = 0;
		int read;
		// Checked once before the first read, so cancelled work opens no read at all.
		AvailableUtil.assertAvailable(available);
		while ((read = in.read(buffer)) != -1) {
			// Checked again after each read but before writing, so a block read after cancellation
			// is never written.
			AvailableUtil.assertAvailable(available);
			out.write(buffer, 0, read);
			count += read;
			// Progress is the running byte total, not the block size. After blocks of 8192 and 100
			// bytes, it is 8292.
			ProgressInfo.setProgress(progressInfo, count);
		}
	}

	public static byte[] readAll(InputStream in, Available available, ProgressInfo progressInfo) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, available, progressInfo);
		return out.toByteArray();
	}

	public static String readAllAsString(InputStream in, Available available, ProgressInfo progressInfo) throws Exception {
		// The whole body is buffered before decoding, so a multi-byte character split across
		// blocks decodes correctly.
		return new String(readAll(in, available, progressInfo), "UTF-8");
	}

	public static List<String> readAllLines(InputStream in, Available available, ProgressInfo progressInfo) throws Exception {
		List<String> lines = new ArrayList<String>();
		// Limit -1 keeps trailing empty strings. "a\r\nb\n" splits into "a", "b", "".
		for (String line : readAllAsString(in, available, progressInfo).split("\r?\n", -1)) {
			lines.add(line);
		}
		// A trailing line break ends the last line; it starts no empty one.
		if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
			lines.remove(lines.size() - 1);
		}
		return lines;
	}
}
