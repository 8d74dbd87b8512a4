/*
 * Field-for-field model of an ad response: a return code, a pvid and a list of results. Each
 * result carries numeric settings, URL maps, an extra map and a list of items. Each item holds
 * text, links, media, tags, tracking URL maps and app data. Every class here is public, static
 * where nested, and marked @Keep, so code shrinking keeps the classes and their public field names
 * intact. No class has logic; all fields are public and assigned directly.
 */
package com.qx.wuji.ad.cds.entity;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class WujiAdResponseBean {

    public int retCd;
    public String pvid;
    public List<ResultBean> result;

    @Keep
    public static class ResultBean {

        public String id;
        public int di;
        public String dsp;
        public int category;
        public int type;
        public int template;
        public int vdetailType;
        public boolean repeat;
        public int validPeriod;
        public int preload;
        public int isNative;
        public int mdaType;
        /**
         * Maps each key to a list of URL entries, each with a pos flag; subDc on items has the
         * same shape.
         */
        public Map<String, List<DcUrlBean>> dc;
        /**
         * Values are typed only as Object, so readers must check each value's type before using
         * it.
         */
        public Map<String, Object> ext;
        public List<ItemBean> item;

        @Keep
        public static class DcUrlBean {
            public String url;
            public boolean pos;
        }

        @Keep
        public static class ItemBean {

            public String url;
            public String dlUrl;
            public String title;
            public String desc;
            public int isSupportMotion;
            public int motionDirection;
            public int macrosType;
            public int action;
            public int itemCategory;
            public int likeCnt;
            public int dislikeCnt;
            /**
             * Nested video data held in the separate kept PangolinVideoBean class.
             */
            public PangolinVideoBean pangolinVideo;
            public String dspName;
            public int inviewPercent;
            public int dspInviewPercent;
            public int itemTemplate;
            public String deeplinkUrl;
            public String uiTrackUrl;
            public Map<String, List<DcUrlBean>> subDc;
            public List<ImgsBean> imgs;
            public List<TagsBean> tags;

            public String digest;
            public String downloadMd5;
            public int motionStartTiming;
            public int ttContent;
            public int feedType;
            public int mdaType;

            /**
             * Package, icon and name of an app, referenced by the app field of ItemBean below.
             */
            @Keep
            public static class AppEntity {
                public String pkg;
                public String icon;
                public String name;
            }

            @Keep
            public static class TagsBean {
                public int id;
                public String text;
            }

            @Keep
            public static class ImgsBean {
                public int w;
                public int h;
                public String url;
            }

            /**
             * subTemp and app are declared after the nested classes but are ItemBean fields like
             * those above.
             */
            public int subTemp;
            public AppEntity app;
        }
    }
}
