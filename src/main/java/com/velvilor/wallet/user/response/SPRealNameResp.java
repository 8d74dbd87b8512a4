/*
 * A getter-only holder for the real-name answer. resultObject nests the identity values, all kept
 * as Strings. The class never sets a value itself, so any field not filled from outside stays
 * null.
 */
package com.velvilor.wallet.user.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the real-name query: the user's identity data as the personal-data page shows it.
 */
public class SPRealNameResp extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject implements Serializable {
        private String trueName;
        private String gender;
        private String country;
        private String certType;
        /**
         * Already masked text as received; nothing here masks or unmasks it.
         */
        private String certNoMask;
        /**
         * Each status code has a Desc companion, and both are kept as given, with no mapping
         * between them here.
         */
        private String certCardStatus;
        private String certCardStatusDesc;
        private String certCardExpiredDateStatus;
        /**
         * A date kept as text, so any format or parsing is the caller's concern.
         */
        private String certCardExpiredDate;
        private String job;
        private String region;

        public String getTrueName() { return trueName; }
        public String getGender() { return gender; }
        public String getCountry() { return country; }
        public String getCertType() { return certType; }
        public String getCertNoMask() { return certNoMask; }
        public String getCertCardStatus() { return certCardStatus; }
        public String getCertCardStatusDesc() { return certCardStatusDesc; }
        public String getCertCardExpiredDateStatus() { return certCardExpiredDateStatus; }
        public String getCertCardExpiredDate() { return certCardExpiredDate; }
        public String getJob() { return job; }
        public String getRegion() { return region; }
    }
}
