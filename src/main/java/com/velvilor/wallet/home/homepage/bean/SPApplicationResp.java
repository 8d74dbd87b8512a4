/*
 * Response carrying the wallet home service configuration plus a version string. ResultObject
 * keeps the server list in elementList, along with three buckets: listHeader, listAlipay and
 * listPay. The buckets start empty and are filled by a caller such as SPHomeHeadView.bindResponse;
 * nothing here clears them, so each fill appends. newOrderBy reorders elementList in place and
 * runs only when called explicitly.
 */
package com.velvilor.wallet.home.homepage.bean;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SPApplicationResp extends SPBaseNetResponse {

    private static final long serialVersionUID = -8631715492025743642L;

    public ResultObject resultObject;
    public String version;

    @Override
    public String toString() {
        return "ApplicationResp{" +
                "resultObject=" + resultObject +
                ", version='" + version + '\'' +
                '}';
    }

    public static class ResultObject implements Serializable {
        private static final long serialVersionUID = 8979408959791331409L;
        /**
         * id
         */
        public long id;
        public String configName;
        /**
         * 配置样式
         */
        public boolean flag = false;
        /**
         * 钱包首页服务列表
         */
        public List<SPApplicationBean> elementList;

        /**
         * 封装显示的钱包中间
         **/
        public List<SPApplicationBean> listHeader = new ArrayList<SPApplicationBean>();

        /**
         * WALLET_MONEY 类服务
         **/
        public List<SPApplicationBean> listAlipay = new ArrayList<SPApplicationBean>();

        /**
         * 其余服务
         **/
        public List<SPApplicationBean> listPay = new ArrayList<SPApplicationBean>();

        /**
         * 时间戳
         */
        public long timestamp;

        /**
         * Sorts elementList in place, ascending by orderBy, using a raw Comparator.
         * Collections.sort is stable, so beans with equal orderBy keep their input order; a null
         * elementList throws NullPointerException.
         */
        public void newOrderBy() {
            Collections.sort(elementList, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    SPApplicationBean bean0 = (SPApplicationBean) arg0;
                    SPApplicationBean bean1 = (SPApplicationBean) arg1;
                    // The sign of the difference decides the order: orderBy 3 against 1 gives 2,
                    // so the bean with 3 moves after the bean with 1.
                    return (bean0.orderBy - bean1.orderBy);

                }
            });
        }

        @Override
        public String toString() {
            return "ResultObject{" +
                    "id=" + id +
                    ", configName='" + configName + '\'' +
                    ", flag=" + flag +
                    ", elementList=" + elementList +
                    ", listHeader=" + listHeader +
                    ", listAlipay=" + listAlipay +
                    ", listPay=" + listPay +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }
}
