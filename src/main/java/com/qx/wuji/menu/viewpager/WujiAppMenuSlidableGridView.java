/*
 * Specialises the slidable grid for the app menu. It swaps in its own pager subclass, places
 * spacer views above and below the indicator, and uses menu-specific indicator drawables and
 * heights. It also removes the indicator entirely when there is at most one page.
 */
package com.qx.wuji.menu.viewpager;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrevan.menu.R;
import com.pelrevan.menu.WujiAppMenuMode;

/*
Slidable grid view used for App menu.
 */
public class WujiAppMenuSlidableGridView extends SlideableGridView{
	public WujiAppMenuSlidableGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected ViewPager createViewPager(Context context){
		// This factory hook runs from init, so the base class uses this pager instead of a plain
		// AutoHeightViewPager.
		return new SlidableViewPager(context);
	}

    
	private class SlidableViewPager extends AutoHeightViewPager {

		private SlidableViewPager(Context context) {
			super(context);
		}

		// Disables swiping between pages.
	    @Override
	    protected boolean canScroll(View v, boolean checkV, int dx, int x,
	            int y) {
	        return false;
	    }
	}

	@Override
	protected void init(Context context) {
		
		// Replaces the base layout with the order pager, spacer, indicator, spacer. The spacers
		// are plain views whose heights come from dimension resources.
		setOrientation(LinearLayout.VERTICAL);
		initViewPager(context);
		
        Resources res = context.getResources();

		int padding1 = res.getDimensionPixelSize(R.dimen.wujiapp_menu_gridview_padding_view_height1);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, padding1);
        addView(new View(context), params1);
        
		initIndicator(context);

		int padding2 = res.getDimensionPixelSize(R.dimen.wujiapp_menu_gridview_padding_view_height2);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, padding2);
		addView(new View(context), params2);
	}
	
  @Override
  protected void initIndicator(Context context) {
      int margin = (int) getResources().getDimension(R.dimen.common_grid_indicator_margin);
      pageIndicator = new MenuPageIndicator(context)
                              .setDrawableResources(R.drawable.menu_indicator_normal, R.drawable.menu_indicator_selected)
                              .setSpacing(margin);
      indicatorHeights[0] = (int) getResources().getDimension(R.dimen.wujiapp_menu_gridview_indicator_height);
      // Both heights use the same dimension, so the indicator height does not depend on the page
      // count.
      indicatorHeights[1] = (int) getResources().getDimension(R.dimen.wujiapp_menu_gridview_indicator_height);
      LinearLayout.LayoutParams params = createIndicatorLayoutParams();
      addView(pageIndicator, params);
  }
  
	@Override
    protected int getIndicatorHeight() {
        return (int) getResources().getDimension(R.dimen.wujiapp_menu_gridview_indicator_height);
    }

	@Override
    protected void updateIndicator() {

        GridItemAdapter adapter = getGridItemAdapter();
        int count = adapter == null ? 0 : adapter.getPageCount();
        boolean moreThanOnePage = count > 1;
        int height = moreThanOnePage ? indicatorHeights[1] : indicatorHeights[0];
        // Unlike the base class, zero or one page sets GONE, so no space is kept. The count and
        // height are updated only when there are several pages, and otherwise keep their previous
        // values.
        if(!moreThanOnePage){
            pageIndicator.setVisibility(View.GONE);
        }else{
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setCount(count);
            pageIndicator.getLayoutParams().height = height;
        }
	}
	

	public void setMode(WujiAppMenuMode mode){
		// Whatever the mode, the indicator's alpha is reset to fully opaque.
		pageIndicator.setAlpha(1.0f);
	}

}
