/*
 * Single-method contract for a task that can be cancelled; FileDownloader implements it.
 */
package com.cocos.game.download;

public interface CancelableTask {
    void cancel();
}
