/*
 * Returns the device's preferred ABI: the first SUPPORTED_ABIS entry on Lollipop and later,
 * otherwise CPU_ABI.
 */
package com.cocos.game.storage;

import android.os.Build;

public class AbiUtils {

    public static String getPrimaryAbi() {
        String abi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }
        return abi;
    }

}
