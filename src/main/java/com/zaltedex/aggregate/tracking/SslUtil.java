/*
 * Builds TLS trust from caller-supplied certificates. createTrustManager parses each X.509 stream
 * into a fresh in-memory KeyStore and returns the single X509TrustManager that a default
 * TrustManagerFactory makes from it. createSslSocketFactory puts such a manager into a TLS
 * SSLContext and returns its socket factory. Checked failures are printed and leave a null result,
 * which AssertUtil.assertNotNull sees in each finally block.
 */
package com.zaltedex.aggregate.tracking;

import android.support.annotation.NonNull;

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

public final class SslUtil {

    /**
     * 初始化ssl 把证书加入
     */
    public static SSLSocketFactory createSslSocketFactory(@NonNull X509TrustManager x509TrustManager) {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            //把新加入的证书关联到 ssc.init
            sc.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so a null factory reaches the assertion before
            // being returned.
            AssertUtil.assertNotNull(ssfFactory);
        }

        return ssfFactory;
    }

    /**
     * Create trustManager from given certificate presenting as InputStream.
     */
    public static X509TrustManager createTrustManager(@NonNull InputStream... certificates) {
        X509TrustManager trustManager = null;

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            //创建证书存储区域
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store; KeyStore rejects entries before it is
            // loaded.
            keyStore.load(null, null);

            int index = 0;
            for (InputStream certificate : certificates) {
                //将ca证书存储起来(也就是缓存)
                String certificateAlias = "cert" + index++;
                keyStore.setCertificateEntry(certificateAlias, (X509Certificate) certificateFactory.generateCertificate(certificate));
                // Each stream is closed after it is parsed; a parse failure jumps to the catch
                // blocks first.
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            //创建TrustManager生成工厂对象
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            //从存储区域中初始化
            factory.init(keyStore);
            //根据信任机构生成trustManager
            TrustManager[] trustManagers = factory.getTrustManagers();
            // This IllegalStateException is unchecked and not among the catches, so it propagates
            // after the finally block runs.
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
            AssertUtil.assertNotNull(trustManager);
        }

        return trustManager;
    }
}
