/*
 * Wraps one ad response result as an AdElementInfo, reading everything from the first item of the
 * result. The constructor first builds a flat JSON object for the superclass through the static
 * adsJson, then keeps the result and its first item for later getters. Those getters fall back to
 * null, 0 or -1 when the result, the item or the video part is absent. The download URL, path,
 * status and id are plain mutable fields held for callers.
 */
package com.pelrevan.ad;

import android.net.Uri;

import com.qx.wuji.ad.cds.entity.PangolinVideoBean;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean.ResultBean;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean.ResultBean.ItemBean;
import com.qx.wuji.ad.cds.entity.WujiAdResponseBean.ResultBean.ItemBean.AppEntity;
import com.qx.wuji.ad.entity.AdElementInfo;

import org.json.JSONObject;

public class WujiAdElementInfo extends AdElementInfo {
    private String mDlUrl;
    private Uri downloadPath;
    private int downloadStatus = 1;
    // downloadId -1为未下载
    private long downloadId = -1;
    private ResultBean adsResult;
    private ResultBean.ItemBean resultItem;

    public WujiAdElementInfo(ResultBean result) {
        super(adsJson(result));
        adsResult = result;
        // With an empty item list resultItem stays null, so mDlUrl and the item-based getters
        // return null or 0.
        if (adsResult != null && adsResult.item.size() > 0) {
            resultItem = adsResult.item.get(0);
        }
        mDlUrl = resultItem == null ? null : resultItem.dlUrl;
    }

    public String getEndFrameCoverUrl() {
        PangolinVideoBean bean = getPangolinVideo();
        return bean != null ? bean.coverUrl : null;
    }


    public int getCommentNum() {
        PangolinVideoBean pangolinVideo = getPangolinVideo();
        return pangolinVideo != null ? pangolinVideo.commentNum : 0;
    }

    public int getScore() {
        PangolinVideoBean pangolinVideo = getPangolinVideo();
        return pangolinVideo != null ? pangolinVideo.score : 0;
    }

    public String getAppMd5() {
        return resultItem != null ? resultItem.downloadMd5 : null;
    }

    public String getDlUrl() {
        return mDlUrl;
    }

    public void setDlUrl(String mDlUrl) {
        this.mDlUrl = mDlUrl;
    }

    public float getAwardCountdown() {
        PangolinVideoBean pangolinVideo = getPangolinVideo();
        return pangolinVideo != null ? pangolinVideo.awardCountdown : 0f;
    }

    public void setDownloadPath(Uri downloadPath) {
        this.downloadPath = downloadPath;
    }

    public Uri getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * size is used as a list index: with two images, getImg(1) gives the second url and getImg(2)
     * returns null.
     */
    public String getImg(int size) {
        if (null != resultItem
                && size >= 0
                && size < resultItem.imgs.size()) {
            ItemBean.ImgsBean imgsBean = resultItem.imgs.get(size);
            if (null != imgsBean) {
                return imgsBean.url;
            }
        }
        return null;
    }

    public int getAdType() {
        // -1 marks a missing result; otherwise the result's own type is returned.
        if (null == adsResult) {
            return -1;
        }
        return adsResult.type;
    }

    public ResultBean getAdsResult() {
        return adsResult;
    }

    private PangolinVideoBean getPangolinVideo() {
        return resultItem != null ? resultItem.pangolinVideo : null;
    }

    public ItemBean getResultItem() {
        return resultItem;
    }

    /**
     * Static because it runs inside the super call, before any field is set; each group of keys is
     * added only when its source object exists.
     */
    private static JSONObject adsJson(ResultBean result) {
        JSONObject ret = new JSONObject();
        ItemBean itemBean = null;
        if (result != null && result.item.size() > 0) {
            itemBean = result.item.get(0);
        }
        PangolinVideoBean v = null;
        AppEntity app = null;
        if (null != itemBean) {
            app = itemBean.app;
            v = itemBean.pangolinVideo;
        }
        try {
            if (null != result) {
                ret.put("id", result.id);
                // validPeriod is multiplied by 60, so a validPeriod of 5 yields an expiration of
                // 300.
                ret.put("expiration", result.validPeriod * 60);
                ret.put("type", result.template);
            }
            if (null != itemBean) {
                ret.put("desc", itemBean.digest);
                ret.put("curl", itemBean.url);
                ret.put("act", itemBean.action);
                ret.put("tit", itemBean.title);
            }
            if (null != v) {
                ret.put("vurl", v.videoUrl);
                ret.put("w_picurl", v.coverUrl);
                ret.put("duration", v.videoDuration);
            }
            if (null != app) {
                ret.put("icon", app.icon);
                ret.put("appname", app.name);
                ret.put("pk", app.pkg);
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * True only when the first item has a tag whose text equals the given text; with no item the
     * result is false.
     */
    public boolean checkDsp(String text) {
        if (resultItem != null) {
            for (int i = 0; i < resultItem.tags.size(); i++) {
                if (text.equals(resultItem.tags.get(i).text)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
