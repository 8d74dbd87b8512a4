package com.qx.wuji.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.games.action.cloudstorage.CloudStorageService;
import com.qx.wuji.impl.navigate.NavigateHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {

    @Test
    public void cloudStorageSetGetRemoveAndFriendsAnswerSuccess() {
        final List<String> answers = new ArrayList<>();
        CloudStorageService storage = AppPathManager.getCloudStorageService();
        storage.setUserCloudStorage("{\"KVDataList\":[]}", () -> answers.add("set"));
        storage.getUserCloudStorage("{\"keyList\":[\"score\"]}", () -> answers.add("get"));
        storage.removeUserCloudStorage("{\"keyList\":[\"score\"]}", () -> answers.add("remove"));
        storage.getFriendCloudStorage("{}", data -> answers.add("friends " + data));
        assertEquals("[set, get, remove, friends get return from server]", answers.toString());
    }

    @Test
    public void payConfigNamesThePlatformOfThisHostAndItsDebugMode() {
        assertEquals("WIFI", AppPathManager.getPayConfig().getPayPlatform());
        assertEquals(AppConfig.DEBUG, AppPathManager.getPayConfig().isDebugMode());
    }

    @Test
    public void navigateIsNotHandledByThisHost() {
        assertFalse(NavigateHolder.getInstance().navigate("wujiapp://other/app", null));
    }
}
