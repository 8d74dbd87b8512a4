/*
 * Gives callers the launcher they register callbacks on and launch through.
 */
package com.qx.wuji.process.ipc.activity.result;

public interface IpcHost {
    IpcLauncher getLauncher();
}
