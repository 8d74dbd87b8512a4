/*
 * A PopupWindow set up by a Builder. The Builder collects options in PopupController.Params.
 * create() applies them to a new window's controller, runs the optional view initializer and
 * measures the content. The width and height it reports come from that measured content.
 */
package com.velvilor.wallet.home.widget.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {
  final PopupController controller;

  private CustomPopupWindow(Context context) {

    controller = new PopupController(context, this);
  }

  /**
   * Returns the size measured in create(), not the window's configured width or height.
   */
  @Override public int getWidth() {
    return controller.contentView.getMeasuredWidth();
  }

  @Override public int getHeight() {
    return controller.contentView.getMeasuredHeight();
  }

  /**
   * Always brings the host window back to full opacity, whether or not setAlpha was used.
   */
  @Override public void dismiss() {
    super.dismiss();
    controller.setWindowAlpha(1.0f);
  }

  public static class Builder {
    private final PopupController.Params params;
    private ViewInitializer viewInitializer;

    public Builder(Context context) {
      params = new PopupController.Params(context);
    }

    /**
     * popwindow layout resId
     */
    public Builder setViewLayoutRes(int layoutRes) {
      // Clears any earlier view so that the layout resource is what gets inflated.
      params.mView = null;
      params.layoutRes = layoutRes;
      return this;
    }

    /**
     * popwindow initialize
     */
    public Builder setViewInitializer(ViewInitializer viewInitializer) {
      this.viewInitializer = viewInitializer;
      return this;
    }

    /**
     * popwindow width and height
     */
    public Builder setSize(int width, int height) {
      params.mWidth = width;
      params.mHeight = height;
      return this;
    }

    /**
     * alpha of the host window while the popwindow is shown
     */
    public Builder setAlpha(float alpha) {
      params.hasAlpha = true;
      params.alpha = alpha;
      return this;
    }

    /**
     * popwindow animation style
     */
    public Builder setAnimationStyle(int animationStyle) {
      params.hasAnimationStyle = true;
      params.animationStyle = animationStyle;
      return this;
    }

    /**
     * create popwindow
     */
    public CustomPopupWindow create() {
      final CustomPopupWindow popupWindow = new CustomPopupWindow(params.mContext);
      params.apply(popupWindow.controller);
      // Runs only for layout-based content, with the view that was just inflated.
      if (viewInitializer != null && params.layoutRes != 0) {
        viewInitializer.initView(popupWindow.controller.contentView, params.layoutRes);
      }
      // Measuring here means getWidth and getHeight already hold values before the popup is first
      // shown.
      PopupViewUtils.measureView(popupWindow.controller.contentView);
      return popupWindow;
    }
  }

  public interface ViewInitializer {
    void initView(View view, int layoutRes);
  }
}
