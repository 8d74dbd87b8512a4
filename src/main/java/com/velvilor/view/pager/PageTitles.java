package com.velvilor.view.pager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page and view facts for auto-tracking: the page a view belongs to, its id, path, text and
 * position. The tag keys are the ones AutoTrackHelper reads: 2147482646 fragment name,
 * 2147482644 page instance.
 */
public class PageTitles {

    /** Tags the fragment's view tree with the fragment's name and instance. */
    public static void setFragmentTags(String fragmentName, int fragmentHash, ViewGroup root) {
        root.setTag(2147482646, fragmentName);
        root.setTag(2147482644, fragmentHash);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFragmentTags(fragmentName, fragmentHash, (ViewGroup) child);
            } else {
                child.setTag(2147482646, fragmentName);
                child.setTag(2147482644, fragmentHash);
            }
        }
    }

    public static Activity getActivityFromView(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String getActivityTitle(Activity activity) {
        CharSequence title = activity.getTitle();
        return title == null ? null : title.toString();
    }

    public static String getTitle(Activity activity) {
        return getActivityTitle(activity);
    }

    /** "Activity|Fragment" for a view in a fragment, as PageInfoUtils names pages, else the activity's name. */
    public static String getScreenName(Activity activity, View view) {
        String activityName = activity == null ? null : activity.getClass().getSimpleName();
        Object fragmentName = view.getTag(2147482646);
        return fragmentName == null ? activityName : activityName + "|" + fragmentName;
    }

    /** The view's resource entry name, or null when it has none. */
    public static String getViewId(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The class and child index of each view from the root down, as "FrameLayout[0]/Button[1]". */
    public static String getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            path.insert(0, "/" + child.getClass().getSimpleName() + "[" + ((ViewGroup) parent).indexOfChild(child) + "]");
            child = (View) parent;
            parent = parent.getParent();
        }
        return path.length() == 0 ? null : path.substring(1);
    }

    public static CharSequence getViewText(View view) {
        return view instanceof TextView ? ((TextView) view).getText() : null;
    }

    /** Appends the text of every text view in the tree, each followed by "-". */
    public static String traverseViewContent(StringBuilder builder, ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                traverseViewContent(builder, (ViewGroup) child);
            } else if (!TextUtils.isEmpty(getViewText(child))) {
                builder.append(getViewText(child)).append('-');
            }
        }
        return builder.toString();
    }

    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }

    /** The view's position in the nearest list, recycler or pager that holds it; -1 when none. */
    public static int getViewPosition(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            if (parent instanceof AdapterView) {
                return ((AdapterView<?>) parent).getPositionForView(child);
            }
            if (PagerViewUtils.isRecyclerView(parent)) {
                return PagerViewUtils.getRecyclerChildPosition(child, (ViewGroup) parent);
            }
            if (PagerViewUtils.isLegacyViewPager(parent) || PagerViewUtils.isAndroidxViewPager(parent)) {
                return PagerViewUtils.getCurrentPagerItem((View) parent);
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        return -1;
    }
}
