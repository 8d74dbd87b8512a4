/*
 * Holds the rules of a liveness session (allowed actions, how many must be done, pass and fail
 * limits, timeout) plus model and storage paths, and turns them into a JSON string for the
 * detector. The constructor applies the default preset through applyPreset(0) and copies the paths
 * from DetectorConfig. After that, applyPreset can switch to a named preset or fields can be
 * edited directly. validate checks that the fields agree with each other, and toString emits the
 * JSON. In both validate and toString, useCustomActions decides whether actionList or
 * candidateActions is used.
 */
package com.cytalin.face.livenessdetectorsdk.model;

import com.cytalin.face.livenessdetectorsdk.core.config.DetectorConfig;
import com.cytalin.face.livenessdetectorsdk.utilities.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  description：活体初始化配置信息
 */
public class LivenessDetectorConfig {

    /**
     *  预设规则的定义
     *   PRESET_1_STEPS
     *         候选动作：抬头、左转、右转、张嘴、闭眼
     *         需要完成3个动作，最多允许失败1个
     *   PRESET_2_STEPS
     *         候选动作：抬头、左转、右转、张嘴、闭眼
     *         需要完成2个动作
     *   PRESET_3_STEPS
     *         候选动作：抬头、左转、右转、张嘴、闭眼
     *         需要完成1个动作
     *   PRESET_VERIFY_ONLY
     *         使用固定的动作列表，不限制超时时间
     *   其他
     *         候选动作：抬头、摇头、张嘴、闭眼
     *         需要完成3个动作
     */
    public static final int PRESET_1_STEPS = 1;
    public static final int PRESET_2_STEPS = 2;
    public static final int PRESET_3_STEPS = 3;
    public static final int PRESET_VERIFY_ONLY = 4;

    //设置模板路径
    public String modelPath = DetectorConfig.modelDirPath;

    //候选动作列表
    public List<Integer> candidateActions = new ArrayList<>();

    //规则是否是自定义的
    public boolean useCustomActions = false;

    //如果useCustomActions=true，需要给定自定义的动作列表
    public List<Integer> actionList = new ArrayList<>();

    /**
     * Every preset resets this to 0; validate does not check it and toString does not write it.
     */
    public int actionIndex;

    //需要完成的动作数
    public int totalActions;

    //最少通过动作数
    public int minPassCount;

    //最多允许失败动作数
    public int maxFailCount;

    //超时时间
    public int timeoutMs;

    //sd卡路径
    public String sdcardPath;

    /**
     * Throws IllegalArgumentException at the first broken rule. Only the list chosen by
     * useCustomActions is checked, and it must hold at least totalActions entries.
     */
    public void validate() throws Exception {
        // 动作校验
        if (useCustomActions) {
            if(actionList == null || actionList.isEmpty()) {
                throw new IllegalArgumentException("动作列表不能为空或null");
            }

            if(actionList.size() < totalActions) {
                throw new IllegalArgumentException("动作列表中的动作数少于需要完成的动作数");
            }
        } else {
            if(candidateActions == null || candidateActions.isEmpty()) {
                throw new IllegalArgumentException("候选动作列表不能为空或null");
            }
            if(candidateActions.size() < totalActions){
                throw new IllegalArgumentException("候选动作列表中的动作少于需要完成的动作数。无法生成合法的动作序列");
            }
        }

        // 需要完成的动作数、最少通过动作数、最多允许失败动作数(不能<0)
        if(totalActions <= 0 || maxFailCount < 0|| minPassCount < 0) {
            // totalActions must be at least 1, while minPassCount and maxFailCount may be 0.
            throw new IllegalArgumentException("需要完成的动作数、最少通过动作数、最多允许失败动作数不能<0");
        }
        // 最少通过动作数不能大于需要完成的动作数
        if(minPassCount > totalActions) {
            throw new IllegalArgumentException("最少通过动作数不能大于需要完成的动作数");
        }

        // 最多允许失败的动作数不能大于需要完成的动作数。否则用户永远不会失败
        if(maxFailCount >= totalActions){
            // Equality also throws: with totalActions 3, maxFailCount 2 passes and 3 is rejected.
            throw new IllegalArgumentException("最多允许失败的动作数不能大于需要完成的动作数，否则用户永远不会失败");
        }

        // 超时时间
        if(timeoutMs <= 100){
            // Any value up to 100, including 0 and negatives, is rejected; the verify-only
            // preset's Integer.MAX_VALUE passes.
            throw new IllegalArgumentException("超时时间不能太小");
        }
    }

