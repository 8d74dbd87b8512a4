/*
 * Stacks a ViewPager of grid pages above a dot indicator in a vertical LinearLayout. A
 * caller-supplied GridItemAdapter gives the page count and the items per page, and builds the item
 * views. The inner PageAdapter turns each pager page into a WujiGridPageView bound to that adapter
 * and to the global index of its first item. Swipes move the indicator through PageChangeListener,
 * while refreshGrid and setGridItemAdapter rebuild the pages and recompute the indicator's count,
 * visibility and height. Subclasses can replace the pager, the indicator and their layout params
 * through the protected factory and init methods the constructor calls.
 */
package com.qx.wuji.menu.viewpager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrevan.menu.R;

/**
 * This is the grid view with page indicator, which is also slidable.
 * Based on Viewpager, the control to find items is GridItemAdapter.
 *
 */

public class SlideableGridView extends LinearLayout {

  /*
   * ====================================================================================================
   * Inner classes.
   * ====================================================================================================
   */


    class PageAdapter extends BasePagerAdapter {

        private Context mContext;

        public PageAdapter (Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            // With no adapter the pager shows no pages.
            return gridItemAdapter!=null ? gridItemAdapter.getPageCount() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged. As a
            // result, all pages are rebuilt and rebound instead of kept.
            return POSITION_NONE;
        }

        @Override
        protected View onCreateView(ViewGroup container, int position) {

            WujiGridPageView pageView = new WujiGridPageView(mContext);
            pageView.setGridItemAdapter(gridItemAdapter);
            // Padding is read when a page is created, so setGridPadding affects only pages created
            // afterwards.
            pageView.setPadding(gridPaddingLeft, gridPaddingTop, gridPaddingRight, gridPaddingBottom);
            return pageView;
        }

