/*
 * Base network callback that leaves onStart and onCancel empty, reports every error as not
 * handled, and turns a JSON string response into the subclass's type argument, so subclasses only
 * need to implement onSuccess.
 */
package com.velvilor.core.net;

import android.support.annotation.NonNull;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.callback.ResponseParser;
import com.velvilor.core.util.JsonUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Locale;

public abstract class GenericNetCallback<T> implements ResponseParser<T>, NetCallback<T> {

    @Override
    public void onStart(Object tag) {
    }

    @Override
    public void onCancel(Object tag) {
    }

    @Override
    public boolean handleError(@NonNull ErrorInfo error, Object tag) {
        return false;
    }

    @Override
    public T parse(Object response) throws IOException {
        try {
            // The type argument is read from the direct superclass, so the subclass must extend
            // this class with a concrete class for T. An intermediate subclass, a generic T or a
            // non-String response fails a cast, which ends in the IOException below.
            Type superClass = getClass().getGenericSuperclass();
            Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            return JsonUtils.fromJson(((String) response), (Class<T>) type);
        } catch (Exception e) {
            e.printStackTrace();
            Asserts.fail(String.format(Locale.CHINA, "Check your <T> on SPGenericNetCallback(exception:%s)", e.getLocalizedMessage()));
            throw new IOException(e);
        }
    }
}
