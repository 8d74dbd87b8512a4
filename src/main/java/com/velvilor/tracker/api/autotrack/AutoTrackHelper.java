/*
 * Turns Activity and Fragment lifecycle callbacks and click listeners into tracking reports.
 * Lifecycle hooks build page info through PageInfoUtils and send it to EventReporter. The fragment
 * hooks apply one visibility rule before trackFragmentView reports a page show: the fragment must
 * be resumed, not hidden and user-visible, and so must its parent if it has one. The click hooks
 * collect the view path, title, screen name, id, type, content and position into a JSONObject
 * through PageTitles and send it as a control click. View tags carry state between calls, such as
 * the last click time used to drop repeated clicks.
 */
package com.velvilor.tracker.api.autotrack;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velvilor.view.pager.PageTitles;
import com.velvilor.a.track.EventReporter;
import com.velvilor.a.track.PageInfoUtils;

import org.json.JSONObject;

public class AutoTrackHelper {
    private static SparseArray<Long> lastClickTimes = new SparseArray<>();

    /**
     * 对View 点击进行时间间隔设置
     */
    private static boolean isDuplicateClick(View v) {
        long now = System.currentTimeMillis();

        // The last click time is kept on the view itself as a string tag under this key, so each
        // view is debounced on its own and the value lives only as long as the view.
        String timeStr = (String)v.getTag(2147482645);
        boolean wasViewClicked = false;
        if (!TextUtils.isEmpty(timeStr)) {
            try {
                final long viewTime = Long.parseLong(timeStr);
                // Example: a stored time of 10000 and a click at 10300 gives 300, below 500, so
                // the click is a duplicate; a click at 10600 gives 600 and passes.
                if (now - viewTime < 500) {
                    wasViewClicked = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                wasViewClicked = false;
            }
        }

        // The time is stored even when the click is a duplicate, so each tap restarts the window:
        // taps every 400 ms are all dropped after the first one.
        v.setTag(2147482645, String.valueOf(now));

        return wasViewClicked;
    }

    /**
     * Activity.onStart() 调用一次
     */
    public static void onActivityStart(Activity activity) {
        try {
            if (activity != null) {
                // Page context, appear and disappear reports each rebuild page info from the
                // activity on every call; nothing is cached between lifecycle callbacks.
                EventReporter.reportPageContext(PageInfoUtils.buildActivityPageInfo(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity.onResume() 调用一次
     */
    public static void onActivityResume(Activity activity) {
        try {
            if (activity != null) {
                // Sent on every resume, so returning to an activity reports another appear.
                EventReporter.reportPageAppear(PageInfoUtils.buildActivityPageInfo(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前Activity.onStop() 回调一次
     */
    public static void onActivityStop(Activity activity) {
        try {
            if (activity != null) {
                EventReporter.reportPageDisappear(PageInfoUtils.buildActivityPageInfo(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * support.v4.app.Fragment 的 onViewCreated 方法之后调用
     * android.app.Fragment 的 onViewCreated 方法之后调用
     */
    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
        try {
            // Support and platform fragments both arrive as Object so one hook can serve both; any
            // other object is ignored.
            if (fragment instanceof Fragment || fragment instanceof android.app.Fragment) {
                String fragmentName = null;

                if (fragment instanceof Fragment) {
                    fragmentName = ((Fragment) fragment).getClass().getSimpleName();
                } else if (fragment instanceof android.app.Fragment) {
                    fragmentName = ((android.app.Fragment) fragment).getClass().getSimpleName();
                }

                // A ViewGroup root is handed to PageTitles.setFragmentTags with the fragment's
                // simple class name and hashCode; a single non-group view gets only the name,
                // stored under this tag key.
                if (view instanceof ViewGroup) {
                    PageTitles.setFragmentTags(fragmentName, fragment.hashCode(), (ViewGroup) view);
                } else {
                    view.setTag(2147482646, fragmentName);
                }

                // Reported for every fragment whose view is created, whether it is visible or not;
                // page shows that depend on visibility go through trackFragmentView instead.
                EventReporter.reportPageInfo(PageInfoUtils.buildPageInfo(fragment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * support.v4.app.Fragment 的 onResume()方法之后调用
     * android.app.Fragment 的 onResume()方法之后调用
     */
    public static void onFragmentResumed(Object fragment) {
        try {
            if (fragment instanceof Fragment) {
                Fragment v4Fragment = (Fragment) fragment;
                Fragment v4ParentFragment = v4Fragment.getParentFragment();
                // A top-level fragment only has to be not hidden and user-visible. A nested one
                // also needs its parent to pass both checks, so a child inside a hidden parent is
                // not counted.
                if (v4ParentFragment == null) {
                    if (!v4Fragment.isHidden() && v4Fragment.getUserVisibleHint()) {
                        trackFragmentView(v4Fragment);
                    }
                } else {
                    if (!v4Fragment.isHidden() && v4Fragment.getUserVisibleHint()
                            && !v4ParentFragment.isHidden() && v4ParentFragment.getUserVisibleHint()) {
                        trackFragmentView(v4Fragment);
                    }
                }
            } else if (fragment instanceof android.app.Fragment) {
                android.app.Fragment v5Fragment = (android.app.Fragment) fragment;
                android.app.Fragment v5ParentFragment = null;
                // Platform getParentFragment is only called from API 17; below that the fragment
                // is handled as top level.
                if (Build.VERSION.SDK_INT >= 17) {
                    v5ParentFragment = v5Fragment.getParentFragment();
                }
                boolean isCurrentVisible = false;
                // The visibility hint is only read from API 15; below that it stays false, so
                // neither branch reports a platform fragment on those versions.
                if (Build.VERSION.SDK_INT >= 15) {
                    isCurrentVisible = v5Fragment.getUserVisibleHint();
                }

                if (v5ParentFragment == null) {
                    if (!v5Fragment.isHidden() && isCurrentVisible) {
                        trackFragmentView(v5Fragment);
                    }
                } else {
                    boolean isParentVisible = false;
                    if (Build.VERSION.SDK_INT >= 15) {
                        isParentVisible = v5ParentFragment.getUserVisibleHint();
                    }
                    if (!v5Fragment.isHidden() && isCurrentVisible && !v5ParentFragment.isHidden() && isParentVisible) {
                        trackFragmentView(v5Fragment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logFragmentClass(Object object) {
        try {
            if (object instanceof Fragment) {
                Class fragmentClass = ((Fragment) object).getClass();
                String packageName = fragmentClass.getCanonicalName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ViewPager 下的 Fragment。当 user 可见时统计
     */
    public static void onFragmentUserVisible(Object object, boolean isVisibleToUser) {
        // Only support fragments are handled here; platform fragments passed in are ignored.
        if (object instanceof Fragment) {
            Fragment v4Fragment = (Fragment) object;
            // 获取不为空，代表有父Fragment
            // 只有父Fragment和自身都对用户可见切不是hidden状态下才进行统计
            Fragment v4ParentFragment = v4Fragment.getParentFragment();
            // Unlike onFragmentResumed, the fragment's own visibility comes from the
            // isVisibleToUser argument and isResumed is also required. Example: a resumed, shown,
            // top-level page that is made visible is reported, while one made visible before it
            // resumes is not.
            if (v4ParentFragment == null) {
                if (isVisibleToUser && v4Fragment.isResumed() && !v4Fragment.isHidden()) {
                    trackFragmentView(v4Fragment);
                }
            } else {
                if (isVisibleToUser && v4ParentFragment.getUserVisibleHint()
                        && v4Fragment.isResumed() && v4ParentFragment.isResumed()
                        && !v4Fragment.isHidden() && !v4ParentFragment.isHidden()) {
                    trackFragmentView(v4Fragment);
                }
            }
        }
    }

    /**
     * 该方法主要处理 Fragment 嵌套 ViewPager 切换
     */
    public static void onFragmentHiddenChanged(Object fragmentObject, boolean hidden) {
        if (fragmentObject instanceof Fragment
                || fragmentObject instanceof android.app.Fragment) {

            // Every flag starts false, so a platform fragment below API 15 has no visibility hint
            // and cannot be reported by this method.
            boolean isVisibleToUser = false;
            boolean isResumed = false;
            Object parentFragmentObject = null;

            if (fragmentObject instanceof Fragment) {
                Fragment v4Fragment = (Fragment) fragmentObject;
                parentFragmentObject = v4Fragment.getParentFragment();
                isResumed = v4Fragment.isResumed();
                isVisibleToUser = v4Fragment.getUserVisibleHint();
            } else if (fragmentObject instanceof android.app.Fragment) {
                android.app.Fragment v5Fragment = (android.app.Fragment) fragmentObject;
                isResumed = v5Fragment.isResumed();

                if (Build.VERSION.SDK_INT >= 15) {
                    isVisibleToUser = v5Fragment.getUserVisibleHint();
                }
                if (Build.VERSION.SDK_INT >= 17) {
                    parentFragmentObject = v5Fragment.getParentFragment();
                }
            }

            // Uses the hidden argument for the fragment itself instead of asking isHidden, and
            // applies the same checks as onFragmentResumed plus isResumed.
            if (parentFragmentObject == null) {
                // 没有父 Fragment，和 onFragmentResumed 的判断统一
                if (!hidden && isResumed && isVisibleToUser) {
                    trackFragmentView(fragmentObject);
                }
            } else {
                // If the parent is of neither fragment type, all three parent flags stay false and
                // the child is not reported.
                boolean isParentHidden = false;
                boolean isParentResumed = false;
                boolean isParentVisibleToUser = false;
                if (parentFragmentObject instanceof Fragment) {
                    Fragment v4ParentFragment = (Fragment) parentFragmentObject;
                    isParentHidden = v4ParentFragment.isHidden();
                    isParentResumed = v4ParentFragment.isResumed();
                    isParentVisibleToUser = v4ParentFragment.getUserVisibleHint();
                } else if (parentFragmentObject instanceof android.app.Fragment) {
                    android.app.Fragment v5ParentFragment = (android.app.Fragment) parentFragmentObject;
                    isParentHidden = v5ParentFragment.isHidden();
                    isParentResumed = v5ParentFragment.isResumed();
                    if (Build.VERSION.SDK_INT >= 15) {
                        isParentVisibleToUser = v5ParentFragment.getUserVisibleHint();
                    }
                }
                // 需要改成hidden 需要处于 visible 状态才能统计
                if (!hidden && !isParentHidden && isResumed && isParentResumed && isVisibleToUser && isParentVisibleToUser) {
                    trackFragmentView(fragmentObject);
                }
            }
        }

    }


    /**
     * Every visibility path for fragments ends here; each call reports one page show built from
     * the fragment, and failures are printed instead of thrown.
     */
    private static void trackFragmentView(Object fragment) {
        try {
            EventReporter.reportPageShow(PageInfoUtils.buildPageInfo(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * AdapterView 的 item 点击
     */
    public static void trackItemClick(final AdapterView<?> adapterView, View view, int position) {
        try {
            // The activity may be null; the title step is then skipped, and getScreenName receives
            // it as is.
            Activity activity = PageTitles.getActivityFromView(view);
            JSONObject properties = new JSONObject();

            String elementIDPath = PageTitles.getViewPath(view);
            if (!TextUtils.isEmpty(elementIDPath)) {
                properties.put("track_element_viewpath", elementIDPath);
            }

            if (activity != null) {
                String pageTitle = PageTitles.getActivityTitle(activity);
                if (!TextUtils.isEmpty(pageTitle)) {
                    properties.put("track_title", pageTitle);
                }
            }

            String screenName = PageTitles.getScreenName(activity, adapterView);
            if (!TextUtils.isEmpty(screenName)) {
                properties.put("track_screen_name", screenName);
            }

            // The id recorded is the AdapterView's own, while the path and content come from the
            // clicked item view.
            String elementID = PageTitles.getViewId(adapterView);
            if (!TextUtils.isEmpty(elementID)) {
                properties.put("track_element_id", elementID);
            }

            // The position is stored as a string here, whereas trackViewClick stores it as an int.
            properties.put("track_element_position", String.valueOf(position));
            properties.put("track_element_type", adapterView.getClass().getSimpleName());
            try {
                if (view instanceof ViewGroup) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String elementContent = PageTitles.traverseViewContent(stringBuilder, (ViewGroup) view);
                    if (!TextUtils.isEmpty(elementContent)) {
                        // The final character of the traversed content is dropped, so a
                        // 6-character result keeps its first 5. The emptiness check comes first
                        // because substring(0, -1) on an empty string would throw.
                        properties.put("track_element_content", elementContent.substring(0, elementContent.length() - 1));
                    }
                } else {
                    CharSequence viewText = PageTitles.getViewText(view);
                    if (!TextUtils.isEmpty(viewText)) {
                        properties.put("track_element_content", viewText.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventReporter.reportControlClick(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackViewClick(View view) {
        try {
            // The activity is looked up before the duplicate check, but a duplicate click returns
            // before any properties are built.
            Activity activity = PageTitles.getActivityFromView(view);
            // Besides answering, this call stores the current time on the view, so it must run
            // only once per click.
            if (isDuplicateClick(view)) {
                return;
            }
            JSONObject properties = new JSONObject();
            String elementIDPath = PageTitles.getViewPath(view);
            if (!TextUtils.isEmpty(elementIDPath)) {
                properties.put("track_element_viewpath", elementIDPath);
            }
            if (activity != null) {
                String pageTitle = PageTitles.getActivityTitle(activity);
                if (!TextUtils.isEmpty(pageTitle)) {
                    properties.put("track_title", pageTitle);
                }
            }
            String listViewItemTitle = PageTitles.getScreenName(activity, view);
            if (!TextUtils.isEmpty(listViewItemTitle)) {
                properties.put("track_screen_name", listViewItemTitle);
            }
            String elementID = PageTitles.getViewId(view);
            if (!TextUtils.isEmpty(elementID)) {
                properties.put("track_element_id", elementID);
            }
            properties.put("track_element_type", view.getClass().getSimpleName());
            try {
                if (view instanceof ViewGroup) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String elementContent = PageTitles.traverseViewContent(stringBuilder, (ViewGroup) view);
                    if (!TextUtils.isEmpty(elementContent)) {
                        properties.put("track_element_content", elementContent.substring(0, elementContent.length() - 1));
                    }
                } else {
                    CharSequence viewText = PageTitles.getViewText(view);
                    if (!TextUtils.isEmpty(viewText)) {
                        properties.put("track_element_content", viewText.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Extra properties that callers attached to the view under this tag are merged into
            // the event; PageTitles.mergeJSONObject decides which side wins when keys clash.
            JSONObject viewProperties = (JSONObject) view.getTag(2147482647);
            if (viewProperties != null) {
                PageTitles.mergeJSONObject(viewProperties, properties);
            }

            // Only non-negative positions are recorded, so a negative result leaves the key out.
            int position = PageTitles.getViewPosition(view);
            if(position >=0 ){
                properties.put("track_element_position",position);
            }

            // A hash stored on the view takes precedence over the activity's hashCode. Example:
            // with a tag of 42 and an activity present, 42 is sent; with no tag and no activity
            // the key is left out. The condition also ensures activity is non-null whenever the
            // ternary falls back to it.
            Integer instance = (Integer) view.getTag(2147482644);
            if (instance != null || activity != null) {
                properties.put("track_page_instance_hashcode", instance != null ? instance : activity.hashCode());
            }
            if (activity != null) {
                // Only the biz extras entry of the activity's page info is copied. When that entry
                // is missing, optJSONObject returns null, and JSONObject.put with a null value
                // removes the key instead of storing null.
                JSONObject pageInfo = PageInfoUtils.buildActivityPageInfo(activity);
                //点击事件Extras
                properties.put("track_page_biz_extras", pageInfo.optJSONObject("track_page_biz_extras"));
            }
            EventReporter.reportControlClick(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
