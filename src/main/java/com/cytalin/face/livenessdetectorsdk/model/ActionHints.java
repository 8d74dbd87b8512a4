/*
 * Maps numeric facial action codes to hint resource names and builds the ordered hint list shown
 * for one action. getCandidateHints always starts with the neutral hint from getStepHint(0) and
 * then appends the hints for the requested action, so its output depends entirely on getStepHint's
 * mapping.
 */
package com.cytalin.face.livenessdetectorsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to recommend the action hint by the action type
 *
 */
public class ActionHints {

    private static String actionTypeName = "FacialActionType";

    /**
     * 根据动作类型返回对应提示语的名称，
     * 如果没有，给出默认的提示语（normal）
     */
    public static String getStepHint(int actionType) {
        String hint;
        // Each known code yields the shared prefix plus a suffix; any other code, including 0,
        // gets the neutral "normal" name.
        switch (actionType) {//得到动作类型的提示语
            case 1:
                hint = "cytalin_step_hint_" + "mouthopen";
                break;
            case 3:
                hint = "cytalin_step_hint_" + "eyeclose";
                break;
            case 51:
                hint = "cytalin_step_hint_" + "headleft";
                break;
            case 52:
                hint = "cytalin_step_hint_" + "headright";
                break;
            case 53:
                hint = "cytalin_step_hint_" + "headup";
                break;
            case 54:
                hint = "cytalin_step_hint_" + "headdown";
                break;
            case 60:
                hint = "cytalin_step_hint_" + "headshake";
                break;
            default:
                hint = "cytalin_step_hint_" + "normal";
        }
        return hint;
    }

    /**
     * 先添加默认提示语，再按动作类型依次添加对应的提示语
     * 例如摇头：先添加“左转”，再添加“正脸”，再添加“右转”
     */
    public static List<String> getCandidateHints(int actionType) {
        List<String> list = new ArrayList<String>();
        list.add(getStepHint(0));//第一个是默认动作“平视”
        // An unknown code adds nothing, so the list then holds only the neutral hint; code 60
        // gives four entries: normal, headleft, normal, headright.
        switch (actionType) {
            case 1:
                list.add(getStepHint(1));//打开嘴巴
                break;
            case 3:
                list.add(getStepHint(3));//闭眼
                break;
            case 51:
                list.add(getStepHint(51));//左转
                break;
            case 52:
                list.add(getStepHint(52));//右转
                break;
            case 53:
                list.add(getStepHint(53));//抬头
                break;
            case 54:
                list.add(getStepHint(54));//低头
                break;
            case 60:
                list.add(getStepHint(51));//摇头
                list.add(getStepHint(0));
                list.add(getStepHint(52));
                break;
        }
        return list;
    }
}
