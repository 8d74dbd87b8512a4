/*
 * Builds the menu items for a style, hands them to a popup it creates, and acts as the click
 * listener for every item shown. The constructor makes the items and the popup and links the popup
 * back to this controller. show() then toggles the popup, adjusting the items for the favorite
 * state, passing them to the popup and displaying it. A click on an enabled item dismisses the
 * popup and is then offered to the optional external listener.
 */
package com.pelrevan.menu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controller of the app menu popup.
 */
public class AppMenuController implements View.OnKeyListener, MenuItemClickListener {

	private AppMenuPopup popup;

	/**
	 * An extern MenuItemClickListener for other modules implements.
	 */
	private MenuItemClickListener itemClickListener;

    /** The Context used to access resources. */
    private Context mContext;

    private int mStyle;

	private List<WujiMenuItem> menuItems = new ArrayList<>();

	private WujiAppMenuMode mode = null;

	public AppMenuController(Context context,View anchor, int style, String group, @Nullable WujiMainMenuListener listener) {
        // A negative style leaves popup and items unset, so show() returns at once because popup
        // is null.
        if(style<0){
            return;
        }
		mContext = context;
        mStyle = style;
        menuItems = MenuItemFactory.createMenuItems(mStyle);
		popup = new AppMenuPopup(mContext, anchor, mStyle, listener);
		popup.setController(this);

	}

    public AppMenuController(Context context, View anchor, int style, @Nullable WujiMainMenuListener listener){
        this(context, anchor, style, "wuji", listener);
    }

	/**
	 * @param listener
	 * Sets the listener to notify when app menu item is clicked.
	 */
	public void setItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}


	@Override
	public boolean onMenuItemClick(View view, WujiMenuItem item) {
		// A disabled item yields true with no other effect. An enabled item yields the external
		// listener's answer, or false when no listener is set.
		boolean clickDelegated = true;
		
		if (item.isEnable() ) {
			if (shouldDismissAfterClick(item)) {
				// Dismissal starts before the listener runs, so the listener sees the popup
				// already closing.
				dismissWithAnimation(true);
			}
			clickDelegated = false;
			if (itemClickListener != null) {
				clickDelegated = itemClickListener.onMenuItemClick(view, item);
			}
		}
		
		return clickDelegated;
	}

	
	//实现OnKeyListener借口
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Show the app menu UI.
	 */
	public void show() {
       show(0);
    }

    //多状态处理
    public void show(int isFavoritePage){
        if (popup == null) {
            return;
        }
        // Calling show while the menu is up closes it instead, so the same call works as a toggle.
        if (isShowing()) {
            dismissWithAnimation(true);
        } else {
            // Items are adjusted before they are handed to the popup, so the popup gets them in
            // the state that matches this call.
            prepareItems(isFavoritePage);
            popup.setMenuItems(menuItems);
            popup.showView();
        }
    }

	public void dismissWithAnimation(boolean animated){
		popup.dismissWithAnimation(animated);
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}
	
	/**
	 * @param item
	 * Whether the menu is dismissed after this item is clicked.
	 */
	private boolean shouldDismissAfterClick(WujiMenuItem item) {
		// Returns true for every item, so each enabled click closes the menu.
		return true;
	}
    private void updateItemsForState(int isFavoritePage){
		// The mode is set to NORMAL on each preparation and pushed to the popup before the items
		// are walked.
		mode= WujiAppMenuMode.NORMAL;
		popup.setMode(mode);
		Iterator<WujiMenuItem> iter = menuItems.iterator();
		while (iter.hasNext()) {
            WujiMenuItem item = iter.next();
            int id = item.getItemId();
            // When isFavoritePage is 0, item 38 is removed through the iterator, which avoids a
            // ConcurrentModificationException. The removed item also skips the listener assignment
            // below.
            if(id==38&&isFavoritePage==0) {
               iter.remove();
               continue;
            }
			switch (id) {
				case 38:
                    // isFavoritePage 2 gives item 38 the cancel-favorite title and 1 gives it the
                    // favorite title, both with the same icon. Any other value leaves the item as
                    // created.
                    if(isFavoritePage==2) {
                        item.setTitle(R.string.wujiapp_menu_text_cancel_favorite);
                        item.setIcon(R.drawable.wujiapp_menu_item_add_fav_ic);
                        break;
                    }
                    if(isFavoritePage==1) {
						item.setTitle(R.string.wujiapp_menu_text_favorite);
						item.setIcon(R.drawable.wujiapp_menu_item_add_fav_ic);
					}
					break;
				default:
					break;
			}
			// Every item left in the list routes its clicks to onMenuItemClick above.
			item.setMenuItemClickListener(this);
		}
    }

	private void prepareItems(int isFavoritePage){
		if(menuItems!=null){
			updateItemsForState(isFavoritePage);
		}
	}

    public void setUiFlags(int uiFlags) {
        popup.setUiFlags(uiFlags);
    }
}
