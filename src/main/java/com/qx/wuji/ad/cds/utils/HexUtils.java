/*
 * Turns bytes into lower-case hex text, two digits per byte.
 */
package com.qx.wuji.ad.cds.utils;

public class HexUtils {
    /** Lower-case hex, two digits a byte. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps a signed byte to 0..255, e.g. -1 to 255, printed as ff; %02x pads 10
            // to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
