/*
 * Collects page descriptors as JSON: instance hash, a page name, the activity title when
 * non-empty, and business extras taken from the launching intent. Support and platform fragments
 * are named "Activity|Fragment" and read extras from their activity's intent. Activities use their
 * simple class name and also record the referring page from the intent.
 */
package com.velvilor.a.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velvilor.view.pager.PageTitles;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//页面信息工具类

public class PageInfoUtils {
    /**
     * 构建Fragment页面信息
     */
    @NonNull
    public static JSONObject buildPageInfo(final Object page) {
        JSONObject jsonObject = new JSONObject();
        Activity activity = null;
        String title = null;
        try {
            // Other objects get no extras or title, only the hash and a name whose activity part
            // is null, for example "null|Foo".
            if (page instanceof Fragment) {
                jsonObject.put("track_page_biz_extras", buildFragmentExtras((Fragment) page));
                activity = ((Fragment)page).getActivity();
            } else if (page instanceof android.app.Fragment) {
                jsonObject.put("track_page_biz_extras", buildNativeFragmentExtras((android.app.Fragment)page));
                activity = ((android.app.Fragment)page).getActivity();
            }
            // hashCode serves as a per-instance id for the page, which EventReporter stores as
            // pageSession.
            jsonObject.put("track_page_instance_hashcode", page.hashCode());
            jsonObject.put("track_screen_name",getPageName(page));
            if(activity!=null){
                title= PageTitles.getTitle(activity);
                if(!TextUtils.isEmpty(title)){
                    jsonObject.put("track_title", title);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 构建Activity页面信息
     */
    @NonNull
    public static JSONObject buildActivityPageInfo(final Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("track_page_instance_hashcode", activity.hashCode());

            String title = PageTitles.getTitle(activity);
            if (!TextUtils.isEmpty(title)) {
                jsonObject.put("track_title", title);
            }

            // Activities use the bare simple class name with no "|" part, for example
            // "MainActivity".
            jsonObject.put("track_screen_name",activity.getClass().getSimpleName());
            // In org.json, put with a null value removes the key, so a missing reference extra or
            // null biz extras leave those keys out.
            jsonObject.put("track_page_reference",activity.getIntent().getStringExtra("track_page_reference"));
            jsonObject.put("track_page_biz_extras", buildActivityExtras(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    // 页面名称格式为 "所属Activity名|页面类名"
    public static String getPageName(final Object page) {
        // A null page gives null; for example, HomeFragment attached to MainActivity gives
        // "MainActivity|HomeFragment".
        if (page != null) {
            String appName = null;
            String screenName = page.getClass().getSimpleName();

            if(page instanceof Fragment){
                // Reads the fragment's activity class, so the fragment must be attached to an
                // activity when this runs.
                appName = ((Fragment)page).getActivity().getClass().getSimpleName();
            }else if(page instanceof android.app.Fragment){
                appName = ((android.app.Fragment)page).getActivity().getClass().getSimpleName();
            }
            return String.format(Locale.CHINA, "%s|%s", appName, screenName);
        }
        return null;
    }

    private static JSONObject buildFragmentExtras(@NonNull Fragment fragment) {
        return buildBizExtras(getPageName(fragment),fragment.getActivity().getIntent());
    }

    private static JSONObject buildNativeFragmentExtras(@NonNull android.app.Fragment fragment) {
        return buildBizExtras(getPageName(fragment),fragment.getActivity().getIntent());
    }

    private static JSONObject buildActivityExtras(@NonNull Activity activity) {
        return buildBizExtras(activity.getClass().getSimpleName(),activity.getIntent());
    }

    /**
     * 读取配置中附加的业务数据
     * @param name 页面名称
     * @param intent Intent对象
     */
    @Nullable
    private static JSONObject buildBizExtras(@NonNull String name, @NonNull Intent intent) {
        // Looks up extras under track_page_custom_biz_prop, then a nested bundle keyed by the page
        // name built above, and copies each entry as a string; any missing level returns null.
        if (!TextUtils.isEmpty(name)) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Bundle bizBundle = bundle.getBundle("track_page_custom_biz_prop");
                    if (bizBundle != null) {
                        Bundle custom = bizBundle.getBundle(name);
                        if (custom != null) {
                            JSONObject js = new JSONObject();
                            for (String key : custom.keySet()) {
                                try {
                                    // Bundle.getString gives null for non-string values, and put
                                    // with null drops the key, so only string entries survive.
                                    js.put(key, custom.getString(key));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // An empty nested bundle yields an empty object, not null.
                            return js;
                        }
                    }
                }
            }
        }
        return null;
    }


}