        @Override
        protected void onBindView(View view, int position) {
            WujiGridPageView pageView = (WujiGridPageView)view;
            // begin is the global index of the page's first item. For example, it is 16 for page 2
            // when pages 0 and 1 hold 8 items each.
            int begin = gridItemAdapter.getItemsInPage(position);
            pageView.bindPage(begin, position);
        }
    }


    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Keeps the dots in step with swipes. setCurrentPage updates both views directly.
            pageIndicator.setCurrentPosition(position);
        }
    }

    /**
     *
     * The data management for grid view page. Must implement all methods.
     *
     */
    public static abstract class GridItemAdapter {

        /**
         * Set by setGridItemAdapter. refreshGrid does nothing until then.
         */
        private SlideableGridView gridView;

        void attachGridView(SlideableGridView gridView) {
            this.gridView = gridView;
        }

        /**
        * @return The number of pages in the grid view.
        */
        public abstract int getPageCount();

        /**
        * @return The number of items in the given page.
        */
        public abstract int getPageItemCount(int page);

        /**
        * @return get the global position of the first item in the given page.
        */
        public int getItemsInPage(int page) {
            // Sums the item counts of all earlier pages, so page 0 gives 0. The cost grows
            // linearly with the page number.
            int count = 0;
            for (int p = 0; p < page; p++) {
                count += getPageItemCount(p);
            }
            return count;
        }

        /**
        * Get view at the position of page, index
        */
        public abstract View getView(int page, int index, View recyckedView, ViewGroup parent);

        /**
        * Bind data to an View in grid view.
        */
        public abstract void bindView(int page, int index, View view);

        /**
        * Tell the adapter to notify grid view that the data has changed, and
        * need refresh. Note this method needs the getView method implemented to
        * create the view.
        */
        public void refreshGrid() {
            // Needs both an attached view and a pager adapter. Otherwise the call has no effect.
            if (gridView != null && gridView.pagerAdapter != null) {
                gridView.pagerAdapter.notifyDataSetChanged();
                gridView.updateIndicator();
            }
        }

    }


  /*
   * ====================================================================================================
   * members
   * ====================================================================================================
   */
    PageAdapter pagerAdapter;
    private GridItemAdapter gridItemAdapter;

    private ViewPager mViewPager = null;
    protected PointPageIndicator pageIndicator = null;
    protected int[] indicatorHeights = new int[2];

    public GridItemAdapter getGridItemAdapter() {
        return gridItemAdapter;
    }

    /**
     * Requires init to have run, because mViewPager and pageIndicator are used here. The
     * constructor ensures that.
     */
    public void setGridItemAdapter(GridItemAdapter gridItemAdapter) {
        this.gridItemAdapter = gridItemAdapter;
        if (gridItemAdapter != null) {
            gridItemAdapter.attachGridView(this);
            // The PageAdapter is created once and reused. Later adapters only trigger a data
            // change.
            if (pagerAdapter == null) {
                pagerAdapter = new PageAdapter(getContext());
                mViewPager.setAdapter(pagerAdapter);
            }else{
                pagerAdapter.notifyDataSetChanged();
            }
            pageIndicator.setCount(gridItemAdapter.getPageCount());
        }else{
            // With a null adapter getCount returns 0, so this notification clears the pages.
            if(pagerAdapter!=null){
                pagerAdapter.notifyDataSetChanged();
            }
        }

        updateIndicator();
    }

    /*
   * ====================================================================================================
   * member methods
   * ====================================================================================================
   */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SlideableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // init runs inside this constructor, so subclass overrides of init and the factory methods
        // run before any subclass field initializers.
        init(context);
    }

    protected ViewPager createViewPager(Context context) {
        return new AutoHeightViewPager(context);
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        initViewPager(context);
        initIndicator(context);
    }

    protected void initIndicator(Context context) {
        int margin = (int) getResources().getDimension(R.dimen.common_grid_indicator_margin);
        pageIndicator = new PointPageIndicator(context)
                                .setDrawableResources(R.drawable.wujiapp_menu_slide_indicator_normal, R.drawable.wujiapp_menu_slide_indicator_selected)
                                .setSpacing(margin);
        // Index 0 holds the height for zero or one page and index 1 the height for several pages.
        // updateIndicator chooses between them.
        indicatorHeights[0] = (int) getResources().getDimension(R.dimen.common_grid_indicator_height);
        indicatorHeights[1] = (int) getResources().getDimension(R.dimen.common_grid_indicator_height2);
        LinearLayout.LayoutParams params = createIndicatorLayoutParams();
        addView(pageIndicator, params);
    }

    protected void initViewPager(Context context) {
        mViewPager = createViewPager(context);
        // ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams params = createPagerLayoutParams();
        addView(mViewPager, params);
    }

    public PointPageIndicator getPageindicator() {
        return pageIndicator;
    }

    protected int getPagerHeightParam() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getPagerWidthParam() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected LinearLayout.LayoutParams createPagerLayoutParams() {
        int width = getPagerWidthParam();
        int height = getPagerHeightParam();
        return new LinearLayout.LayoutParams(width, height);
    }

    protected int getIndicatorWidthParam() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getIndicatorHeight() {
        // The initial height uses the single-page dimension. updateIndicator later replaces it
        // from indicatorHeights.
        return (int) getResources().getDimension(R.dimen.common_grid_indicator_height);
    }

    protected LinearLayout.LayoutParams createIndicatorLayoutParams() {
        int width = getIndicatorWidthParam();
        int height = getIndicatorHeight();
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Update the indicator visibility and height, according to the number of items.
     * If there is only one page, the indicator is invisible.
     */
    protected void updateIndicator() {

        int count = gridItemAdapter == null ? 0 : gridItemAdapter.getPageCount();
        // With one page or none, the indicator stays invisible but keeps its layout slot. With 3
        // pages, for example, it is shown at indicatorHeights[1].
        boolean moreThanOnePage = count > 1;
        int height = moreThanOnePage ? indicatorHeights[1] : indicatorHeights[0];
        pageIndicator.setCount(count);
        pageIndicator.setVisibility(moreThanOnePage ? View.VISIBLE : View.INVISIBLE);
        // Writes the height into the layout params that were attached in initIndicator.
        pageIndicator.getLayoutParams().height = height;
    }

    public void setIndicatorDrawables(int normalDrawable, int selectedDrawable) {
        if(pageIndicator!=null){
            // Replaces the drawables and their bounds. The dots change at the next redraw.
            pageIndicator.setDrawableResources(normalDrawable, selectedDrawable);
        }

    }

    /**
     * Indicate the current displayed page. 0 means the first page.
     * @param page
     */
    public void setCurrentPage(int page) {
        // The pager and the indicator are both moved, so they agree even before a page-change
        // callback fires.
        if(mViewPager!=null&&pageIndicator!=null) {
            mViewPager.setCurrentItem(page);
            pageIndicator.setCurrentPosition(page);
        }
    }
    private int gridPaddingLeft;
    private int gridPaddingRight;
    private int gridPaddingTop;
    private int gridPaddingBottom;

    /**
     * Stored for pages that PageAdapter creates later.
     */
    public void setGridPadding(int left, int top, int right, int bottom) {
        this.gridPaddingLeft = left;
        this.gridPaddingRight = right;
        this.gridPaddingTop = top;
        this.gridPaddingBottom = bottom;
    }
}
