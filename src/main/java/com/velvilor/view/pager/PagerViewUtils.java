/*
 * Detects pager and recycler containers and reads their positions through reflection, so the same
 * calls work whether the support library, AndroidX or neither is on the classpath. The type checks
 * look classes up by name. The position readers call getCurrentItem, or getChildAdapterPosition
 * with getChildPosition as a fallback, and return -1 whenever a class, method or call is
 * unavailable.
 */
package com.velvilor.view.pager;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 提供标准工具方法库
 * <p>
 * 支持兼容包滑动类容器等
 */
@SuppressWarnings( {"TryWithIdenticalCatches", "TryFinallyCanBeTryWithResources",
        "WeakerAccess", "unused", "RedundantCast"})
public class PagerViewUtils {

    /**
     * 判定容器类对象是否为当前正在使用的 ViewPager 原型(android.support.v4.view.ViewPager)
     *
     * @param viewPager 支持兼容包滑动窗口对象
     * @return 是原型滑动窗口对象，返回true
     */
    public static boolean isLegacyViewPager(Object viewPager) {
        // This stays false when the support-library class is absent, so a missing library reads as
        // not this type instead of throwing.
        boolean result = false;
        try {
            final Class<?> mPageClazz;
            mPageClazz = Class.forName("android.support.v4.view.ViewPager");
            result = mPageClazz.isInstance(viewPager);
        } catch (ClassNotFoundException ignored) {}
        return result;
    }

    /**
     * 判定容器类对象是否为当前正在使用的 ViewPager 新原型(androidx.viewpager.widget.ViewPager)
     *
     * @param viewPager 支持兼容包滑动窗口对象
     * @return 是新官方滑动窗口对象，返回true
     */
    public static boolean isAndroidxViewPager(Object viewPager) {
        // Same check as isLegacyViewPager, but against the AndroidX class; the two checks are
        // independent of each other.
        boolean result = false;
        try {
            final Class<?> mPageClazz;
            mPageClazz = Class.forName("androidx.viewpager.widget.ViewPager");
            result = mPageClazz.isInstance(viewPager);
        } catch (ClassNotFoundException ignored) {}
        return result;
    }

    /**
     * 判定容器类对象是否为当前正在使用的 RecyclerView
     *
     * @param xListView 推荐使用声明类型为 android.view.ViewGroup 类型的对象
     * @return 是RecyclerView, 返回true
     */
    public static boolean isRecyclerView(Object xListView) {
        // The support-library class is tried first, and AndroidX is looked up only when that class
        // is missing; if the support class is found, the object is checked against it alone.
        Class<?> mListClazz;
        try {
            mListClazz = Class.forName("android.support.v7.widget.RecyclerView");
        } catch (ClassNotFoundException e) {
            try {
                mListClazz = Class.forName("androidx.recyclerview.widget.RecyclerView");
            } catch (ClassNotFoundException e1) {
                return false;
            }
        }
        return mListClazz.isInstance(xListView);
    }

    /**
     * 获取滑动窗口当前正在展示的底层列表索引号
     *
     * @param pagerView 目标滑动窗口对象
     * @return 当前滑动窗口的可见底层列表索引号, -1表示无法获取
     */
    public static int getCurrentPagerItem(View pagerView) {
        try {
            // Any class with a public no-argument getCurrentItem is accepted, not only ViewPager;
            // the boxed result is unboxed to int.
            Class<?> pagerCls = pagerView.getClass();
            Method getCurrentItem = pagerCls.getMethod("getCurrentItem");
            Object index = getCurrentItem.invoke(pagerView);
            if (index != null) {
                return (int) index;
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            //ignore
        }
        return -1;
    }

    /**
     * 获取当前列表显示类组件中的真实对象所处的位置索引号
     *
     * @param xView    目标表现层View
     * @param xWrapper 目标真实载体
     * @return 当前列表组件中的可见位置索引号, -1表示无法获取
     */
    public static int getRecyclerChildPosition(View xView, ViewGroup xWrapper) {
        // A wrapper that is not a RecyclerView returns -1 at once, without any reflection.
        if (isRecyclerView(xWrapper)) {
            Method getChildAdapterPos = null;
            try {
                getChildAdapterPos = xWrapper.getClass().getMethod(
                        "getChildAdapterPosition", View.class);
            } catch (NoSuchMethodException e) {
                //ignore
            }
            // getChildPosition is looked up only when getChildAdapterPosition does not exist on
            // the wrapper class.
            if (getChildAdapterPos == null) {
                try {
                    getChildAdapterPos = xWrapper.getClass().getMethod(
                            "getChildPosition", View.class);
                } catch (NoSuchMethodException e) {
                    //ignore
                }
            }
            // If neither method exists, or the call fails or returns null, the code falls through
            // to -1.
            if (getChildAdapterPos != null) {
                Object index;
                try {
                    index = getChildAdapterPos.invoke(xWrapper, xView);
                    if (index != null) {
                        return (int) index;
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    //ignore
                }
            }
        }
        return -1;
    }
}
