package com.qx.wuji.apps.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qx.wuji.apps.setting.oauth.OAuthInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HostContainerTest {

    @Test
    public void hostFactoryClientMakesRequestsThroughTheOAuthInterceptor() throws Exception {
        String base = StubServer.start();
        OkHttpClient client = new HostContainer().getHostFactory().createHttpClient();
        assertTrue(client.interceptors().get(0) instanceof OAuthInterceptor);
        try (Response response = client.newCall(new Request.Builder().url(base + "/image/4x4/ff0000.png").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("image/png", response.header("Content-Type"));
        }
    }
}
