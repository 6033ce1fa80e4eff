/*
 * Sends one framed request over a new TCP connection and reads one framed reply. A frame is the
 * flag bytes, then four ints (version, command, status, length), then a JSON body. request builds
 * the JSON from buildContent plus the common fields added by MainData, and writes it in chunks. It
 * then reads the reply in chunks and passes the raw frame to MainData's interceptor. Finally it
 * fills an ApiResponse from the reply header and the subclass-parsed entity. Loading, progress and
 * end go to the UI thread under the callback's flags and the availability check. The socket is
 * closed on every path, and end is posted on success and failure alike.
 */
package com.quavozo.treasure.api;

import com.google.gson.Gson;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.soup.api.socket.Constants;
import com.quavozo.treasure.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.thread.ThreadPoolFactory;

/**
 * Socket接口请求的基类。execute在网络线程里发送一帧（buildContent()加上公共的"extra"），读回一帧，
 * 交给MainData.interceptSocketApiResponse拦截后再由子类解析；回调在UI线程执行，按setFlagShow过滤，
 * Available不可用之后的回调全部丢弃。
 */
public abstract class ApiRequestSocketUiCallback<T> {

    /**
     * Chunk size for both writing the request and reading the reply; each chunk posts one progress
     * update.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Written into the request header; the ApiResponse instead records the command read back from
     * the reply.
     */
    private final int mCommand;
    private final Available mAvailable;

    public ApiRequestSocketUiCallback(int command, Available available) {
        mCommand = command;
        mAvailable = available;
    }

    public abstract ApiResponse<T> newApiResponse();

    public abstract ApiResponse.Entity<T> parseResponse(String content) throws Exception;

    public abstract SocketApiResponse<ApiResponse<T>> newSocketApiResponse();

    protected abstract Map<String, Object> buildContent();

