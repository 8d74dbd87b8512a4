/*
 * Unpacks a game custom command from a Bundle and echoes each argument back through the handle,
 * one pushResult per argument in index order, then ends the call with success or failure. Argument
 * i is described by the key "type"+i, and its value is stored under the decimal string of i. A
 * first argument equal to the string "rt.trace" switches to event reporting instead: the second
 * argument is parsed as JSON, its "funId" and "ext" go to the event reporter, and no results are
 * pushed.
 */
package com.qx.wuji.games.action.command;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.AppPathManager;

import org.json.JSONObject;

public class CustomCommandAction implements CocosGameHandle.GameCustomCommandListener {

    @Override
    public void onCallCustomCommand(CocosGameHandle.GameCustomCommandHandle gameCustomCommandHandle, Bundle bundle) {
        boolean err = false;
        String errString = "";
        // If argc is missing from the bundle it reads as 0, so the loop is skipped and success is
        // reported with no results.
        int argc = bundle.getInt("argc");
        for (int i = 0; i < argc; i++) {
            String key = "type" + i;
            String valueType = bundle.getString(key);
            switch (valueType) {
                case "null":
                    gameCustomCommandHandle.pushResultNull();
                    break;
                case "boolean":
                    boolean valueBoolean = bundle.getBoolean(i + "");
                    gameCustomCommandHandle.pushResult(valueBoolean);
                    break;
                case "string":
                    String valueString = bundle.getString(i + "");
                    // Only index 0 triggers tracing; "rt.trace" at any later index is echoed like
                    // any other string.
                    if(i == 0 && "rt.trace".equals(valueString)) {
                        try {
                            // 入参，第2个
                            String arg = bundle.getString(1 + "");
                            Log.e("rt.trace",arg);
                            // Example: an argument 1 of {"funId":"f1","ext":{"k":1}} reports event
                            // "f1" with params {"ext":{"k":1}}. A missing key or malformed JSON
                            // throws, which is caught and turns the final result into
                            // failure("data error!").
                            JSONObject itemJson = new JSONObject(arg);
                            JSONObject params = new JSONObject();
                            params.put("ext", itemJson.get("ext"));
                            AppPathManager.getEventReporter().reportEvent(
                                    itemJson.get("funId").toString(), params.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            err = true;
                            errString = "data error!";
                        }
                        // Setting i to argc makes the loop condition false after this break, so
                        // the remaining arguments are neither read nor pushed.
                        i = argc;
                        break;
                    }
                    gameCustomCommandHandle.pushResult(valueString);
                    break;
                case "long":
                    long valueLong = bundle.getLong(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueLong);
                    break;
                case "double":
                    double valueDouble = bundle.getDouble(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueDouble);
                    break;
                case "Int8Array":
                    byte[] valueInt8Array = bundle.getByteArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueInt8Array);
                    break;
                case "Int16Array":
                    short[] valueInt16Array = bundle.getShortArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueInt16Array);
                    break;
                case "Int32Array":
                    int[] valueInt32Array = bundle.getIntArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueInt32Array);
                    break;
                case "Float32Array":
                    float[] valueFloat32Array = bundle.getFloatArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueFloat32Array);
                    break;
                case "Float64Array":
                    double[] valueFloat64Array = bundle.getDoubleArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueFloat64Array);
                    break;
                case "[boolean]":
                    boolean[] valueBooleanArray = bundle.getBooleanArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueBooleanArray);
                    break;
                case "[string]":
                    String[] valueStringArray = bundle.getStringArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueStringArray);
                    break;
                // Number arrays are read as double arrays, the same storage as Float64Array.
                case "[number]":
                    double[] valueNumberArray = bundle.getDoubleArray(String.valueOf(i));
                    gameCustomCommandHandle.pushResult(valueNumberArray);
                    break;
                // An unknown type ends the call at once with a failure naming it; results already
                // pushed for earlier arguments stay pushed, and success is not called.
                default:
                    gameCustomCommandHandle.failure("error type " + valueType);
                    return;
            }
        }
        // Only the trace path sets err, so reaching here otherwise means every argument had a
        // known type.
        if(err) {
            gameCustomCommandHandle.failure(errString);
        } else {
            gameCustomCommandHandle.success();
        }
    }
}
