package com.qx.wuji.impl.userinfo;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.games.listener.ResultCallback;
import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.UserInfoServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoRequesterTest {

    private static String ask(String appKey) throws Exception {
        final String[] answer = new String[1];
        AppPathManager.getUserInfoProvider().getUserInfo(appKey, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                answer[0] = "success " + result;
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                answer[0] = "failure " + errCode + " " + errMsg;
            }
        });
        WalletHost.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void userInfoIsTheServersDataForTheAppOrAFailure() throws Exception {
        System.setProperty("wuji.server.url", StubServer.start());
        JsonObject user = new JsonObject();
        user.addProperty("openId", "o-7");
        user.addProperty("nickName", "hellokitty");
        UserInfoServer.users.put("key7", user);

        assertEquals("success {\"openId\":\"o-7\",\"nickName\":\"hellokitty\"}", ask("key7"));
        assertEquals("{\"appKey\":\"key7\"}", StubServer.receivedAt("/04300009").get(0).body);
        assertEquals("failure -1 getuserinfo fail", ask("key8"));
    }
}
