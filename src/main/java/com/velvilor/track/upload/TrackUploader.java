/*
 * Stores tracking events per level in a local repository and uploads them in batches over HTTP(S),
 * keeping at most one upload chain per level from 1 to 4. enqueueEvent encodes an event with the
 * configured secret key and saves it, then scheduleUpload sets the level's flag and posts a task
 * to the shared TaskQueue for the dispatcher's pool. uploadLevel reads a batch, posts it, deletes
 * it on a success code, and then either clears the flag or runs again on a Timer after a
 * configured delay while rows remain. Saves, batch reads and deletes all hold the repository's
 * lock.
 */
package com.velvilor.track.upload;

import android.content.Context;
import android.text.TextUtils;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.ssl.SslUtils;
import com.velvilor.core.util.Base64Util;
import com.velvilor.core.util.DateUtils;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.tracker.api.GatewayUrls;
import com.velvilor.a.store.EventBase;
import com.velvilor.a.store.EventRepository;
import com.velvilor.a.track.TrackConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据的发送
 */
public class TrackUploader {
    /**
     * Also serves as the lock that orders saves, batch reads and deletes across the caller's
     * thread, pool threads and Timer threads.
     */
    private final EventRepository database;
    /**
     * Keyed by application context, so any Context from the same app maps to one uploader.
     */
    private static final Map<Context, TrackUploader> instances = new HashMap<Context, TrackUploader>();
    private TaskQueue taskQueue;
    /**
     * True while a level's chain, either a posted task or a pending Timer round, is active.
     * Volatile because uploadLevel clears them from pool and Timer threads without the instance
     * lock.
     */
    private volatile boolean level1Uploading = false;
    private volatile boolean level2Uploading = false;
    private volatile boolean level3Uploading = false;
    private volatile boolean level4Uploading = false;

    private TrackUploader(Context context) {
        this.database = EventRepository.getInstance(context);
        taskQueue = TaskQueue.getInstance();
    }

    /**
     * The lock on the map keeps two threads from creating two uploaders for the same application
     * context.
     */
    public static TrackUploader getInstance(Context context) {
        synchronized (instances) {
            TrackUploader instance;
            Context appContext = context.getApplicationContext();
            if (!instances.containsKey(appContext)) {
                instance = new TrackUploader(appContext);
                instances.put(appContext, instance);
            } else {
                instance = instances.get(appContext);
            }
            return instance;
        }
    }

