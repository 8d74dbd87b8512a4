/*
 * Hook for flushing response data; HttpManager uses NoOp, which does nothing.
 */
package com.qx.wuji.http;

import java.io.IOException;

public interface ResponseFlusher {

    void flush() throws IOException;

    class NoOp implements ResponseFlusher {

        @Override
        public void flush() throws IOException {

        }
    }

}
