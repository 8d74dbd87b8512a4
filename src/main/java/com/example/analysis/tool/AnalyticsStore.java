/*
 * Caches report arrays on disk, one file per upload level, so the uploader can merge unsent events
 * into its next request. saveJson overwrites a level's file with the encrypted text of a whole
 * array. readJsonArray reads that file back, decrypts it and parses it. Both take the key from
 * preferences under Config.dataKeyPrefKey, so nothing is stored or loaded while that key is unset.
 * deleteFile clears a level after a successful upload, and mergeArrays joins the fresh and cached
 * arrays.
 */
package com.example.analysis.tool;

import android.content.Context;
import android.text.TextUtils;

import com.example.analysis.config.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取文件
 */
public class AnalyticsStore {


    /**
     * 获取files文件夹路径
     * @param context 上下文
     */
    public static String getBaseDir(Context context) {
        // With no context there is no files directory, so an empty base path is returned instead
        // of throwing.
        if (context == null) {
            return "";
        }
        return context.getFilesDir().getPath();
    }

    /**
     * 获取文件夹 如果没有创建文件夹
     * @param context 上下文
     */
    public static File getAnalyticsDir(Context context) {
        String str = getBaseDir(context);
        File localFile = new File(str, "analytics");
        // Created on demand, so every caller can build file paths here without checking first.
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        return localFile;
    }


    /**
     * 保存数据
     *
     * @param content 需要存入的内容
     * @param uploadLevel        上传等级 1:实时上报,2:批量上报,3:条件上报,4:注册上报
     * @param context 上下文
     */
    public static synchronized void saveJson(String content, String uploadLevel, Context context) {
        // Synchronized so that two threads saving at the same time cannot interleave the
        // delete-and-write steps. Each call replaces the file's content, so callers pass the full
        // merged array, not only the new events.
        try {
            String fileName = getFileName(uploadLevel);
            File file = new File(getAnalyticsDir(context), fileName);
            // A file over 2 MiB (2,097,152 bytes) is deleted first; writeFile then recreates it,
            // so only the new content remains.
            if (isOversized(file)) {
                file.delete();
                file = new File(getAnalyticsDir(context), fileName);
            }
            writeFile(file, content, context);
        } catch (Exception eException) {
            AppLog.logError(eException.getLocalizedMessage());
        }
    }

