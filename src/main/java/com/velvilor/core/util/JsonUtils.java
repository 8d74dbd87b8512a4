/*
 * Wraps one shared Gson instance for converting objects to and from JSON, converts a string map to
 * an org.json JSONObject, and pretty-prints JSON text with tabs.
 */
package com.velvilor.core.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private final static Gson gson = new Gson();

    /**
     * Java对象bean转Json字符串
     */
    public static String toJson(Object t) {
        return gson.toJson(t);
    }

    /**
     * Json字符串转为Java对象bean
     */
    public static <T> T fromJson(String jsonStr, Class<T> t) throws JsonParseException {
        // Gson parsing errors surface as JsonParseException or its subclasses; a null jsonStr
        // makes Gson return null.
        return gson.fromJson(jsonStr, t);
    }

    /**
     * Json字符串按指定Type转为Java对象
     */
    public static <T> T fromJsonType(String jsonStr,Type type) throws JsonParseException {
        return gson.fromJson(jsonStr,type);
    }

    /**
     * 将HashMap<String,String> 转成 JSONObject
     */
    public static JSONObject toJsonObject(HashMap<String, String> attr) {
        // A null map gives null rather than an empty object.
        if(attr==null){
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        if (attr != null) {
            try {
                for (String key : attr.keySet()) {
                    jsonObject.put(key, attr.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Json格式化
     */
    public static String formatJson(String json) {
        // Inserts a line break plus tab indentation after every { or [ and every comma, and before
        // every } or ], except inside quoted strings. All other characters, including existing
        // whitespace, are copied unchanged. For example {"a":1,"b":[2]} becomes six lines: {, then
        // tab "a":1, then tab "b":[, then two tabs 2, then tab ], then }. Null input, empty input
        // or any exception yields an empty string.
        try{
            json = json == null ? "" : json;
            if (json.equals("")) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            char last = '\0';
            char current = '\0';
            int indent = 0;
            boolean isInQuotationMarks = false;
            for (int i = 0; i < json.length(); i++) {
                last = current;
                current = json.charAt(i);
                switch (current) {
                    case '"':
                        if (last != '\\') {
                            isInQuotationMarks = !isInQuotationMarks;
                        }
                        sb.append(current);
                        break;
                    case '{':
                    case '[':
                        sb.append(current);
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indent++;
                            appendIndent(sb, indent);
                        }
                        break;
                    case '}':
                    case ']':
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indent--;
                            appendIndent(sb, indent);
                        }
                        sb.append(current);
                        break;
                    case ',':
                        sb.append(current);
                        if (last != '\\' && !isInQuotationMarks) {
                            sb.append('\n');
                            appendIndent(sb, indent);
                        }
                        break;
                    // The escaped character is copied here without inspection, so an escaped quote
                    // never toggles isInQuotationMarks. Resetting current keeps the next step from
                    // seeing a backslash as last.
                    case '\\':
                        // 反斜杠与其转义的字符原样输出
                        sb.append(current);
                        if (i + 1 < json.length()) {
                            sb.append(json.charAt(++i));
                        }
                        current = '\0';
                        break;
                    default:
                        sb.append(current);
                }
            }
            return sb.toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * A zero or negative indent, as left by unbalanced closing brackets, appends nothing.
     */
    private static void appendIndent(StringBuilder sb, int indent) {
        try{
            for (int i = 0; i < indent; i++) {
                sb.append('\t');
            }
        }catch (Exception e){

        }
    }
}
