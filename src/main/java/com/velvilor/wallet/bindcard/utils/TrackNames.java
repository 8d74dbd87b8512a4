/*
 * Event names that BindCardTracker passes to AnalyticsReporter, one per tracked step. The fields
 * are public, static and not final, so code that reassigns one changes what every later event of
 * that step reports.
 */
package com.velvilor.wallet.bindcard.utils;

/**
 * 绑卡流程埋点的事件名
 */
public class TrackNames {

	public static String addCardPage = "addCard";

	public static String ocrPage = "bindcard_ocr";

	public static String ocrNextStep1 = "ocr_next_step_1";

	public static String nextStep1 = "next_step_1";

	public static String checkCardBinPage = "checkCardBin";

	public static String checkCardBinResultPage = "checkCardBinResult";

	public static String nextStep2 = "next_step_2";

	public static String presignPage = "presign";

	public static String presignResultPage = "presignResult";

	public static String nextStep3 = "next_step_3";

	public static String bindCardPage = "BindCard";
}