    /**
     * 添加到数据库
     */
    public void enqueueEvent(int level, JSONObject eventMessage) {
        // Only the encoded string is stored, under the key eventMessage; if encoding yields an
        // empty string, nothing is saved and no upload is scheduled.
        String eventMessageStr = Base64Util.encrypt(eventMessage.toString(), SdkConfig.getInstance().getConfig().secretKey);
        if (!TextUtils.isEmpty(eventMessageStr)) {
            JSONObject eventMessageObject = new JSONObject();
            try {
                eventMessageObject.put("eventMessage", eventMessageStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                synchronized (database) {
                    // Saving and counting under one lock means the logged count includes this row
                    // and no batch delete falls between the two calls.
                    database.saveEvent(level, eventMessageObject);
                    Logger2.i("TRACK", "1.---->添加数据 当前数据库条数 table" + level + ": " + database.countRemaining(level) + "条  " + "线程 name:" + Thread.currentThread().getName() + "    id:" + Thread.currentThread().getId());
                }
                // Runs after the save so that a new chain can see the row; if a chain for this
                // level is already active, the call returns early and the row waits for that chain
                // or a later trigger.
                scheduleUpload(level);
            } catch (Exception e) {
                Logger2.e("TRACK", new Object[]{"enqueueEventMessage error:" + e});
            }
        }
    }

    /**
     * Gives the level another chance to upload, for example after connectivity returns; while the
     * level's chain is active it does nothing.
     */
    public void onNetworkChanged(int level) {
        Logger2.i("TRACK", "1.---->网络发生变化----" + level);
        scheduleUpload(level);
    }

    /**
     * Clears the level's upload flag, so a later event or network change can start the chain again.
     */
    private void clearUploading(int level) {
        if (level == 1) {
            level1Uploading = false;
        } else if (level == 2) {
            level2Uploading = false;
        } else if (level == 3) {
            level3Uploading = false;
        } else if (level == 4) {
            level4Uploading = false;
        }
    }

    /**
     * 获取数据 上传
     */
    private void uploadLevel(final int level) {
        // With no network the chain stops and the rows stay stored until the next event or network
        // change for this level.
        if (!NetworkUtil.isNetworkAvailable()) {
            clearUploading(level);
            return;
        }
        boolean canSuccess = true;//是否上传成功
        int uploadLimt = 0;
        int uploadSize = database.countRemaining(level);
        // With last argument 0, getUploadLimit turns the level and the pending count into a batch
        // size; 0 means the current network policy sends nothing for this level.
        uploadLimt = TrackConfig.getUploadLimit(level, uploadSize, 0);
        if (uploadLimt == 0) {
            Logger2.w("TRACK", String.format(Locale.CHINA, "您当前网络为 %s,级别为 %d，不需要发送数据，请确认您的数据发送策略！", NetworkUtil.getNetworkTypeName(), level));
            clearUploading(level);
            return;
        }
        String lastId = null;
        final List<EventBase> events;
        synchronized (database) {
            // Reads at most uploadLimt rows for this level, which is passed as a string.
            events = database.queryEvents(uploadLimt, String.valueOf(level));
            Logger2.i("TRACK", "3.---->取出数据--table" + level + "-取出数量=" + events.size());
        }
        if (events.size() == 0) {
            Logger2.i("TRACK", "!!!!!---->取出数据 0 条--" + level);
            clearUploading(level);
            return;
        }
        // The last row's id is the cutoff for the later deleteEventsUpTo that removes this batch.
        lastId = events.get(events.size() - 1).getId() + "";
        // Stays empty if building or posting throws, and the finally block treats empty as
        // failure.
        String responseCode = "";
        try {
            String recordsToSend = buildRequest(buildMessages(events));
            // The endpoint is read from the configuration on each round, so a change takes effect
            // with the next batch.
            String url = SdkConfig.getInstance().getConfig().isProduction() ? GatewayUrls.prodUrl : GatewayUrls.testUrl;
            responseCode = postRecords(url, recordsToSend, level);
        } catch (Exception e) {
            canSuccess = false;
            Logger2.i("TRACK", "Exception: " + e.getMessage());
        } finally {
            Logger2.w("TRACK", "5.---->上传完成--table" + level);
            // Success needs both no exception and the reply code 000000; the HTTP status alone
            // does not decide it, because postRecords returns only the JSON code.
            if ("000000".equals(responseCode) && canSuccess) {
                Logger2.w("TRACK", "=========================== table" + level + "上传成功" + events.size() + "条");
                synchronized (database) {
                    // The delete's return value replaces uploadSize, and the check below reads it
                    // as the count still pending.
                    uploadSize = database.deleteEventsUpTo(Integer.parseInt(lastId), level);
                }
            } else {
                Logger2.e("TRACK", new Object[]{"=========================== table" + level + "上传失败"});
                // Level 4 batches are removed even when sending fails, so they are never sent
                // again; levels 1 to 3 keep the rows.
                if (level == 4) {
                    synchronized (database) {
                        uploadSize = database.deleteEventsUpTo(Integer.parseInt(lastId), level);
                    }
                }
            }
            /**删除之后 队列仍有数据，准备开启上传**/
            if (uploadSize == 0) {
                if (level == 1) {
                    level1Uploading = false;
                    Logger2.i("TRACK", "6.---->级别1无待传数据--循环结束 🔚");
                } else if (level == 2) {
                    level2Uploading = false;
                    Logger2.i("TRACK", "6.---->级别2无待传数据--循环结束 🔚");
                } else if (level == 3) {
                    level3Uploading = false;
                    Logger2.i("TRACK", "6.---->级别3无待传数据--循环结束 🔚");
                } else if (level == 4) {
                    level4Uploading = false;
                    Logger2.i("TRACK", "6.---->级别4无待传数据--循环结束 🔚");
                }
            } else {
                Logger2.w("TRACK", "6.---->启动--循环上传--table: " + level);
                // With last argument 1, getUploadLimit yields the wait in milliseconds before the
                // next round.
                final long delayTime = TrackConfig.getUploadLimit(level, 0, 1);
                // Each round creates its own Timer thread and cancels it inside the task, so the
                // thread ends after one run. The next round then runs on that Timer thread rather
                // than the pool, and the flag stays true the whole time.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Logger2.i("TRACK", "8.---->间隔时间--开始循环--" + level);
                        uploadLevel(level);
                    }
                }, delayTime);
            }
        }
    }

    /**
     * 发送到网络
     *
     * @param urlString     url
     * @param recordsToSend 数据
     * @param level         上报级别
     * @return 如果上报成功，返回000000
     */
    private String postRecords(String urlString, String recordsToSend, int level) {
        // Returns the code field of the JSON reply, or an empty string when the reply lacks it, is
        // not JSON, or any step throws; exceptions are printed and never rethrown.
        Logger2.w("TRACK", "4.---->开始上传--table" + level);
        String returnCode = "";
        URL url = null;
        HttpURLConnection connection = null;
        BufferedOutputStream out = null;
        OutputStream os = null;
        InputStream in = null;

        try {
            int responseCode = 0;
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            if (connection != null) {
                // Only HTTPS connections get pinned certificates: each non-empty configured string
                // is read as bytes into a trust manager that backs this connection's socket
                // factory.
                if (connection instanceof HttpsURLConnection) {
                    if (SdkConfig.getInstance().getConfig().certificates != null && SdkConfig.getInstance().getConfig().certificates.size() > 0) {
                        List<InputStream> certificates = new ArrayList<InputStream>();
                        for (String cert : SdkConfig.getInstance().getConfig().certificates) {
                            if (!TextUtils.isEmpty(cert)) {
                                certificates.add(new ByteArrayInputStream(cert.getBytes()));
                            }
                        }
                        // If every configured entry was empty, the connection keeps its default
                        // socket factory.
                        if (certificates.size() > 0) {
                            // 获得证书
                            InputStream[] certificatesStreams = new InputStream[certificates.size()];
                            certificates.toArray(certificatesStreams);
                            X509TrustManager trustManager = SslUtils.createTrustManager(certificatesStreams);
                            // 通过certificate获取SocketFactory
                            SSLSocketFactory factory = SslUtils.createSocketFactory(trustManager);
                            // 设置SocketFactory
                            ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
                        }
                    } else {
                        // With no certificates configured, Asserts.fail is called only outside
                        // production; in production the default trust settings stay in place.
                        if (!SdkConfig.getInstance().getConfig().isProduction()) {
                            Asserts.fail("Please set ssl cert!");
                        }
                    }
                }
                // Redirects are not followed, so a 3xx reply is read as the response itself.
                connection.setInstanceFollowRedirects(false);
                connection.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
                // Fixed-length mode needs the UTF-8 byte count rather than the character count; a
                // Chinese character, for example, takes three bytes.
                connection.setFixedLengthStreamingMode(recordsToSend.getBytes("UTF-8").length);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                os = connection.getOutputStream();
                out = new BufferedOutputStream(os);
                out.write(recordsToSend.getBytes("UTF-8"));
                out.flush();
                responseCode = connection.getResponseCode();
                // getInputStream throws FileNotFoundException for statuses such as 404, so the
                // error stream is read instead and the server's body is still parsed.
                try {
                    in = connection.getInputStream();
                } catch (FileNotFoundException e) {
                    in = connection.getErrorStream();
                }
                byte[] responseBody = readAll(in);
                // Closed here so that closeQuietly skips it.
                in.close();
                in = null;
                String response = new String(responseBody, "UTF-8");
                String recordsDecode = "";
                // The formatted copy of the request is used only in the log below.
                recordsDecode = JsonUtils.formatJson(recordsToSend);
                // A non-2xx status is only logged; the result still comes from the body's code
                // field.
                if (responseCode < 200 || responseCode >= 300) {
                    Logger2.w("TRACK", "invalid message: \n" + recordsDecode);
                    Logger2.w("TRACK", String.format(Locale.CHINA, "ret_code: %d", responseCode));
                    Logger2.w("TRACK", String.format(Locale.CHINA, "ret_content: %s", response));
                }
                JSONObject returnData = new JSONObject(response);
                // isNull is true both for a missing key and for JSON null, so either case gives an
                // empty code.
                returnCode = returnData.isNull("code") ? "" : returnData.optString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out, os, in, connection);
        }
        return returnCode;
    }

    /**
     * Closes the buffered stream, the raw stream and the input, then disconnects; each step has
     * its own guard, so one failure does not skip the rest.
     */
    private void closeQuietly(BufferedOutputStream out, OutputStream os, InputStream in, HttpURLConnection connection) {
        //关闭连接
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                Logger2.w("TRACK", e.getMessage());
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                Logger2.w("TRACK", e.getMessage());
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Logger2.w("TRACK", e.getMessage());
            }
        }

        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Logger2.w("TRACK", e.getMessage());
            }
        }
    }

    /**
     * Keeps at most one upload chain per level. The flag is set before the task is posted and is
     * cleared by uploadLevel when the chain stops. Levels outside 1 to 4 have no flag, so each
     * call for them posts a new task.
     */
    private synchronized void scheduleUpload(final int level) {
        if (level == 1 && level1Uploading) {
            Logger2.i("TRACK", "2.---->级别1正在上传--" + level);
            return;
        }
        if (level == 2 && level2Uploading) {
            Logger2.i("TRACK", "2.---->级别2正在上传--" + level);
            return;
        }
        if (level == 3 && level3Uploading) {
            Logger2.i("TRACK", "2.---->级别3正在上传--" + level);
            return;
        }
        if (level == 4 && level4Uploading) {
            Logger2.i("TRACK", "2.---->级别4正在上传--" + level);
            return;
        }
        if (level == 1) {
            level1Uploading = true;
        } else if (level == 2) {
            level2Uploading = true;
        } else if (level == 3) {
            level3Uploading = true;
        } else if (level == 4) {
            level4Uploading = true;
        }
        // The task only starts uploadLevel once the dispatcher polls it, so different levels can
        // upload on separate pool threads at the same time.
        taskQueue.post(new Runnable() {
            @Override
            public void run() {
                Logger2.i("TRACK", "=======启动线程==========name:" + Thread.currentThread().getName() + "    id:" + Thread.currentThread().getId());
                Logger2.i("TRACK", "2.---->添加到线程队列，准备获取数据--" + level);
                uploadLevel(level);
            }
        });
    }

    /**
     * Wraps the batch array under content with fixed client fields and a timeStamp taken at send
     * time; a JSONException is only logged, and the object built so far is still returned.
     */
    private static String buildRequest(JSONArray arr) {
        JSONObject result = new JSONObject();
        try {
            result.put("clientId", "YOUR_CLIENT_ID");
            result.put("clientType", "native");
            result.put("content", arr);
            result.put("certSerial", "abcd");
            result.put("encryptType", "1");
            result.put("sign", "YOUR_SIGN");
            result.put("timeStamp", DateUtils.formatDateTime(System.currentTimeMillis()));
        } catch (JSONException e) {
            Logger2.i("TRACK", e.getLocalizedMessage());
        }
        return result.toString();
    }

    /**
     * Decodes each row with the same secret key used in enqueueEvent. Rows that decode empty or
     * are not valid JSON are left out of the array, yet they still belong to the batch whose ids
     * are deleted on success.
     */
    private JSONArray buildMessages(List<EventBase> events) {
        JSONArray eventsArr = new JSONArray();
        for (int i = 0; i < events.size(); i++) {
            try {
                String eventMessage =
                        Base64Util.decrypt(events.get(i).getEventMessage(), SdkConfig.getInstance().getConfig().secretKey);
                if (!TextUtils.isEmpty(eventMessage)) {
                    JSONObject temp = new JSONObject();
                    // The decoded text is parsed back into an object, so each message is nested as
                    // JSON rather than as a string.
                    temp.put("msgContent", new JSONObject(eventMessage));
                    eventsArr.put(temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return eventsArr;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, holding the whole body in memory.
     */
    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[8192];
        while (true) {
            int read = in.read(data, 0, data.length);
            if (read == -1) {
                break;
            }
            buffer.write(data, 0, read);
        }
        buffer.flush();
        return buffer.toByteArray();
    }
}
