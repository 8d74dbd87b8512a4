/*
 * Carries the contacts as a public ArrayList of SPContactsDetail inside resultObject, kept in the
 * order the answer gives. Either the object or the list may be null when unset.
 */
package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPContactsDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the transfer contacts query.
 */
public class SPTransQueryContactsResp extends SPBaseNetResponse {
    public ResultObject resultObject;

    public static class ResultObject implements Serializable {
        public ArrayList<SPContactsDetail> contactList;
    }
}
