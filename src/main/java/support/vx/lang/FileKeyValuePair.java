/*
 * One file part of a multipart upload. It gives the uploader a content type, the file's own name
 * and the file's current length, then streams the file when asked.
 */
package support.vx.lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import support.vx.util.IoUtil;

/**
 * A file part of a multipart upload. The value is the file's path; the content is read only when
 * it is written.
 */
public class FileKeyValuePair extends KeyValuePair {

	private final File mFile;
	private final String mContentType;

	public FileKeyValuePair(String key, File file, String contentType) {
		// The file must not be null; its absolute path becomes the pair's value.
		super(key, file.getAbsolutePath());
		mFile = file;
		mContentType = contentType;
	}

	public String getContentType() {
		return mContentType;
	}

	public String getFilename() {
		return mFile.getName();
	}

	public long getContentLength() {
		// File.length() gives 0 for a missing file, so a size is read at call time and is not
		// fixed here.
		return mFile.length();
	}

	/**
	 * Writes exactly getContentLength() bytes, the whole file.
	 */
	public void writeContentTo(OutputStream os, Available available) throws Exception {
		InputStream is = null;
		try {
			is = new FileInputStream(mFile);
			// No progress is reported here. Cancellation through available stops the copy with an
			// exception, and the finally block still closes the file.
			IoUtil.copy(is, os, available, null);
		} finally {
			IoUtil.close(is);
		}
	}
}
