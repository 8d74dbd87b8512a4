/*
 * Checks that requests built by a CachedHttpManager reach a local stub server and report their
 * lifecycle through the manager's request callback. setUp starts the stub server and subclasses
 * the manager so every callback notification appends a string to the shared events list, which
 * each test compares in order. Each test first counts the requests the stub has already recorded
 * at /pms, so it can index its own requests and ignore earlier traffic on the same stub.
 */
package com.qx.wuji.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.qx.wuji.http.CachedHttpManager;
import com.qx.wuji.http.HttpManager;
import com.qx.wuji.http.statistics.RequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.PmsServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestCallTest {
    /**
     * Filled in call order by the callback below; JUnit makes a new instance per test, so each
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private HttpManager engine;
    private String url;

    @Before
    public void setUp() throws IOException {
        url = StubServer.start() + "/pms";
        // The anonymous subclass only replaces getRequestCallback, so every request the manager
        // builds reports start, error and end into events.
        engine = new CachedHttpManager(RuntimeEnvironment.getApplication()) {
            @Override
            public RequestCallback<Request> getRequestCallback() {
                return new RequestCallback<Request>() {
                    public void onStart(Request request, long time) {
                        events.add("start " + request.method());
                    }

                    public void onError(Request request, Exception e) {
                        // There is no space after "error", but the wifi refusal message starts
                        // with one, so the recorded entry reads "error only allow wifi connected".
                        events.add("error" + e.getMessage());
                    }

                    public void onEnd(Request request, long time) {
                        events.add("end");
                    }
                };
            }
        };
    }

    @Test
    public void getAndPostReachTheServerAndReportStartAndEnd() throws IOException {
        // The POST below sends type 7 and expects {"maxAge":60} back, so the answer held for 7
        // shapes that response body.
        PmsServer.hold(7).maxAge = 60L;
        // The GET is recorded at index before and the POST at before + 1.
        int before = StubServer.receivedAt("/pms").size();
        try (Response get = engine.createRequestBuilder().url(url).build().execute();
             Response post = engine.createDownloader().url(url).setContent("{\"type\":7}").build().execute()) {
            // A GET without a PMS body gets 404 from the stub, but it still counts as a completed
            // call with start and end.
            assertEquals(404, get.code());
            assertEquals("{\"maxAge\":60}", post.body().string());
        }
        List<StubServer.Request> received = StubServer.receivedAt("/pms");
        assertEquals("GET", received.get(before).method);
        assertEquals("{\"type\":7}", received.get(before + 1).body);
        // The resources execute in declaration order, so the GET finishes with "end" before the
        // POST reports "start POST".
        assertEquals(Arrays.asList("start GET", "end", "start POST", "end"), events);
    }

    @Test
    public void wifiOnlyIsRefusedOffWifi() {
        GetRequest.GetBuilder builder = engine.createRequestBuilder().url(url);
        // The test expects Robolectric's default network state not to count as wifi, so the
        // request is refused.
        builder.wifiOnly = true;
        int before = StubServer.receivedAt("/pms").size();
        try {
            builder.build().execute();
            fail();
        } catch (IOException e) {
            assertEquals(" only allow wifi connected", e.getMessage());
        }
        // The refusal happens before sending, so the stub's count for /pms does not change.
        assertEquals(before, StubServer.receivedAt("/pms").size());
        // The refused call reports no start, yet it still reports end after the error.
        assertEquals(Arrays.asList("error only allow wifi connected", "end"), events);
    }
}
