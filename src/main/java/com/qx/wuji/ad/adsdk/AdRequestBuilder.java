/*
 * Builds the JSON body of an ad request and signs parameter maps. buildRequestJson nests two
 * device snapshots, appInfo and extInfo, and then adds the request's own fields from
 * AdRequestParams and AppPathManager. Each snapshot is built once and kept in a static field. sign
 * joins map values in sorted key order, appends a secret and passes the result to md5, which
 * returns a hex digest.
 */
package com.qx.wuji.ad.adsdk;

import android.content.Context;
import android.os.Build;

import com.qx.wuji.ad.cds.utils.AdLog;
import com.qx.wuji.ad.cds.utils.DeviceIdUtils;
import com.qx.wuji.ad.cds.utils.DeviceIdentifiers;
import com.qx.wuji.ad.cds.utils.DeviceInfoUtils;
import com.qx.wuji.ad.cds.utils.HexUtils;
import com.qx.wuji.apps.runtime.AppPathManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class AdRequestBuilder {
    /**
     * Each cache is filled by the first successful call and reused for the life of the process, so
     * later changes to language, network or screen orientation do not show up in requests.
     */
    public static JSONObject cachedAppInfo;
    public static JSONObject cachedExtInfo;

    /**
     * Synchronized on the class, like getExtInfo, so concurrent callers build the snapshot once; a
     * failed build returns null and leaves the cache empty, so the next call tries again.
     */
    public static synchronized JSONObject getAppInfo(Context context) {
        if (cachedAppInfo != null) {
            return cachedAppInfo;
        }
        cachedAppInfo = new JSONObject();
        try {
            cachedAppInfo.put("appId", "WUJI");
            cachedAppInfo.put("lang", DeviceInfoUtils.getLanguage());
            cachedAppInfo.put("chanId", AppPathManager.getInstance().getChannelId());
            cachedAppInfo.put("verCode", DeviceInfoUtils.getVersionCode(context));
            cachedAppInfo.put("verName", DeviceInfoUtils.getVersionName(context));
            cachedAppInfo.put("dhid", AppPathManager.getInstance().getDhid());
            cachedAppInfo.put("uhid", AppPathManager.getInstance().getUhid());
            // imei1, imei2 and meid come from the identifier map; a missing key yields null, and
            // JSONObject.put with a null value removes the key rather than storing it.
            Map<String, String> imeimap = DeviceIdentifiers.getDeviceIds(context);
            String imei1 = imeimap.get("imei1");
            String imei2 = imeimap.get("imei2");
            String meid = imeimap.get("meid");
            cachedAppInfo.put("imei", DeviceIdUtils.getImei(context));
            cachedAppInfo.put("imei1", imei1);
            cachedAppInfo.put("imei2", imei2);
            cachedAppInfo.put("netModel", DeviceInfoUtils.getNetModel(context));
            cachedAppInfo.put("feedVer", "1000");
            cachedAppInfo.put("lac", DeviceInfoUtils.getLac(context));
            cachedAppInfo.put("meid", meid);
            cachedAppInfo.put("mac", DeviceIdUtils.getMac(context));
            cachedAppInfo.put("androidId", DeviceInfoUtils.getAndroidId(context));
            cachedAppInfo.put("lac", DeviceInfoUtils.getLac(context));
            cachedAppInfo.put("mcc", DeviceInfoUtils.getMcc(context));
            cachedAppInfo.put("mnc", DeviceInfoUtils.getMnc(context));
            cachedAppInfo.put("cid", DeviceInfoUtils.getCid(context));
        } catch (Exception e) {
            // Any exception from a getter or from put throws away the half-built object.
            cachedAppInfo = null;
        }
        return cachedAppInfo;
    }

    public static synchronized JSONObject getExtInfo(Context context) {
        if (cachedExtInfo != null) {
            return cachedExtInfo;
        }
        cachedExtInfo = new JSONObject();
        try {
            cachedExtInfo.put("androidId", DeviceInfoUtils.getAndroidId(context));
            cachedExtInfo.put("os", "android");
            cachedExtInfo.put("osApiLevel", String.valueOf(DeviceInfoUtils.getOsApiLevel()));
            cachedExtInfo.put("osVersion", Build.VERSION.RELEASE);
            cachedExtInfo.put("deviceType", "1");
            cachedExtInfo.put("screenWidth",
                    String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
            cachedExtInfo.put("screenHeight",
                    String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
            cachedExtInfo.put("deviceVendor", DeviceInfoUtils.getDeviceVendor());
            cachedExtInfo.put("deviceVersion", DeviceInfoUtils.getDeviceVersion());
            cachedExtInfo.put("screenDensity", String.valueOf(context.getResources().getDisplayMetrics().density));
            cachedExtInfo.put("appPkgName", context.getPackageName());
            cachedExtInfo.put("androidAdId", "");
            cachedExtInfo.put("isOpenScreen", "0");
            cachedExtInfo.put("isp", DeviceInfoUtils.getIsp(context));
            // The Configuration orientation int is stored as a string, read once and then cached
            // with the rest.
            cachedExtInfo.put("screenOrientation", "" + context.getResources().getConfiguration().orientation);

        } catch (Exception e) {
            cachedExtInfo = null;
        }
        return cachedExtInfo;
    }

    /**
     * Exceptions are swallowed, so the returned object may lack every field from the one that
     * failed onward, but it is never null.
     */
    public static JSONObject buildRequestJson(Context context, AdRequestParams adRequestParams) {
        JSONObject reqJson = new JSONObject();
        try {

            // A null snapshot from a failed getAppInfo or getExtInfo leaves that key out, since
            // put with null removes the mapping.
            reqJson.put("appInfo", getAppInfo(context));
            reqJson.put("extInfo", getExtInfo(context));
            reqJson.put("expAppId", AppPathManager.getInstance().getAppId());
            reqJson.put("di", adRequestParams.getAdPosition());
            reqJson.put("projectId", AppPathManager.getInstance().getProjectId());
            reqJson.put("projectVersion", adRequestParams.getProjectVersion());
            reqJson.put("limit", adRequestParams.getLimit());
            reqJson.put("pos", adRequestParams.getPos());
            reqJson.put("type", adRequestParams.getType());
            reqJson.put("from", adRequestParams.getFrom());
            reqJson.put("template", adRequestParams.getTemplate());
            reqJson.put("taiChiKey", "_IS_NEED_REQ_TMPL_");
        } catch (Exception e) {
        }

        return reqJson;

    }

    /**
     * Only values are hashed, in ascending key order, followed by the secret: for {b=2, a=1} and
     * secret k the input is "12k". An empty map hashes the secret alone, and a null value adds the
     * text "null".
     */
    public static String sign(Map<String, String> params, String secretKey) {
        Object[] keys = params.keySet().toArray();
        // The keys are Strings, so this sorts them in natural lexicographic order.
        Arrays.sort(keys);

        StringBuffer paramsBuffer = new StringBuffer();

        for (Object key : keys) {
            paramsBuffer.append(params.get(key));
        }

        return md5(paramsBuffer.append(secretKey).toString());
    }

    /**
     * Hex MD5 digest of the content's UTF-8 bytes.
     */
    public static String md5(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(content.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            return HexUtils.toHex(bytes);

        } catch (NoSuchAlgorithmException e) {
            AdLog.logException(e);
        } catch (UnsupportedEncodingException e) {
            AdLog.logException(e);
        }
        // Reached only when MD5 or UTF-8 is unavailable; callers then get an empty string instead
        // of an exception.
        return "";
    }
}
