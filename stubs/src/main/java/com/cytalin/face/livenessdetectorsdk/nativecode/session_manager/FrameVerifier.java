package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import android.os.Environment;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native liveness session of libfacial_action (JNI), which cannot be had. It runs the session
 * that the config asks for by a script, without looking at faces: the actions are the config's action_list, or
 * total_actions of its candidates in random order; each action passes after {@link #FRAMES_PER_ACTION} frames and
 * the session passes (state 2) once all have; it times out (state 4) when timeout_ms has gone by since its first
 * frame. The frame on which an action passed is kept as evidence (its luma as grey pixels at the target size).
 * The model directory that the config names must hold the extracted model, else initSession answers -2.
 * buildEvidence answers Base64 of the JSON {"token": token, "evidence": json}.
 */
public class FrameVerifier {
    static final int FRAMES_PER_ACTION = 5;

    private List<Integer> actions;
    private final List<Integer> results = new ArrayList<>();
    private final List<VerifyFrame> verifyFrames = new ArrayList<>();
    private long timeoutMs;
    private long startTs = -1;
    private int framesInAction;
    private int sessionState = 1;

    public int initSession(String jsonConfig) {
        try {
            JSONObject config = new JSONObject(jsonConfig);
            String[] model = new File(config.getJSONObject("facial_action_verifier").getString("model_path")).list();
            if (model == null || model.length == 0) {
                return -2;
            }
            JSONObject generator = config.getJSONObject("action_generator");
            int total = generator.getInt("total_actions");
            JSONArray list = generator.has("action_list") ? generator.getJSONArray("action_list")
                    : generator.getJSONArray("candidate_action_list");
            actions = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                actions.add(list.getInt(i));
            }
            if (!generator.has("action_list")) {
                Collections.shuffle(actions);
            }
            if (total <= 0 || actions.size() < total) {
                return -1;
            }
            actions = actions.subList(0, total);
            timeoutMs = config.getJSONObject("session_validator").getLong("timeout_ms");
            results.clear();
            results.add(0);
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public void delete() {
        actions = null;
        verifyFrames.clear();
    }

    public String appendFrame(byte[] data, NativeSessionParams params, int frameNo, long timestamp, int quality,
                              boolean save) {
        int rtn = 0;
        boolean changed = false;
        long elapsed = startTs < 0 ? 0 : timestamp - startTs;
        if (actions == null || data == null || data.length < params.frameWidth * params.frameHeight * 3 / 2) {
            rtn = -3;
        } else if (sessionState == 1) {
            if (startTs < 0) {
                startTs = timestamp;
            }
            int current = results.size() - 1;
            if (elapsed > timeoutMs) {
                sessionState = 4;
                results.set(current, 2);
            } else if (++framesInAction >= FRAMES_PER_ACTION) {
                results.set(current, 1);
                verifyFrames.add(grey(data, params));
                framesInAction = 0;
                if (current == actions.size() - 1) {
                    sessionState = 2;
                } else {
                    results.add(0);
                    changed = true;
                }
            }
        }
        try {
            JSONArray actionResults = new JSONArray();
            for (int state : results) {
                actionResults.put(new JSONObject().put("state", state));
            }
            return new JSONObject().put("rtn", rtn).put("sessionState", sessionState).put("isActionChanged", changed)
                    .put("currentActionIndex", results.size() - 1)
                    .put("remainTimeoutMilliSecond", (int) Math.max(0, Math.min(Integer.MAX_VALUE, timeoutMs - elapsed)))
                    .put("actionTypes", new JSONArray(actions == null ? new ArrayList<Integer>() : actions))
                    .put("actionResults", actionResults).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public int getVerifyFrameCount() {
        return verifyFrames.size();
    }

    public VerifyFrame getVerifyFrame(int index) {
        return verifyFrames.get(index);
    }

    public String buildEvidence(String token, String json) {
        try {
            String evidence = new JSONObject().put("token", token).put("evidence", new JSONObject(json)).toString();
            return Base64.encodeToString(evidence.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        } catch (JSONException e) {
            return "";
        }
    }

    public void saveFrame(byte[] data, NativeSessionParams params, int frameNo, long timestamp, String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, frameNo + "_" + timestamp + ".nv21"))) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The frame's luma (the first plane of NV21), sampled down to the target size, as opaque grey pixels. */
    private static VerifyFrame grey(byte[] nv21, NativeSessionParams params) {
        int w = params.targetWidth;
        int h = params.targetHeight;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = nv21[(y * params.frameHeight / h) * params.frameWidth + x * params.frameWidth / w] & 0xff;
                argb[y * w + x] = 0xff000000 | luma << 16 | luma << 8 | luma;
            }
        }
        return new VerifyFrame(w, h, argb);
    }
}
