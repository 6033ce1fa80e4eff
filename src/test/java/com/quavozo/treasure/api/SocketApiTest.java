/*
 * Checks how socket API calls report back through ApiRequestSocketUiCallback. Recorder logs each
 * UI callback as a string and keeps the response and exception passed to onShowEnd. Its ended flag
 * is what the tests wait on with idleUntil. The cases are a negative server status that arrives as
 * a normal response, a stopped server that ends with a network exception, and a show flag and an
 * availability supplier that filter which callbacks run.
 */
package com.quavozo.treasure.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavozo.treasure.TestSupport;
import com.quavozo.treasure.api.impl.SubwayApi;
import com.quavozo.treasure.api.impl.UserMessagePushApi;
import com.quavozo.treasure.api.impl.entity.UserMessage;
import com.quavozo.treasure.extdata.SubwayData;
import com.quavozo.treasure.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.treasure.soup.api.socket.SocketApiResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;

@RunWith(RobolectricTestRunner.class)
public class SocketApiTest {

    static class Recorder<T> extends ApiRequestSocketUiCallback.UiCallback<T> {
        final List<String> calls = new ArrayList<>();
        ApiResponse<T> response;
        Exception exception;
        boolean ended;

        @Override
        protected void onShowLoading(ApiResponse<T> response, Exception e, SocketApiResponse.SARespFrom from) {
            calls.add("loading");
        }

        @Override
        protected void onShowProgress(ApiResponse<T> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            // Each progress call is logged as its source and whole percentage, joined by a space.
            calls.add(((SocketApiProgressInfo) progressInfo).getFrom() + " " + progressInfo.getProgressPercentInt());
        }

        @Override
        protected void onShowEnd(ApiResponse<T> response, Exception e, SocketApiResponse.SARespFrom from) {
            calls.add("end");
            this.response = response;
            this.exception = e;
            ended = true;
        }
    }

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void negativeStatusReachesOnShowEnd() {
        Recorder<List<UserMessage>> callback = new Recorder<>();
        // A supplier that returns true lets the callbacks through.
        UserMessagePushApi api = new UserMessagePushApi(() -> true);
        // An unknown user id leads the server to answer with status -1, which arrives as a
        // response rather than as an exception.
        api.setUserId("no-such-user");
        api.execute(callback);
        TestSupport.idleUntil(() -> callback.ended);

        assertNull(callback.exception);
        assertEquals(-1, callback.response.getStatusCode());
        assertFalse(callback.response.isOk());
        // A failed status still carries an entity, with its result left null.
        assertNull(callback.response.getEntity().result);
    }

    @Test
    public void serverDownEndsWithNetworkException() {
        // After the server is stopped the request cannot connect; the next test's backend() starts
        // the server again.
        TestSupport.stopBackend();
        Recorder<SubwayData.Subway> callback = new Recorder<>();
        new SubwayApi(() -> true).execute(callback);
        TestSupport.idleUntil(() -> callback.ended);

        assertNull(callback.response);
        assertTrue(ExceptionUtil.isNetworkException(callback.exception));
    }

    @Test
    public void flagsAndAvailableFilterCallbacks() {
        Recorder<SubwayData.Subway> endOnly = new Recorder<>();
        // The assertion below expects flag 4 to leave exactly one recorded callback.
        endOnly.setFlagShow(4);
        Recorder<SubwayData.Subway> dropped = new Recorder<>();
        AtomicInteger asked = new AtomicInteger();
        // This supplier counts its calls and never returns true, so every callback to dropped is
        // suppressed; the count proves the supplier was consulted.
        new SubwayApi(() -> asked.incrementAndGet() < 0).execute(dropped);
        new SubwayApi(() -> true).execute(endOnly);
        // Waiting for asked > 0 as well ensures the dropped request was checked before the test
        // asserts that it recorded nothing.
        TestSupport.idleUntil(() -> endOnly.ended && asked.get() > 0);

        assertEquals(1, endOnly.calls.size());
        assertTrue(dropped.calls.isEmpty());
    }
}
