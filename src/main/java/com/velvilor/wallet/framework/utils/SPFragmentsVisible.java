/*
 * A stack of names whose toString lists the entries from bottom to top, each followed by "->",
 * then logs and caches that text; for example, ["A","B"] gives "A->B->".
 */
package com.velvilor.wallet.framework.utils;

import com.velvilor.core.assertion.Logger2;

import java.util.Stack;

public class SPFragmentsVisible extends Stack<String> {
    private StringBuilder fragments_visible;

    /**
     * Null until toString has run; afterwards it holds the most recently built text.
     */
    public StringBuilder getFragments_visible() {
        return fragments_visible;
    }

    @Override
    public synchronized String toString() {
        fragments_visible = new StringBuilder();
        for (String t : this) {
            fragments_visible.append(t).append("->");
        }
        Logger2.log("walletdev","FragmentsVisible: "+fragments_visible.toString());
        return fragments_visible.toString();
    }
}
