package com.velvilor.wallet.home.homepage.bean;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.bean.SPCategoryBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the home grid configuration: the sub-app groups, their timestamp and the data version.
 */
public class SPHomeInfoResp extends SPBaseNetResponse {
    public ResultObject resultObject;
    public String version;

    public static class ResultObject implements Serializable {
        public List<SPCategoryBean> categoryList;
        public String timestamp;
    }
}
