package com.velvilor.wallet.home.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One group of sub-apps on the home grid.
 */
public class SPCategoryBean implements Serializable {
    public List<SPSubApp> subAppList;
}
