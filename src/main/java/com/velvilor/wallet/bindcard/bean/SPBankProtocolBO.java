package com.velvilor.wallet.bindcard.bean;

import java.io.Serializable;

/**
 * A protocol page the user agrees to when binding a card.
 */
public class SPBankProtocolBO implements Serializable {
    private String title;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
