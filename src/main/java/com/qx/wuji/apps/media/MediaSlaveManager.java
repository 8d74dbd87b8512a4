/*
 * Keeps a process-wide registry of MediaSlave instances and passes mute, pause, back-press and
 * destroy calls on to them, either to all of them or to those with a matching slave id. Lookups
 * match by unique key, or by slave id together with alias or key. Every loop walks the list from
 * newest to oldest, so the most recently registered match wins.
 */
package com.qx.wuji.apps.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class MediaSlaveManager {

    /**
     * Kept in registration order; register uses equals to keep duplicates out.
     */
    private static ArrayList<MediaSlave> slaves = new ArrayList<>();

    public static void setMutedBySlaveId(String slaveId, boolean muted) {
        if (!TextUtils.isEmpty(slaveId)) {
            // Walking backward keeps the remaining indices valid if a callback unregisters the
            // current slave.
            for (int i = slaves.size() - 1; i >= 0; i--) {
                MediaSlave slave = slaves.get(i);
                if (slave != null && TextUtils.equals(slaveId, slave.getSlaveId())) {
                    slave.setMuted(muted);
                }
            }
        }
    }

    public static void setMutedAll(boolean muted) {
        for (int i = slaves.size() - 1; i >= 0; i--) {
            MediaSlave slave = slaves.get(i);
            if (slave != null) {
                slave.setMuted(muted);
            }
        }
    }

    public static void setPausedAll(boolean paused) {
        for (int i = slaves.size() - 1; i >= 0; i--) {
            MediaSlave slave = slaves.get(i);
            if (slave != null) {
                slave.setPaused(paused);
            }
        }
    }

    public static MediaSlave findByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            for (int i = slaves.size() - 1; i >= 0; i--) {
                MediaSlave slave = slaves.get(i);
                if (slave != null && TextUtils.equals(key, slave.getUniqueKey())) {
                    return slave;
                }
            }

        }
        return null;
    }

    /**
     * An empty key always gives null, even when alias is set. A slave matches when slaveId is
     * empty or equals its slave id, and either a non-empty alias equals its alias or key equals
     * its unique key. For example, slaveId null, alias "a" and key "k" match a slave with alias
     * "a" or key "k", whatever its slave id.
     */
    public static MediaSlave findSlave(@Nullable String slaveId, @Nullable String alias,
                                       @NonNull String key) {
        if (!TextUtils.isEmpty(key)) {
            for (int i = slaves.size() - 1; i >= 0; i--) {
                MediaSlave slave = slaves.get(i);
                if (slave != null && (TextUtils.isEmpty(slaveId) || TextUtils.equals(slaveId, slave.getSlaveId()))
                        && ((!TextUtils.isEmpty(alias) && TextUtils.equals(alias, slave.getAlias()) || TextUtils.equals(key, slave.getUniqueKey())))) {
                    return slave;
                }
            }

        }
        return null;
    }

    public static void register(MediaSlave slave) {
        if (slave != null && !slaves.contains(slave)) {
            slaves.add(slave);
        }
    }

    public static void unregister(MediaSlave slave) {
        if (slave != null) {
            slaves.remove(slave);
        }
    }

    public static void clearAll() {
        slaves.clear();
    }

    /**
     * Stops at the first matching slave, newest first, whose onBackPressed returns true; returns
     * false when none handles it or slaveId is empty.
     */
    public static boolean onBackPressedBySlaveId(String slaveId) {
        if (!TextUtils.isEmpty(slaveId)) {
            for (int i = slaves.size() - 1; i >= 0; i--) {
                MediaSlave slave = slaves.get(i);
                if (slave != null && TextUtils.equals(slaveId, slave.getSlaveId())
                        && slave.onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls onDestroy on every match but leaves them registered; removing them is left to
     * unregister or clearAll.
     */
    public static void destroyBySlaveId(String slaveId) {
        if (!TextUtils.isEmpty(slaveId)) {
            for (int i = slaves.size() - 1; i >= 0; i--) {
                MediaSlave slave = slaves.get(i);
                if (slave != null && TextUtils.equals(slaveId, slave.getSlaveId())) {
                    slave.onDestroy();
                }
            }
        }
    }

}
