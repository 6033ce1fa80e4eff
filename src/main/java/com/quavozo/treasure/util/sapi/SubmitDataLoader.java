/*
 * Sends one request whose command number and parameter map come from the caller, and passes the
 * reply to an OnLoaderListener. SubmitDataApi carries the request: it returns the map as its
 * content and parses the reply into an entity whose result stays a JsonElement. The loader is both
 * the request's Available and its UI callback, so the activity's state decides whether the reply
 * is still wanted. Set the listener with onLoadEndLister before execute, because onShowEnd reads
 * mListener when the reply arrives.
 */
package com.quavozo.treasure.util.sapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.quavozo.treasure.MainData;
import com.quavozo.treasure.api.ApiRequestSocketUiCallback;
import com.quavozo.treasure.api.ApiResponse;
import com.quavozo.treasure.api.impl.entity.User;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.lang.Available;

/**
 * 通用数据提交：把调用者拼好的参数按给定的命令发出，应答原样交给监听者。
 * The reply's result is kept as raw JSON, so {@code getEntity().result.toString()} is JSON text
 * that DataLoaderGoBackUtil turns into an entity. Progress is left to the caller's own
 * LoadingLayout; the listener is called once the request ends, also on failure (then the response
 * may be null or not ok).
 */
public class SubmitDataLoader extends ApiRequestSocketUiCallback.UiCallback<JsonElement> implements Available {

    private WeakReference<SupportActivity> mActivityRef;
    private Map<String, Object> mParams;
    private int mCommand;
    private OnLoaderListener mListener;

    /**
     * With appendUserId the logged-in user's id is put into the params as "userId".
     */
    public SubmitDataLoader(SupportActivity activity, Map<String, Object> params, int command, boolean appendUserId) {
        setFlagShow(FLAG_SHOW_END);
        mActivityRef = new WeakReference<SupportActivity>(activity);
        mParams = params;
        mCommand = command;
        if (appendUserId) {
            // The caller's own map receives the entry, so anyone else holding that map sees it
            // too. With no logged-in user, nothing is added.
            appendUserId(params);
        }
    }

    static void appendUserId(Map<String, Object> params) {
        User user = ((MainData) MainData.getInstance()).getUserData().getLoginUser(false);
        if (user != null) {
            params.put("userId", user.userId);
        }
    }

    public void onLoadEndLister(OnLoaderListener listener) {
        mListener = listener;
    }

    public void execute() {
        // A new SubmitDataApi is made on each call, with this loader as its Available and
        // callback, so calling execute twice sends the request twice.
        new SubmitDataApi(mCommand, mParams, this).execute(this);
    }

    @Override
    public boolean isAvailable() {
        SupportActivity activity = mActivityRef.get();
        // False once the activity has been collected or reports itself unavailable.
        return activity != null && activity.isAvailable();
    }

    @Override
    protected void onShowEnd(ApiResponse<JsonElement> response, Exception exception, SocketApiResponse.SARespFrom from) {
        if (exception != null) {
            // The exception is only printed; the listener receives the response alone and must
            // judge success from it.
            exception.printStackTrace();
        }
        if (mListener != null) {
            mListener.onShowEnd(response);
        }
    }

    public interface OnLoaderListener {
        void onShowEnd(ApiResponse result);
    }

    /**
     * The request itself: the command and the params as given, the result left as raw JSON.
     */
    static class SubmitDataApi extends ApiRequestSocketUiCallback<JsonElement> {

        private Map<String, Object> mParams;

        SubmitDataApi(int command, Map<String, Object> params, Available available) {
            super(command, available);
            mParams = params;
        }

        @Override
        protected Map<String, Object> buildContent() {
            // The map is returned as given, including any userId the loader added.
            return mParams;
        }

        @Override
        public SocketApiResponse<ApiResponse<JsonElement>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<JsonElement>>();
        }

        @Override
        public ApiResponse<JsonElement> newApiResponse() {
            return new ApiResponse<JsonElement>();
        }

        @Override
        public ApiResponse.Entity<JsonElement> parseResponse(String content) throws Exception {
            Gson gson = new Gson();
            // The whole reply text is read as an Entity with a JsonElement result, so any JSON
            // shape in result is accepted. Malformed text makes fromJson throw out of
            // parseResponse.
            Type type = new TypeToken<ApiResponse.Entity<JsonElement>>() {
            }.getType();
            return gson.fromJson(content, type);
        }
    }
}
