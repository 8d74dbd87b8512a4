/*
 * Builds TLS client pieces that trust only supplied certificates. createTrustManager loads X.509
 * certificates from streams into an in-memory key store and derives an X509TrustManager from it.
 * createSocketFactory wraps such a manager in a TLS SSLContext. Checked failures are printed and
 * yield null, which Asserts.assertNotNull then reports.
 */
package com.velvilor.core.net.ssl;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.Asserts;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SslUtils {

    /** 生成SSLSocketFactory */
    public static SSLSocketFactory createSocketFactory(@NonNull X509TrustManager trustManager) {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are passed, so the context presents no client certificate, and the
            // given trust manager alone decides which servers are accepted.
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            socketFactory = context.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            Asserts.assertNotNull(socketFactory);
        }
        return socketFactory;
    }

    /** 生成证书管理器 */
    public static X509TrustManager createTrustManager(@NonNull InputStream... certificateIsStream) {
        X509TrustManager trustManager = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // 创建一个默认类型的KeyStore,存储我们信任的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Initialize the keystore defaultly.
            keyStore.load(null, null);
            // Aliases count up from zero, so three streams are stored as cert0, cert1 and cert2.
            int index = 0;
            for (InputStream certificateStream : certificateIsStream) {
                String certificateAlias = "cert" + index++;
                X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
                keyStore.setCertificateEntry(certificateAlias, cert);
                // A stream is closed after its certificate has been stored in the key store.
                if (null != certificateStream) {
                    try {
                        certificateStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            // The factory is seeded with this key store alone, so the resulting manager trusts
            // only the certificates added above and not the platform's default roots.
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // This IllegalStateException is unchecked and is not caught below, so it reaches the
            // caller; the finally block still runs the assertion first.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            Asserts.assertNotNull(trustManager);
        }
        return trustManager;
    }
}
