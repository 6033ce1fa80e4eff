/*
 * Runs an HTTP request on the network pool, buffers the whole body, and hands it to the subclass
 * parser. Loading, progress and end callbacks are posted to the UI thread. execute creates one
 * result holder and posts loading. It then calls request with a listener that fills the holder,
 * and finally posts end, which reads from that same holder. Subclasses supply the URL, the parser
 * and the holder factory, and may override request to use another method. Each step checks the
 * Available given at construction, both before work and again inside every UI runnable.
 */
package com.quavozo.treasure.api;

import com.quavozo.treasure.api.http.HttpApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.http.HttpGetUtil;
import support.vx.util.http.HttpResponseListener;

/**
 * Http接口请求的基类。execute在网络线程里请求getUrl()（默认GET，子类可覆盖request换成其他方式），
 * 读完整个响应后交给子类解析；回调在UI线程执行，按setFlagShow过滤，Available不可用之后的回调全部丢弃。
 */
public abstract class ApiRequestHttpUiCallback<T> {

    /**
     * Chunk size for copying the body; each read of up to this many bytes may post one progress
     * update.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * May be null, which isAvailable treats as always available.
     */
    private final Available mAvailable;

    public ApiRequestHttpUiCallback(Available available) {
        mAvailable = available;
    }

    /**
     * Called on the network thread with the whole body; values of contentLength of 0 or less are
     * treated as unknown by the progress code.
     */
    public abstract ApiResponseHttp<T> parseResponse(byte[] content, long contentLength, int statusCode) throws Exception;

    public abstract HttpApiResponse<ApiResponseHttp<T>> newHttpApiResponse();

    public abstract String getUrl();

    /**
     * 发送请求，默认 GET getUrl()。在网络线程调用；上传进度写入outProgressInfo
     */
    protected void request(HttpResponseListener listener, ProgressInfo outProgressInfo, Available available) {
        // The end callback reads the holder right after request returns, so an override must
        // invoke the listener before returning or onShowEnd sees neither response nor exception.
        HttpGetUtil.get(getUrl(), null, null, listener, available);
    }

    private boolean isAvailable() {
        return mAvailable == null || mAvailable.isAvailable();
    }

    /**
     * 不阻塞调用线程，请求在网络线程池中执行
     */
    public void execute(final UiCallback<T> callback) {
        ThreadPoolFactory.postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                // Returning here means no callback reaches the UI for this call, not even end.
                if (!isAvailable()) {
                    return;
                }
                final HttpApiResponse<ApiResponseHttp<T>> httpApiResponse = newHttpApiResponse();
                final HttpApiResponse.HARespFrom from = httpApiResponse.getFrom();
                // Flags are read from the callback on every execution, so calling setFlagShow
                // between executions changes which hooks fire.
                if ((callback.mFlagShow & UiCallback.FLAG_SHOW_LOADING) != 0) {
                    ThreadPoolFactory.postUiRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because availability may end between
                            // posting and running.
                            if (isAvailable()) {
                                callback.onShowLoading(null, null, from);
                            }
                        }
                    });
                }
                // Passed to request as the out-parameter for upload progress; it is looked at only
                // once, when the response arrives.
                final ProgressInfo uploadProgressInfo = new ProgressInfo();
                request(new HttpResponseListener() {
                    @Override
                    public void onResponse(Map<String, List<String>> headers, int statusCode, InputStream is, long contentLength, Available available) throws Exception {
                        // Upload progress is posted a single time, and only if it has moved past 0
                        // percent.
                        if (uploadProgressInfo.getProgressPercentInt() > 0) {
                            postProgress(callback, uploadProgressInfo, from);
                        }
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        if (is != null) {
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int n;
                            while ((n = is.read(buffer)) != -1) {
                                bos.write(buffer, 0, n);
                                // Download progress needs a known length: with 10000 bytes and
                                // 4096-byte reads the callback might see 4096, 8192, then 10000 of
                                // 10000; with a length of 0 or less nothing is posted. A new
                                // ProgressInfo per chunk keeps each queued runnable from seeing
                                // later values.
                                if (contentLength > 0) {
                                    ProgressInfo progressInfo = new ProgressInfo();
                                    ProgressInfo.setMax(progressInfo, contentLength);
                                    ProgressInfo.setProgress(progressInfo, bos.size());
                                    postProgress(callback, progressInfo, from);
                                }
                            }
                        }
                        // A null stream still reaches the parser, as a zero-length array.
                        httpApiResponse.setResponse(parseResponse(bos.toByteArray(), contentLength, statusCode));
                    }

                    @Override
                    public void onException(Exception e, Available available) {
                        e.printStackTrace();
                        // Stored so onShowEnd receives it; the response field stays null.
                        httpApiResponse.setException(e);
                    }
                }, uploadProgressInfo, new Available() {
                    // Wraps the outer check so the transport can stop once the owner is no longer
                    // available.
                    @Override
                    public boolean isAvailable() {
                        return ApiRequestHttpUiCallback.this.isAvailable();
                    }
                });
                if ((callback.mFlagShow & UiCallback.FLAG_SHOW_END) != 0) {
                    ThreadPoolFactory.postUiRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (isAvailable()) {
                                // Receives whichever of response or exception the listener stored;
                                // both are null if the listener was never called.
                                callback.onShowEnd(httpApiResponse.getResponse(), httpApiResponse.getException(), from);
                            }
                        }
                    });
                }
            }
        });
    }

    private void postProgress(final UiCallback<T> callback, final ProgressInfo progressInfo, final HttpApiResponse.HARespFrom from) {
        // With the progress flag off no runnable is queued at all.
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

    /**
     * 请求回调，全部在UI线程执行。flags: 1 loading, 2 progress, 4 end, 默认7。同一个实例可以多次使用。
     */
    public static class UiCallback<T> {

        public static final int FLAG_SHOW_LOADING = 1;
        public static final int FLAG_SHOW_PROGRESS = 2;
        public static final int FLAG_SHOW_END = 4;

        /**
         * Read directly by the outer class; for example, setFlagShow(FLAG_SHOW_LOADING |
         * FLAG_SHOW_END) gives 5 and suppresses progress.
         */
        private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_PROGRESS | FLAG_SHOW_END;

        public void setFlagShow(int flagShow) {
            mFlagShow = flagShow;
        }

        /**
         * The outer class always passes null for result and exception here; only from carries
         * data.
         */
        protected void onShowLoading(ApiResponseHttp<T> result, Exception e, HttpApiResponse.HARespFrom from) {
        }

        /**
         * Called with null result and exception; only progressInfo and from are filled.
         */
        protected void onShowProgress(ApiResponseHttp<T> result, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom from) {
        }

        protected void onShowEnd(ApiResponseHttp<T> result, Exception e, HttpApiResponse.HARespFrom from) {
        }
    }
}
