package com.nordarex.tsdk.crypto;

import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class KeyTable {
    private static char seed;

    private static char[] table;

    private static int offset;

    private static int counter = 1;

    /**
     * Always false: Boolean.valueOf(false) returns the shared Boolean.FALSE instance.
     */
    public static final Boolean READY = Boolean.valueOf(false);

    static  {
        // Runs first so seed and table are set before the rest of this block.
        initTable();
        // Filler calls; their results are discarded.
        ViewConfiguration.getWindowTouchSlop();
        ViewConfiguration.getMaximumFlingVelocity();
        Process.myTid();
        KeyEvent.keyCodeFromString("");
        TextUtils.indexOf("", "", 0);
        ViewConfiguration.getMaximumDrawingCacheSize();
        KeyEvent.keyCodeFromString("");
        View.getDefaultSize(0, 0);
        // offset is never assigned, so next is 0 + 89 = 89 and counter becomes 89. Being odd, it
        // skips the throw null branch, which would fail class initialisation with a
        // NullPointerException.
        int next = offset + 89;
        counter = next % 128;
        if ((next % 2 == 0 ? 92 : 86) != 86) {
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    private static void initTable() {
        seed = '\u59c1';
        // The table holds 64 entries, so indexes must stay within 0 to 63.
        table = new char[]{'\u6c37', '\u6c21', '\u6c22', '\u6c7d', '\u6c0f', '\u6c02', '\u6c30', '\u6fcd', '\u6c04',
                '\u6c1c', '\u6c14', '\u6c20', '\u6c79', '\u6c7f', '\u6c10', '\u6fc9', '\u6c61', '\u6c2a', '\u6c1f',
                '\u6c06', '\u6c3f', '\u6c7b', '\u6c2f', '\u6fc3', '\u6c25', '\u6c1e', '\u6c32', '\u6c78', '\u6c1d',
                '\u6fca', '\u6c3c', '\u6c39', '\u6c27', '\u6c6e', '\u6c3a', '\u6c36', '\u6fcc', '\u6c26', '\u6c64',
                '\u6c17', '\u6c65', '\u6c12', '\u6c11', '\u6c07', '\u6c63', '\u6c7a', '\u6fcb', '\u6c77', '\u6fc1',
                '\u6c23', '\u6fcf', '\u6c0d', '\u6c16', '\u6c03', '\u6c08', '\u6fce', '\u6fc8', '\u6c0e', '\u6c0b',
                '\u6c3e', '\u6c01', '\u6fc0', '\u6c62', '\u6c3d'};
    }
}
