/*
 * Wraps the red points under resultObject; either level may be null when the answer carries no
 * list.
 */
package com.velvilor.wallet.home.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.home.bean.SPRedPointBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the red point query.
 */
public class SPRedPointConfigResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public List<SPRedPointBean> redPoints;
    }
}
