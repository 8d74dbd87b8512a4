package com.velvilor.wallet.framework.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;

import com.velvilor.wallet.framework.widget.SPPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The date picker's wheel: the framework's wheel picker, with the items, the position to start on and the
 * listener as the date picker sets them. The wheel keeps the list it is given (the layout turns looping off, so the
 * list is not rotated).
 */
public class SPLoopView extends SPPickerView {
    private List<String> items = new ArrayList<>();
    private int initPosition;
    private int selectedItem;

    public SPLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getItems() {
        return items;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setItems(List<String> items) {
        this.items = items;
        setData(items);
        setInitPosition(initPosition);
    }

    /**
     * The item to select, kept for the next setItems too; a position past the end selects the last item.
     */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        if (!items.isEmpty()) {
            selectedItem = Math.max(0, Math.min(initPosition, items.size() - 1));
            setSelected(selectedItem);
        }
    }

    public void setListener(final LoopSelectListener listener) {
        setOnSelectListener(new OnSelectListener() {
            @Override
            public void onItemSelected(String selected) {
                selectedItem = items.indexOf(selected);
                listener.onItemSelected(SPLoopView.this);
            }
        });
    }
}
