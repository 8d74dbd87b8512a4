package com.qx.wuji.apps.model;

/** A page to open: its URL and the route it is known by. */
public class PageParams {
    public final String url;
    public final String route;

    private PageParams(String url, String route) {
        this.url = url;
        this.route = route;
    }

    public static PageParams create(String url, String route) {
        return new PageParams(url, route);
    }
}
