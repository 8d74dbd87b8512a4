/*
 * Registers two recording media slaves with the static MediaSlaveManager. It checks which slaves
 * receive calls sent to all of them and to one slave id, that lookup by key returns the registered
 * instance, and that clearAll empties the registry.
 */
package com.qx.wuji.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MediaSlaveManagerTest {

    /** A media component that notes what it was told. */
    static class Player implements MediaSlave {
        final String slaveId;
        final String key;
        /**
         * Each call appends a word, so the string records the calls in order and shows any
         * duplicates.
         */
        String state = "";

        Player(String slaveId, String key) {
            this.slaveId = slaveId;
            this.key = key;
        }

        @Override public String getUniqueKey() { return key; }
        @Override public String getAlias() { return null; }
        @Override public Object getPayload() { return null; }
        @Override public void setMuted(boolean muted) { state += muted ? "muted " : "unmuted "; }
        @Override public void setPaused(boolean paused) { state += paused ? "paused " : "playing "; }
        @Override public String getSlaveId() { return slaveId; }
        @Override public boolean onBackPressed() { state += "back "; return true; }
        @Override public void onDestroy() { state += "destroyed "; }
    }

    @Test
    public void slavesGetMutePauseBackAndDestroy() {
        Player video = new Player("page1", "video");
        Player audio = new Player("page2", "audio");
        MediaSlaveManager.register(video);
        MediaSlaveManager.register(audio);
        // Registering video a second time does not repeat calls to it: its state below holds each
        // word once.
        MediaSlaveManager.register(video);

        MediaSlaveManager.setMutedAll(true);
        MediaSlaveManager.setPausedAll(true);
        // Only the slave with id page2, audio, is unmuted.
        MediaSlaveManager.setMutedBySlaveId("page2", false);
        // The back press reaches video, whose onBackPressed returns true, and the manager passes
        // that result back.
        assertTrue(MediaSlaveManager.onBackPressedBySlaveId("page1"));
        MediaSlaveManager.destroyBySlaveId("page1");
        assertEquals("muted paused back destroyed ", video.state);
        assertEquals("muted paused unmuted ", audio.state);
        assertSame(audio, MediaSlaveManager.findByKey("audio"));

        MediaSlaveManager.clearAll();
        // The manager is static, and after clearAll no slave has id page2, so the back press
        // returns false.
        assertFalse(MediaSlaveManager.onBackPressedBySlaveId("page2"));
    }
}