    /**
     * 不阻塞调用线程，请求在网络线程池中执行
     */
    public void execute(final UiCallback<T> callback) {
        ThreadPoolFactory.postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                request(callback);
            }
        });
    }

    /**
     * A null Available counts as always available.
     */
    private boolean isAvailable() {
        return mAvailable == null || mAvailable.isAvailable();
    }

    private void request(final UiCallback<T> callback) {
        // Returning here skips every callback, end included.
        if (!isAvailable()) {
            return;
        }
        final SocketApiResponse<ApiResponse<T>> socketApiResponse = newSocketApiResponse();
        postLoading(callback, socketApiResponse.getFrom());

        // Supplies the address, the port, the common request fields, and the intercept and
        // exception hooks used below.
        MainData data = (MainData) MainData.getInstance();
        Socket socket = null;
        try {
            Map<String, Object> content = buildContent();
            // Must run before serialization so the common fields land in the JSON. It changes the
            // map buildContent returned, so buildContent should hand back a new mutable map each
            // time.
            data.appendCommonApiRequestContent(content);
            final String requestJson = new Gson().toJson(content);
            Logx.d(">>>>[" + mCommand + "]>>>>" + requestJson);
            byte[] requestContent = requestJson.getBytes(Constants.SOCKET_CHARSET);

            // One connection per request; it is closed in finally whatever happens after this
            // point.
            socket = new Socket();
            socket.connect(new InetSocketAddress(data.getDefaultSocketApiAddress(), data.getDefaultSocketApiPort()),
                    Constants.SOCKET_CONNECT_TIMEOUT);
            // A read that blocks longer than the read timeout throws, which lands in the catch
            // block.
            socket.setSoTimeout(Constants.SOCKET_READ_TIMEOUT);

            // 发送请求
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            // Header order: flag bytes, version, command, a 0 in the slot the reply uses for
            // statusCode, then the body length in bytes, not characters; DataOutputStream writes
            // ints big-endian.
            os.write(Constants.SOCKET_FLAG);
            os.writeInt(Constants.SOCKET_VERSION);
            os.writeInt(mCommand);
            os.writeInt(0);
            os.writeInt(requestContent.length);
            int written = 0;
            // The do-while runs at least once, so an empty body still posts one 0-of-0 update. A
            // 2500-byte body goes out as 1024, 1024 and 452 bytes, posting 1024, 2048 and 2500 of
            // 2500.
            do {
                int n = Math.min(BUFFER_SIZE, requestContent.length - written);
                os.write(requestContent, written, n);
                written += n;
                postProgress(callback, new SocketApiProgressInfo(SocketApiProgressInfo.ProgressFrom.REQUEST,
                        requestContent.length, written), socketApiResponse.getFrom());
            } while (written < requestContent.length);
            // Flushed so the whole frame reaches the server before this thread blocks waiting for
            // the reply.
            os.flush();

            // 读取响应
            DataInputStream is = new DataInputStream(socket.getInputStream());
            byte[] flag = new byte[Constants.SOCKET_FLAG.length];
            // readFully blocks until every flag byte arrives, or throws EOFException if the stream
            // ends first.
            is.readFully(flag);
            int version = is.readInt();
            int command = is.readInt();
            int statusCode = is.readInt();
            int contentLength = is.readInt();
            // A negative length would make the array allocation fail, so it is rejected first as
            // an IOException.
            if (contentLength < 0) {
                throw new IOException("contentLength " + contentLength);
            }
            byte[] responseContent = new byte[contentLength];
            int read = 0;
            do {
                // read may return fewer bytes than asked, so the loop adds them up until
                // contentLength is reached; -1 means the peer closed early. For length 0 the
                // single read asks for 0 bytes, gets 0, and the loop ends after one 0-of-0 update.
                int n = is.read(responseContent, read, Math.min(BUFFER_SIZE, contentLength - read));
                if (n < 0) {
                    throw new EOFException();
                }
                read += n;
                postProgress(callback, new SocketApiProgressInfo(SocketApiProgressInfo.ProgressFrom.RESPONSE,
                        contentLength, read), socketApiResponse.getFrom());
            } while (read < contentLength);

            // Runs before decoding; if it throws, parsing is skipped and control goes to the catch
            // block.
            data.interceptSocketApiResponse(responseContent, flag, version, command, statusCode, contentLength);

            String responseJson = new String(responseContent, Constants.SOCKET_CHARSET);
            Logx.d("<<<<[" + command + "," + statusCode + "]<<<<" + responseJson);
            // Header fields come from the reply, the entity from the subclass parser; setResponse
            // is the last step, so a parse failure leaves no response on the holder.
            ApiResponse<T> response = newApiResponse();
            response.setFlag(flag);
            response.setVersion(version);
            response.setCommand(command);
            response.setStatusCode(statusCode);
            response.setContentLength(contentLength);
            response.setEntity(parseResponse(responseJson));
            socketApiResponse.setResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            socketApiResponse.setException(e);
            data.notifySocketApiRequestException(e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // Reached on success and failure alike, so with the end flag set every request that
        // started ends in onShowEnd if still available.
        postEnd(callback, socketApiResponse);
    }

    private void postLoading(final UiCallback<T> callback, final SocketApiResponse.SARespFrom from) {
        if ((callback.mFlagShow & UiCallback.FLAG_SHOW_LOADING) == 0) {
            return;
        }
        ThreadPoolFactory.postUiRunnable(new Runnable() {
            @Override
            public void run() {
                if (isAvailable()) {
                    callback.onShowLoading(null, null, from);
                }
            }
        });
    }

    private void postProgress(final UiCallback<T> callback, final ProgressInfo progressInfo, final SocketApiResponse.SARespFrom from) {
        if ((callback.mFlagShow & UiCallback.FLAG_SHOW_PROGRESS) == 0) {
            return;
        }
        ThreadPoolFactory.postUiRunnable(new Runnable() {
            @Override
            public void run() {
                if (isAvailable()) {
                    callback.onShowProgress(null, progressInfo, null, from);
                }
            }
        });
    }

    private void postEnd(final UiCallback<T> callback, final SocketApiResponse<ApiResponse<T>> socketApiResponse) {
        if ((callback.mFlagShow & UiCallback.FLAG_SHOW_END) == 0) {
            return;
        }
        ThreadPoolFactory.postUiRunnable(new Runnable() {
            @Override
            public void run() {
                if (isAvailable()) {
                    // After request finishes exactly one of response and exception is non-null,
                    // because setResponse is the last statement in the try block.
                    callback.onShowEnd(socketApiResponse.getResponse(), socketApiResponse.getException(), socketApiResponse.getFrom());
                }
            }
        });
    }

    /**
     * 请求回调，全部在UI线程执行。flags: 1 loading, 2 progress, 4 end, 默认7。同一个实例可以多次使用。
     */
    public static class UiCallback<T> {

        public static final int FLAG_SHOW_LOADING = 1;
        public static final int FLAG_SHOW_PROGRESS = 2;
        public static final int FLAG_SHOW_END = 4;

        /**
         * Bitmask read directly by the outer class; setFlagShow(FLAG_SHOW_END) gives 4 and leaves
         * only onShowEnd.
         */
        private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_PROGRESS | FLAG_SHOW_END;

        public void setFlagShow(int flagShow) {
            mFlagShow = flagShow;
        }

        /**
         * Always called with null response and exception; only from carries data.
         */
        protected void onShowLoading(ApiResponse<T> response, Exception e, SocketApiResponse.SARespFrom from) {
        }

        protected void onShowProgress(ApiResponse<T> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
        }

        protected void onShowEnd(ApiResponse<T> response, Exception e, SocketApiResponse.SARespFrom from) {
        }
    }
}