    /**
     * 把完整的配置信息json化
     */
    @Override
    public String toString() {
        // Builds three nested objects, action_generator, session_validator and
        // facial_action_verifier, under one root. totalActions is written twice, as total_actions
        // and as max_actions.
        JSONObject config = new JSONObject();
        JSONObject actionGenerator = new JSONObject();
        JSONObject sessionValidator = new JSONObject();
        JSONObject facialActionVerifier = new JSONObject();
        JSONArray candidateActionList = new JSONArray();
        JSONArray _actionList = new JSONArray();

        // Only the list in use is copied. The other JSON array stays empty, and
        // candidate_action_list is still written when it is empty.
        if(useCustomActions) {
            for (int i = 0; i < actionList.size(); ++i) {
                _actionList.put(actionList.get(i));
            }
        } else {
            for (int i = 0; i < candidateActions.size(); i++) {
                candidateActionList.put(candidateActions.get(i));
            }
        }

        try {
            // 配置参数放入 actionGenerator 中
            actionGenerator.put("total_actions", totalActions);
            actionGenerator.put("candidate_action_list", candidateActionList);
            if(useCustomActions) {
                actionGenerator.put("action_list", _actionList);
            }
            // 配置参数放入 sessionValidator 中
            sessionValidator.put("min_pass", minPassCount);
            sessionValidator.put("max_fail", maxFailCount);
            sessionValidator.put("max_actions", totalActions);
            sessionValidator.put("timeout_ms", timeoutMs);

            // facialActionVerifier 的参数
            facialActionVerifier.put("model_path", modelPath);


            // 拼起来
            config.put("action_generator", actionGenerator);
            config.put("session_validator", sessionValidator);
            config.put("facial_action_verifier", facialActionVerifier);
            config.put("sdcard_path", sdcardPath);

        } catch (JSONException e) {
            // On this exception the error is logged and whatever was put before it is returned, so
            // the string may be a partial or empty object.
            Logger.error("LivenessDetectorConfig",
                "JSONException at LivenessDetector::init", e);
        }

        // 返回json化的配置信息
        return config.toString();
    }

    /**
     *  设置动作规则
     * @param which
     */
    public void applyPreset(int which){
        // Unknown values, including the 0 used by the constructor, fall to the default branch.
        // Each branch assigns only the fields it lists. The lists come from Arrays.asList, so they
        // are fixed-size: replace them rather than add to them.
        switch (which) {
            case PRESET_1_STEPS:
                candidateActions = Arrays.asList(new Integer[]{53, 51, 52, 1, 3});
                actionIndex = 0;
                totalActions = 3;
                minPassCount = 2;
                maxFailCount = 1;
                timeoutMs = 10000;
                break;
            case PRESET_2_STEPS:
                candidateActions = Arrays.asList(new Integer[]{53, 51, 52, 1, 3});
                actionIndex = 0;
                totalActions = 2;
                minPassCount = 2;
                maxFailCount = 0;
                timeoutMs = 10000;
                break;
            case PRESET_3_STEPS:
                candidateActions = Arrays.asList(new Integer[]{53, 51, 52, 1, 3});
                actionIndex = 0;
                totalActions = 1;
                minPassCount = 1;
                maxFailCount = 0;
                timeoutMs = 10000;
                break;
            case PRESET_VERIFY_ONLY:
                useCustomActions = true;
                // Action 50 is the only fixed step. timeoutMs is set to Integer.MAX_VALUE to match
                // the no-time-limit rule in the preset description above.
                actionList = Arrays.asList(new Integer[]{50});
                actionIndex = 0;
                totalActions = 1;
                minPassCount = 1;
                maxFailCount = 0;
                timeoutMs = Integer.MAX_VALUE;
                break;
            default:
                totalActions = 3;
                candidateActions = Arrays.asList(new Integer[]{53, 60, 1, 3});
                actionIndex = 0;
                minPassCount = 3;
                maxFailCount = 0;
                timeoutMs = 10000;
        }
    }

    public LivenessDetectorConfig() { // 默认的预设，可以通过applyPreset()选择别的
        applyPreset(0);

        modelPath = DetectorConfig.modelDirPath;

        // sdcardPath has no initializer, so it is null until this line runs.
        sdcardPath = DetectorConfig.sdcardPath;
    }
}
