package com.cocos.game.task;

/**
 * A running install of a local game package, which the runtime cancels with its requests.
 */
public interface LocalPackageTask {
    void cancel();
}
