package com.velvilor.browser.bridge;

/**
 * A title-bar button that the page sets through SetLeftBtn/SetRightBtn: its type ("text" or "icon"),
 * icon url, text, and the page handler that a tap on it calls.
 */
public class BridgeActions {

    private String type;
    private String icon;
    private String text;
    private String onClick;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    /**
     * The page handler named by onClick, called when the button is tapped.
     */
    public String getAppActionName() {
        return onClick;
    }
}
