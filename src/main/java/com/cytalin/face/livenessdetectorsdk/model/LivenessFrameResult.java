/*
 * Holds one detection result parsed from the JSON string the detector returns: return code,
 * session state, whether the action changed, current action index, remaining time, and the type
 * and state of each action. readFromString fills the fields and reports success; toString gives a
 * short text form for logs.
 */
package com.cytalin.face.livenessdetectorsdk.model;

import com.cytalin.face.livenessdetectorsdk.utilities.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：描述人脸动作活体检测的返回结果
 */
public class LivenessFrameResult {

    //算法返回的状态码
    public int returnCode;

    //活体检测的状态
    public int sessionState;

    //是否切换到了下一个动作
    public boolean actionChanged;

    //当前动作的下标
    public int currentActionIndex;

    //活体检测剩余的毫秒数
    public int remainTimeoutMs;

    //动作类型列表
    public ArrayList<Integer> actionTypes = new ArrayList<>();

    //每步动作的判别的结果队列
    public ArrayList<Integer> actionResults = new ArrayList<>();

    /**
     * Deserialize the result from a JSON string to LivenessFrameResult
     *
     * @return whether the deserialization is successful
     */
    public boolean readFromString(String byteInfo) {
        // A missing key or a wrong type throws JSONException, which is logged and makes the method
        // return false. Fields set before the failure keep their new values.
        boolean isReadFromStrSuccess = false;

        try {
            Logger.debug("LivenessFrameResult", "Read LivenessFrameResult from String: "+byteInfo);

            JSONObject infoJson = new JSONObject(byteInfo);
            // Basic fields
            returnCode = infoJson.getInt("rtn");
            sessionState = infoJson.getInt("sessionState");
            actionChanged = infoJson.getBoolean("isActionChanged");
            currentActionIndex = infoJson.getInt("currentActionIndex");
            remainTimeoutMs = infoJson.getInt("remainTimeoutMilliSecond");
            // Actions
            JSONArray actionTypes_ = infoJson.getJSONArray("actionTypes");
            for (int i = 0; i < actionTypes_.length(); ++i) {
                // Entries are appended to the existing lists, which are never cleared, so reading
                // twice into one instance doubles them.
                this.actionTypes.add(actionTypes_.getInt(i));
            }
            // ActionResults
            JSONArray actionResults_ = infoJson.getJSONArray("actionResults");
            for (int i = 0; i < actionResults_.length(); ++i) {
                JSONObject actionResultJson = actionResults_.getJSONObject(i);
                // Each element is an object, and only its state field is kept; for example
                // [{"state":1}] adds 1.
                this.actionResults.add(actionResultJson.getInt("state"));
            }

            isReadFromStrSuccess = true;
        } catch (JSONException e) {
            Logger.error("LivenessFrameResult",
                "JSONException at LivenessFrameResult::fromString", e);
        }
        return isReadFromStrSuccess;
    }

    /**
     * Exportation of the result, in format of string
     *
     * @return result in string
     */
    @Override
    public String toString() {
        // returnCode, actionChanged, currentActionIndex and remainTimeoutMs are left out of this
        // text.
        String ret = "SessionState: " + this.sessionState
            + ", actionTypes: " + this.actionTypes.toString()
            + ", actionResults: " +  this.actionResults.toString();
        return ret;
    }
}
