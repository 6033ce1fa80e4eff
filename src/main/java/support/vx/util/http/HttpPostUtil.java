/*
 * Sends blocking HTTP POST requests, either as a URL-encoded form or as multipart/form-data, and
 * reports the outcome to a listener. Both paths set the body length in advance with fixed-length
 * streaming mode, so the body is streamed rather than buffered and upload progress has a known
 * maximum. The multipart path finds that length by writing the whole body twice through
 * UploadOutputStream. The first pass writes into a counter with no target, and the second writes
 * into the connection's output stream with progress tracking. After the body is sent, both paths
 * read the status, headers and body stream and hand them to the listener.
 */
package support.vx.util.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.FileKeyValuePair;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.ContentLengthUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;
import support.vx.util.PrintUtil;
import support.vx.util.ThreadUtil;
import support.vx.util.URLUtil;

public class HttpPostUtil {

    private static final String HYPHENS = "--";
    private static final String CRLF = "\r\n";
    /**
     * Each part starts with HYPHENS + BOUNDARY + CRLF, and the body ends with HYPHENS + BOUNDARY +
     * HYPHENS. The boundary text must not occur inside any part's content.
     */
    private static final String BOUNDARY = "89bcdefgvwxDEG-_124567mnpQRuLMN";

    /**
     * @param url            请求的地址
     * @param requestHeaders 请求时需要在头上的字段
     * @param requestParams  请求的参数
     * @param outProgressInfo 查看 上传 的进度
     * @param listener       请求后返回的内容
     * @param available      取消就是取消
     */
    public static void post(
            String url,
            List<KeyValuePair> requestHeaders,
            List<KeyValuePair> requestParams,
            HttpResponseListener listener,
            ProgressInfo outProgressInfo, Available available) {

        ThreadUtil.assertThreadHttp(requestHeaders);

        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            AvailableUtil.assertAvailable(available);
            conn = ConnectionFactory.open(new URL(url));
            if (requestHeaders != null) {
                for (KeyValuePair header : requestHeaders) {
                    conn.addRequestProperty(header.getKey(), header.getValue());    // execute する前にheaderを追加．
                }
            }
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output stays off unless there are parameters, so a POST without parameters is sent
            // with no body.
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            if (!EmptyUtil.isEmpty(requestParams)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is counted in UTF-8 bytes, not characters: "k=é" is 3 characters but
                // 4 bytes. Fixed-length mode needs the exact byte count that copy will write.
                byte[] params = URLUtil.paramToString(requestParams).getBytes("UTF-8");
                int length = params.length;
                ProgressInfo.setMax(outProgressInfo, length);
                // This must be set before getOutputStream. It makes the connection send this
                // Content-Length and stream the body instead of buffering it.
                conn.setFixedLengthStreamingMode(length);
                OutputStream os = null;
                ByteArrayInputStream bais = new ByteArrayInputStream(params);
                try {
                    AvailableUtil.assertAvailable(available);
                    os = conn.getOutputStream();
                    IoUtil.copy(bais, os, available, outProgressInfo);
                    os.flush();
                } finally {
                    IoUtil.close(os);
                    IoUtil.close(bais);
                }
            }
            AvailableUtil.assertAvailable(available);
            final int statusCode = conn.getResponseCode();
            AvailableUtil.assertAvailable(available);
            final Map<String/*Caption*/, List<String>/*Values*/> headers = conn.getHeaderFields();
            // Statuses of 400 and above are read from the error stream because getInputStream
            // throws for them.
            if (statusCode >= 400) {
                // See documentation for HttpURLConnection.getErrorStream().
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }

            Logx.d(new Logx.DelayMessage() {
                @Override
                public String getDelayMessage() {
                    System.out.println("POST " + url);
                    PrintUtil.printHeaders(headers);
                    return "--HttpPost--";
                }
            });

            final long contentLength = ContentLengthUtil.getContentLength(conn);
            // DO NOT CLOSE IN LISTENER.
            listener.onResponse(headers, statusCode, is, contentLength, available);
        } catch (Exception e) {
            Logx.d("POST got exception");
            listener.onException(e, available);
        } finally {
            IoUtil.close(is);
            IoUtil.close(conn);
        }
    }

    /**
     * Builds a multipart/form-data body from requestParams. Each FileKeyValuePair becomes a file
     * part with its filename and its own content type, and any other pair becomes a text/plain
     * UTF-8 part. Request setup and response handling otherwise match post.
     */
    public static void postMulti(
            String url,
            List<KeyValuePair> requestHeaders,
            List<KeyValuePair> requestParams,
            HttpResponseListener listener,
            ProgressInfo outProgressInfo,
            Available available) {

        ThreadUtil.assertThreadHttp(requestHeaders);

        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            AvailableUtil.assertAvailable(available);
            conn = ConnectionFactory.open(new URL(url));
            if (requestHeaders != null) {
                for (KeyValuePair header : requestHeaders) {
                    conn.addRequestProperty(header.getKey(), header.getValue());    // execute する前にheaderを追加．
                }
            }
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            if (!EmptyUtil.isEmpty(requestParams)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                // totalSize stays -1 until the counting pass has run, so the loop makes exactly
                // two passes when nothing throws: one to count and one to send.
                long totalSize = -1;
                UploadOutputStream os = null;
                while (totalSize == -1) {
                    try {
                        if (os == null) {
                            os = new UploadOutputStream(null, null);    // first pass only counts the bytes
                        } else {
                            // On the second pass, the byte count from the first pass becomes the
                            // Content-Length and the progress maximum. Both passes must produce
                            // identical bytes, or the fixed length will not match what is written.
                            totalSize = os.mCurrentSize;
                            ProgressInfo.setMax(outProgressInfo, totalSize);
                            conn.setFixedLengthStreamingMode((int) totalSize);
                            AvailableUtil.assertAvailable(available);
                            // The output stream is requested only after fixed-length mode is set,
                            // because the connection requires that order.
                            os = new UploadOutputStream(conn.getOutputStream(), outProgressInfo);   // 二回目．やっとconn.getOutputStream
                        }
                        for (KeyValuePair param : requestParams) {
                            AvailableUtil.assertAvailable(available);
                            if (param instanceof FileKeyValuePair) {
                                FileKeyValuePair fileParam = (FileKeyValuePair) param;
                                String contentTypeString = fileParam.getContentType();
                                String contentDisposition = "Content-Disposition: form-data; name=\"" + fileParam.getKey() + "\"; filename=\"" + fileParam.getFilename() + "\"";
                                String contentType = "Content-Type: " + contentTypeString;
                                Logx.d("multi upload file " + contentDisposition + ", " + contentTypeString);
                                os.write((HYPHENS + BOUNDARY + CRLF).getBytes("UTF-8"));               // Each part begins with a boundary.
                                os.write((contentDisposition + CRLF).getBytes("UTF-8"));                         // Part-specific Content-Disposition header.
                                os.write((contentType + CRLF).getBytes("UTF-8"));                                // Part-specific Content-Type header.
                                os.write(CRLF.getBytes("UTF-8"));                                                       // Blank line
                                // mOs is null only on the counting pass. The file length added
                                // there must equal exactly the bytes writeContentTo writes on the
                                // sending pass, or the fixed Content-Length will be wrong.
                                if (os.mOs == null) {
                                    os.appendBytesCount(fileParam.getContentLength()); // counting pass: add the file length without reading it
                                } else {
                                    AvailableUtil.assertAvailable(available);
                                    // The content is written through the wrapper, so file bytes
                                    // also advance the progress count.
                                    fileParam.writeContentTo(os, available);
                                }
                                os.write(CRLF.getBytes("UTF-8"));
                            } else {
                                // For example, a pair ("a", "1") is written as the boundary line,
                                // Content-Disposition: form-data; name="a", the text/plain
                                // Content-Type line, a blank line, then 1 and a CRLF.
                                String contentDisposition = "Content-Disposition: form-data; name=\"" + param.getKey() + "\"";
                                String contentType = "Content-Type: text/plain; charset=UTF-8";
                                os.write((HYPHENS + BOUNDARY + CRLF).getBytes("UTF-8"));               // Each part begins with a boundary.
                                os.write((contentDisposition + CRLF).getBytes("UTF-8"));                         // Part-specific Content-Disposition header.
                                os.write((contentType + CRLF).getBytes("UTF-8"));                                // Part-specific Content-Type header.
                                os.write(CRLF.getBytes("UTF-8"));                                                       // Blank line
                                // The value is written as given in UTF-8, so getValue must not be
                                // null here.
                                os.write(param.getValue().getBytes("UTF-8"));                                    // Part data.
                                os.write(CRLF.getBytes("UTF-8"));
                            }
                        }
                        AvailableUtil.assertAvailable(available);
                        // The closing delimiter has no trailing CRLF, and the counting pass writes
                        // it too, so the total includes it.
                        os.write((HYPHENS + BOUNDARY + HYPHENS).getBytes("UTF-8"));         // Last boundary.
                        os.flush();
                    } finally {
                        // This runs at the end of each pass. After the counting pass it touches no
                        // stream, and after the sending pass it closes the connection's output
                        // stream before the response is read.
                        IoUtil.close(os);
                    }
                }
            }
            AvailableUtil.assertAvailable(available);
            final int statusCode = conn.getResponseCode();
            AvailableUtil.assertAvailable(available);
            final Map<String/*Caption*/, List<String>/*Values*/> headers = conn.getHeaderFields();
            if (statusCode >= 400) {
                // See documentation for HttpURLConnection.getErrorStream().
                is = conn.getErrorStream();
            } else {
                is = conn.getInputStream();
            }

            Logx.d(new Logx.DelayMessage() {
                @Override
                public String getDelayMessage() {
                    System.out.println("POST multi " + url);
                    PrintUtil.printHeaders(headers);
                    return "--HttpPost--";
                }
            });

            final long contentLength = ContentLengthUtil.getContentLength(conn);
            // DO NOT CLOSE IN LISTENER.
            listener.onResponse(headers, statusCode, is, contentLength, available);
        } catch (Exception e) {
            Logx.d("POST multi got exception");
            listener.onException(e, available);
        } finally {
            IoUtil.close(is);
            IoUtil.close(conn);
        }
    }

    /**
     * post之后，写到out.write()之前，需要取一次，计算一次大小，记录下来。然后再计算一次，有进度。
     */
    private static class UploadOutputStream extends OutputStream {

        /**
         * This is null on the counting pass, where writes only update the count.
         */
        private final OutputStream mOs;
        private final ProgressInfo mProgressInfo;
        /**
         * Running total of bytes passed through. After the counting pass, postMulti reads it
         * directly as the body size.
         */
        private long mCurrentSize;

        /**
         * The counting pass passes null for both arguments, so it writes nothing and has no
         * ProgressInfo of its own.
         */
        public UploadOutputStream(OutputStream os, ProgressInfo progressInfo) {
            this.mOs = os;
            this.mProgressInfo = progressInfo;
        }

        @Override
        public void write(int oneByte) throws IOException {
            if (mOs != null) {
                mOs.write(oneByte);
            }
            // The count is updated after the write, so progress reflects bytes already handed to
            // the target stream.
            appendBytesCount(1);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            if (mOs != null) {
                mOs.write(buffer);
            }
            // Each write override counts exactly the bytes it forwards: the whole array here, and
            // count bytes in the ranged form.
            appendBytesCount(buffer.length);
        }

        @Override
        public void close() throws IOException {
            // With no target, close does nothing, so closing after the counting pass has no
            // effect.
            if (mOs != null) {
                mOs.close();
            }
        }

        @Override
        public void flush() throws IOException {
            if (mOs != null) {
                mOs.flush();
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            if (mOs != null) {
                mOs.write(buffer, offset, count);
            }
            appendBytesCount(count);
        }

        /**
         * postMulti also calls this directly to add a file's length on the counting pass without
         * writing its bytes. Every call pushes the new running total to the ProgressInfo.
         */
        private void appendBytesCount(long count) {
            mCurrentSize += count;
            ProgressInfo.setProgress(mProgressInfo, mCurrentSize);
        }
    }
}
