/*
 * Supplies the certificate serial number and public key through an eagerly created singleton whose
 * SPCertInfo is built lazily. A JSON copy in the global store under STORE_KEY_CERT_INFO takes
 * priority, and the JNICrypto values are used when the store holds nothing or the parse yields
 * null.
 */
package com.velvilor.wallet.bizbase.other;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.util.JsonUtils;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.zaltedex.crypto.JNICrypto;

public class SPRSACertManager {
    private static SPRSACertManager INSTANCE = new SPRSACertManager();
    private SPCertInfo certInfo;

    public static SPRSACertManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public SPCertInfo getCertInfo() {
        // The result is cached for the life of the instance, so a cert written to the store after
        // the first call is not picked up.
        if (certInfo == null) {
            String cert = StoreFactory.globalStore().get("STORE_KEY_CERT_INFO");
            if (!TextUtils.isEmpty(cert)) {
                certInfo = JsonUtils.fromJson(cert, SPCertInfo.class);
            }
            if (certInfo == null) {
                certInfo = new SPCertInfo(JNICrypto.sdpEnc7(), JNICrypto.sdpEncX509Cert());
            }
        }

        return certInfo;
    }

    @Keep
    public static class SPCertInfo {
        private String mCertSerialNo;
        private String mCertPublicKey;

        public SPCertInfo(String serialNo, String publicKey) {
            this.mCertSerialNo = serialNo;
            this.mCertPublicKey = publicKey;
        }

        public String getCertSerialNo() {
            return mCertSerialNo;
        }

        public String getCertPublicKey() {
            return mCertPublicKey;
        }
    }
}
