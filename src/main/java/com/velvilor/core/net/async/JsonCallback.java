/*
 * Base for cache-load callbacks, with a no-op onError and a parse that maps the cached JSON string
 * onto the subclass's type argument.
 */
package com.velvilor.core.net.async;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.callback.ResponseParser;
import com.velvilor.core.util.JsonUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** 从Cache中加载数据的回调 */
public abstract class JsonCallback<T> implements ResultCallback<T>,
        ResponseParser<T> {

    @MainThread
    @Override
    public void onError(@NonNull ErrorInfo error,Object tag) {

    }

    @Override
    public T parse(Object response) throws IOException {
        try {
            // Works only when a subclass extends JsonCallback directly with a concrete class for
            // T; otherwise a cast fails and parse throws IOException.
            Type superClass = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            return JsonUtils.fromJson(((String) response), (Class<T>) type);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }
}
