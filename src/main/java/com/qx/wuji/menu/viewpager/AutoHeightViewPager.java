package com.qx.wuji.menu.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Set viewpager height as the maximum height of children.
 */
public class AutoHeightViewPager extends ViewPager {
	public AutoHeightViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super pass measures with the parent's spec. Each child is then measured again with
		// that same spec to find the tallest.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// With no children the result of the super pass stands.
		if (getChildCount() > 0) {
			int maxHeight = -1;
			View maxView = null;
			final int N = getChildCount();
			for (int i = 0; i < N; i++) {
				View child = getChildAt(i);
				if (child != null) {
					child.measure(widthMeasureSpec, heightMeasureSpec);
					int h = child.getMeasuredHeight();
					if (h > maxHeight) {
						maxHeight = h;
						maxView = child;
					}
				}
			}

			// use the maximum child height for measure spec.
			if (maxView == null && getChildCount() > 0) {
				maxView = getChildAt(0);
			}
			if (maxView != null) {
				maxView.measure(widthMeasureSpec, heightMeasureSpec);
			}
			int measuredHeight = getMeasuredHeightForMode(heightMeasureSpec,
					maxView);
			setMeasuredDimension(getMeasuredWidth(), measuredHeight);
		}
	}

	/**
	 * Get the height for onMeasure for given height measure spec and
	 * desired childHeight.
	 *
	 * @param measureSpec
	 *            Passed in from parent.
	 */

	private int getMeasuredHeightForMode(int measureSpec, View childView) {

		// EXACTLY keeps the parent's size, AT_MOST caps the tallest child's height at it, and
		// UNSPECIFIED takes the child's height. Example: AT_MOST 500 with a child of 620 gives
		// 500.
		int mode = MeasureSpec.getMode(measureSpec);
		int heightSize = MeasureSpec.getSize(measureSpec);

		if (mode == MeasureSpec.EXACTLY) {
			return heightSize;
		}

		int h = 0;
		if (childView != null) {
			h = childView.getMeasuredHeight();
		}
		if (mode == MeasureSpec.AT_MOST) {
			return Math.min(h, heightSize);
		}
		return h;
	}

}
