/*
 * Serializable advert record whose public fields are filled directly, and which can nest carousel
 * and small adverts of the same type.
 */
package com.velvilor.wallet.home.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 广告活动
 */
public class SPAdvertDetail implements Serializable {
    private static final long serialVersionUID = 7396000482954268711L;

    public String title;
    public List<String> imageUrls;
    public String content;
    public List<String> showUrls;
    public List<String> clickUrls;
    public String adCode;
    public String adType;
    public String desc;
    public String distance;
    public boolean marqueen; // 是否滚动
    public List<String> tImages;
    public List<String> tImagesType;
    public List<String> inviewUrls;
    public String typeId;
    public String needLogin;
    public String advertHomeType;
    public String landingUrl; // 落地页url
    public String contentId; // 资讯id
    public String contentName;
    public String showTime; // 展示时间
    public int orderBy;
    public List<SPAdvertDetail> carouselAdverts; // 轮播广告
    public List<SPAdvertDetail> smallAdverts;
    public String aliasName;

    public SPAdvertDetail() {
    }

    /**
     * First image URL, or null when the list is null or empty.
     */
    public String getImgUrl() {
        if (imageUrls != null && imageUrls.size() > 0)
            return imageUrls.get(0);
        return null;
    }

    /**
     * Parses showTime only when it is all digits, e.g. "15" gives 15, while null, "" or "-5" give
     * 0; a digit string beyond int range still reaches Integer.valueOf and throws
     * NumberFormatException.
     */
    public int getShowTime() {
        if (!TextUtils.isEmpty(showTime) && TextUtils.isDigitsOnly(showTime))
            return Integer.valueOf(showTime);
        return 0;
    }
}
