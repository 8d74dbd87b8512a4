/*
 * Holds a wallet theme's colours as hex strings for the screens to read. Only getters exist, so
 * each value comes from its field default or from what the JSON reader writes into the field.
 * Buttons have three states (clickable, pressed and disabled), and each state has a fill, a stroke
 * and a text colour.
 */
package com.velvilor.wallet.bizbase.bean;

import java.io.Serializable;

/**
 * Colours of a wallet theme (asset wallet/theme.json, or the host's JSON). A colour the JSON leaves out is a neutral
 * grey; the default theme is all grey.
 */
public class SPTheme implements Serializable {
    private String themeColor = "#393A3F";
    private String iconColor = "#393A3F";
    private String textColor = "#393A3F";
    /**
     * The only field with no default, so it stays null unless the JSON sets it.
     */
    private String loadingText;
    private String button_clickable = "#393A3F";
    private String buttonStroke_clickable = "#393A3F";
    /**
     * Pressed fill and stroke are a darker grey than the clickable #393A3F.
     */
    private String button_clickDown = "#2A2B2F";
    private String buttonStroke_clickDown = "#2A2B2F";
    /**
     * Disabled fill and stroke are a lighter grey, paired with an off-white text colour further
     * down.
     */
    private String button_cantClick = "#B5B6B8";
    private String buttonStroke_cantClick = "#B5B6B8";
    private String buttonText_clickable = "#FFFFFF";
    private String buttonText_clickDown = "#E6E6E6";
    private String buttonText_cantClick = "#F2F2F2";

    public String getThemeColor() {
        return themeColor;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getLoadingText() {
        return loadingText;
    }

    public String getButton_clickable() {
        return button_clickable;
    }

    public String getButtonStroke_clickable() {
        return buttonStroke_clickable;
    }

    public String getButton_clickDown() {
        return button_clickDown;
    }

    public String getButtonStroke_clickDown() {
        return buttonStroke_clickDown;
    }

    public String getButton_cantClick() {
        return button_cantClick;
    }

    public String getButtonStroke_cantClick() {
        return buttonStroke_cantClick;
    }

    public String getButtonText_clickable() {
        return buttonText_clickable;
    }

    public String getButtonText_clickDown() {
        return buttonText_clickDown;
    }

    public String getButtonText_cantClick() {
        return buttonText_cantClick;
    }
}
