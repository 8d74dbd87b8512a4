package com.qx.wuji.impl;

import static org.junit.Assert.assertEquals;

import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.games.action.cloudstorage.CloudStorageService;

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
}
