/*
 * Tests the network core's JSON parsing, cache-file loading and topic event bus against a small
 * response bean. Answer implements SPINetResponse and counts as successful only when resultCode is
 * "0". loadCache writes text to a temporary file and enqueues a CacheNetCall on it. It then runs
 * the main looper until the callback has added either the parsed Answer or an ErrorInfo to the
 * result list. The two bus tests use distinct topics on the shared NetEventBus singleton.
 */
package com.velvilor.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.async.CacheNetCall;
import com.velvilor.core.net.async.JsonCallback;
import com.velvilor.core.net.event.NetEventBus;
import com.velvilor.core.net.event.NetListener;
import com.velvilor.wallet.WalletHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreNetTest {

    /** A server answer as the wallet's beans carry it. */
    public static class Answer implements SPINetResponse {
        public String resultCode;
        public String resultMessage;

        @Override
        public boolean isSuccessful() {
            // Null or any code other than "0" is a failure, since the literal's equals handles
            // null.
            return "0".equals(resultCode);
        }

        @Override
        public String getErrorCode() {
            return resultCode;
        }

        @Override
        public String getErrorMessage() {
            return resultMessage;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void genericCallbackParsesIntoItsTypeAndRejectsBadJson() throws IOException {
        // An anonymous subclass with Answer as its type argument; the test expects parse to
        // produce Answer instances from it.
        GenericNetCallback<Answer> callback = new GenericNetCallback<Answer>() {
            @Override
            public void onSuccess(Answer response, Object tag) {
            }
        };
        Answer answer = callback.parse("{\"resultCode\":\"0\",\"resultMessage\":\"ok\"}");
        assertEquals("ok", answer.getErrorMessage());
        // Text that is not JSON must surface as IOException; if parse returns normally, fail()
        // ends the test.
        try {
            callback.parse("not json");
            fail();
        } catch (IOException expected) {
        }
    }

    private List<Object> loadCache(String text) throws Exception {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        List<Object> results = new ArrayList<>();
        // The result arrives through the callback rather than as a return value, hence the wait
        // below.
        new CacheNetCall(file.getPath(), "tag").enqueue(new JsonCallback<Answer>() {
            @Override
            public void onSuccess(Answer response, Object tag) {
                results.add(response);
            }

            @Override
            public void onError(ErrorInfo error, Object tag) {
                results.add(error);
            }
        });
        // WalletHost.await tries at most 1000 times with 20 ms sleeps, about 20 s, idling the main
        // looper each time. It returns without failing, so the cast and get in the caller are what
        // fail if nothing arrived.
        WalletHost.await(() -> !results.isEmpty());
        return results;
    }

    @Test
    public void cacheReportsSuccessOnlyForASuccessfulAnswer() throws Exception {
        List<Object> ok = loadCache("{\"resultCode\":\"0\"}");
        assertEquals("0", ((Answer) ok.get(0)).getErrorCode());

        // resultCode "1" fails isSuccessful, so the cache must report an ErrorInfo with code
        // "9999" and the raw file text as its message.
        List<Object> failed = loadCache("{\"resultCode\":\"1\"}");
        ErrorInfo error = (ErrorInfo) failed.get(0);
        assertEquals("9999", error.getCode());
        assertEquals("{\"resultCode\":\"1\"}", error.getMessage());
    }

    @Test
    public void eventBusDeliversToTheTopicsListenersOnly() {
        List<Object> seen = new ArrayList<>();
        NetListener listener = new NetListener() {
            @Override
            public void onData(Object object, String topic) {
                seen.add(object);
            }

            @Override
            public void onError(ErrorInfo errorInfo, String topic) {
                seen.add(errorInfo);
            }
        };
        // The listener is registered for "balance" only.
        NetEventBus.getInstance().register(listener, "balance");
        // Data on "cards" must not reach it; the data and error on "balance" that follow must, in
        // that order.
        NetEventBus.getInstance().dispatchData("other", "cards");
        NetEventBus.getInstance().dispatchData("42", "balance");
        ErrorInfo error = new ErrorInfo("1", "down");
        NetEventBus.getInstance().dispatchError(error, "balance");
        assertEquals(2, seen.size());
        assertEquals("42", seen.get(0));
        // Identity, not equality: the bus hands over the dispatched ErrorInfo object itself.
        assertSame(error, seen.get(1));
    }

    @Test
    public void listenerThatUnregistersOnDataLeavesTheOthersTheirDispatch() {
        final List<String> seen = new ArrayList<>();
        // Unregisters itself from inside onData, while the bus is still dispatching to the topic.
        NetListener once = new NetListener() {
            @Override
            public void onData(Object object, String topic) {
                seen.add("once");
                NetEventBus.getInstance().unregister(this);
            }

            @Override
            public void onError(ErrorInfo errorInfo, String topic) {
            }
        };
        NetListener stays = new NetListener() {
            @Override
            public void onData(Object object, String topic) {
                seen.add("stays");
            }

            @Override
            public void onError(ErrorInfo errorInfo, String topic) {
            }
        };
        NetEventBus.getInstance().register(once, "withdraw");
        NetEventBus.getInstance().register(stays, "withdraw");
        // The first dispatch reaches both listeners and the second reaches only stays, giving
        // three entries. Removing once mid-dispatch must not skip stays or throw.
        NetEventBus.getInstance().dispatchData("done", "withdraw");
        NetEventBus.getInstance().dispatchData("again", "withdraw");
        assertEquals(3, seen.size());
        assertEquals("stays", seen.get(2));
    }
}
