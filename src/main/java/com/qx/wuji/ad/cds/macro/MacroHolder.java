/*
 * Groups three MacroProvider implementations that fill URL placeholders from ActionInfo, SizeInfo
 * and VideoInfo. Each provider exposes a fixed key list through getKeys and maps each key to one
 * getter in resolve; getValue only forwards to resolve. MacroUtils.replaceMacros walks that list
 * and substitutes each non-null value. A key that resolve returns null for leaves its placeholder
 * in the URL.
 */
package com.qx.wuji.ad.cds.macro;

import java.util.ArrayList;
import java.util.List;

public class MacroHolder {

    public static class ActionMacroProvider implements MacroProvider<ActionInfo> {

        /**
         * Shared static list built with an anonymous ArrayList initializer; getKeys returns this
         * same mutable list, so a change by any caller is seen by every instance.
         */
        private static List<String> keys = new ArrayList<String>() {
            {
                add("__ACTION_ID__");
                add("__CLICK_ID__");
            }
        };

        @Override
        public String getValue(String key, ActionInfo o) {
            return resolve(key, o);
        }

        @Override
        public List<String> getKeys() {
            return keys;
        }

        /**
         * A switch on a null key throws NullPointerException, and a null info throws once a case
         * matches; a key outside the list returns null.
         */
        public String resolve(String key, ActionInfo info) {
            String result = null;
            switch (key) {
                case "__ACTION_ID__":
                    // Example: actionId 7 gives "7".
                    result = info.getActionId();
                    break;
                case "__CLICK_ID__":
                    // clickId is returned as stored, so an unset clickId gives null and its
                    // placeholder is left untouched.
                    result = info.getClickId();
                    break;
            }
            return result;
        }

    }

    public static class SizeMacroProvider implements MacroProvider<SizeInfo> {

        /**
         * Eight keys, each with a matching case in resolve below and one SizeInfo getter.
         */
        private static List<String> keys = new ArrayList<String>() {
            {
                add("__REQ_WIDTH__");
                add("__REQ_HEIGHT__");
                add("__WIDTH__");
                add("__HEIGHT__");
                add("__DOWN_X__");
                add("__DOWN_Y__");
                add("__UP_X__");
                add("__UP_Y__");
            }
        };

        @Override
        public String getValue(String key, SizeInfo o) {
            return resolve(key, o);
        }

        @Override
        public List<String> getKeys() {
            return keys;
        }

        /**
         * Every SizeInfo getter returns String.valueOf of an int, so a listed key never yields
         * null; unset fields come out as "0".
         */
        public String resolve(String key, SizeInfo info) {
            String result = null;
            switch (key) {
                case "__REQ_WIDTH__":
                    result = info.getReqWidth();
                    break;
                case "__REQ_HEIGHT__":
                    result = info.getReqHeight();
                    break;
                case "__WIDTH__":
                    result = info.getWidth();
                    break;
                case "__HEIGHT__":
                    result = info.getHeight();
                    break;
                case "__DOWN_X__":
                    // Example: downX 120 replaces __DOWN_X__ with "120".
                    result = info.getDownX();
                    break;
                case "__DOWN_Y__":
                    result = info.getDownY();
                    break;
                case "__UP_X__":
                    result = info.getUpX();
                    break;
                case "__UP_Y__":
                    result = info.getUpY();
                    break;
            }
            return result;
        }

    }

    public static class VideoMacroProvider implements MacroProvider<VideoInfo> {

        /**
         * Nine keys, one for each VideoInfo getter used in resolve.
         */
        private static List<String> keys = new ArrayList<String>() {
            {
                add("__VIDEO_TIME__");
                add("__BEGIN_TIME__");
                add("__END_TIME__");
                add("__PLAY_FIRST_FRAME__");
                add("__PLAY_LAST_FRAME__");
                add("__SCENE__");
                add("__TYPE__");
                add("__BEHAVIOR__");
                add("__STATUS__");
            }
        };

        @Override
        public String getValue(String key, VideoInfo o) {
            return resolve(key, o);
        }

        @Override
        public List<String> getKeys() {
            return keys;
        }

        /**
         * All VideoInfo getters return numeric text, so every listed key produces a value and is
         * always substituted.
         */
        public String resolve(String key, VideoInfo info) {
            String result = null;
            switch (key) {
                case "__VIDEO_TIME__":
                    result = info.getVideoTime();
                    break;
                case "__BEGIN_TIME__":
                    result = info.getBeginTime();
                    break;
                case "__END_TIME__":
                    result = info.getEndTime();
                    break;
                case "__PLAY_FIRST_FRAME__":
                    // Booleans arrive as "1" or "0"; for example, playFirstFrame true gives "1".
                    result = info.getPlayFirstFrame();
                    break;
                case "__PLAY_LAST_FRAME__":
                    result = info.getPlayLastFrame();
                    break;
                case "__SCENE__":
                    result = info.getScene();
                    break;
                case "__TYPE__":
                    result = info.getType();
                    break;
                case "__BEHAVIOR__":
                    result = info.getBehavior();
                    break;
                case "__STATUS__":
                    result = info.getStatus();
                    break;
            }
            return result;
        }

    }

}