    /**
     * Creates the file even when nothing is written. It writes only when a key is stored and
     * encryption returns non-empty text; otherwise the file keeps whatever it held. The stream
     * opens with append false, so a write replaces all earlier content.
     */
    public static void writeFile(File localFile, String jsonStr, Context context) {
        BufferedWriter bufferedWriter = null;
        try {
            // 创建文件
            if (!localFile.exists()) {
                localFile.createNewFile();
            }
            String encryptKey = PrefsStore.getInstance(context).get(Config.dataKeyPrefKey, "");
            if (!TextUtils.isEmpty(encryptKey)) {
                String encryptStr = DesUtil.encrypt(jsonStr, encryptKey);
                if (!TextUtils.isEmpty(encryptStr)) {
                    // 获取输出流，并且关联对应的文件
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile, false), "UTF-8"));
                    bufferedWriter.write(encryptStr);// 写入文件
                }
            }

        } catch (Exception e) {
            AppLog.logError(e.getLocalizedMessage());
        } finally {
            // 关闭流
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    AppLog.logError(e.getLocalizedMessage());
                }
            }
        }
        System.out.println("文件写入成功！");
    }


    /**
     * 检查文件是否过大
     *
     * @param localFile 目标文件
     * @return true 过大 false 合理
     */
    public static boolean isOversized(File localFile) {
        // Example: a file of 2,097,153 bytes is oversized, but one of exactly 2,097,152 bytes is
        // not, since the test is strictly greater.
        if (localFile.exists() && localFile.length() > 1024 * 1024 * 2) {
            return true;
        }
        return false;
    }


    /**
     *  获取文件内容
     *
     * @param context 上下文
     * @param uploadLevel 上传等级
     */
    public static JSONArray readJsonArray(Context context, String uploadLevel) {
        // Returns null when no key is stored or when the decrypted text is not a JSON array. It
        // returns an empty array when decryption yields empty text, which is also how DesUtil
        // reports any failure.
        try {
            String content = readFile(context, uploadLevel);
            String encryptKey = PrefsStore.getInstance(context).get(Config.dataKeyPrefKey, "");
            if (!TextUtils.isEmpty(encryptKey)) {
                String decryptStr = DesUtil.decrypt(content, encryptKey);
                if (TextUtils.isEmpty(decryptStr)) {
                    return new JSONArray();
                }
                return new JSONArray(decryptStr);
            }
        } catch (JSONException e) {
            AppLog.logError(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 读取文件
     * @param context 上下文
     * @param uploadLevel 上传等级
     */
    public static String readFile(Context context, String uploadLevel) {
        // Creating a missing file lets a first read return an empty string instead of failing.
        String fileName = getFileName(uploadLevel);
        File localFile = new File(getAnalyticsDir(context), fileName);
        BufferedReader bufferedReader = null;
        StringBuilder jsonStr = new StringBuilder();
        try {
            if (!localFile.exists()) {
                localFile.createNewFile();
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(localFile), "UTF-8"));
            String jsonLine;
            // Lines are joined without separators, which drops the line breaks that Base64.DEFAULT
            // puts into the stored text; the Base64 decoder does not need them.
            while ((jsonLine = bufferedReader.readLine()) != null) {
                jsonStr.append(jsonLine);
            }
        } catch (IOException e1) {
            // An I/O failure is logged, and whatever was read so far is returned.
            AppLog.logError(e1.getLocalizedMessage());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    AppLog.logError(e.getLocalizedMessage());
                }
            }
        }
        return jsonStr.toString();
    }

    /**
     * 获取文件名
     * @param uploadLevel 上传等级
     */
    public static String getFileName(String uploadLevel) {
        // Example: level "2" maps to analysis_jsonArray_2.txt.
        return "analysis_jsonArray_" + uploadLevel + ".txt";
    }

    /**
     * 删除数据
     * @param context 上下文
     * @param uploadLevel 上传等级
     */
    public static void deleteFile(Context context, String uploadLevel) {
        String fileName = getFileName(uploadLevel);
        File locallFile = new File(getAnalyticsDir(context), fileName);
        locallFile.delete();
    }

    /**
     * When one array is null it returns the other, and when both are null it returns null.
     * Otherwise it builds a new array holding all of arrays1's items followed by arrays2's.
     * Example: [{a:1}] and [{b:2},{c:3}] give [{a:1},{b:2},{c:3}]. Every item must be a
     * JSONObject; any other item, or a parse failure, makes the result null.
     */
    public static JSONArray mergeArrays(JSONArray arrays1, JSONArray arrays2) {
        JSONArray resultJsonArray = null;
        if (arrays1 == null && arrays2 == null) {
            return resultJsonArray;
        } else if (arrays2 != null || arrays1 == null) {
            if (arrays1 != null || arrays2 == null) {
                StringBuilder tempJsonArray = new StringBuilder();
                try {
                    //当前传入的json
                    int index = arrays1.length();
                    for (int i = 0; i < index; i++) {
                        JSONObject tempJsonObject = (JSONObject) arrays1.get(i);
                        if (i == index - 1) {
                            tempJsonArray.append(tempJsonObject.toString());
                        } else {
                            tempJsonArray.append(tempJsonObject.toString()).append(",");
                        }
                    }
                    //文件中存在的json
                    index = arrays2.length();
                    // The joining comma is added only when both sides contributed, so an empty
                    // first array does not leave a leading comma.
                    if (index > 0 && tempJsonArray.length() > 0) {
                        tempJsonArray.append(",");
                    }
                    for (int i = 0; i < index; i++) {
                        JSONObject tempJsonObject = (JSONObject) arrays2.get(i);
                        if (i == index - 1) {
                            tempJsonArray.append(tempJsonObject.toString());

                        } else {
                            tempJsonArray.append(tempJsonObject.toString()).append(",");
                        }
                    }
                    //array标识
                    tempJsonArray.insert(0, "[").append("]");
                    return new JSONArray(tempJsonArray.toString());
                } catch (Exception e) {
                    return null;
                }
            } else {
                return arrays2;
            }
        } else {
            return arrays1;
        }
    }

}
