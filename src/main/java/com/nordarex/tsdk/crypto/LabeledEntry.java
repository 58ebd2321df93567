/*
 * Pairs the completion flag passed to FlagHolder with a label string that is stored once and
 * returned by getLabel.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public class LabeledEntry extends FlagHolder {
    private static int accessCounter;
    private static long seedValue;
    private static char[] charTable;
    private static int accessState;
    private final String label;

    /**
     * The counter updates only change accessState; the returned value is always the stored label.
     */
    public final String getLabel() {
        int counter = LabeledEntry.accessCounter;
        int round = counter + 27;
        accessState = round % 128;
        int parity = round % 2;
        String label = this.label;
        int nextRound = counter + 83;
        accessState = nextRound % 128;
        int nextParity = nextRound % 2;
        return label;
    }

    static {
        // accessState is set before initValues runs, and the results of the library calls that
        // follow are discarded.
        accessState = 1;
        initValues();
        TextUtils.lastIndexOf("", '0', 0);
        ExpandableListView.getPackedPositionForChild(0, 0);
        ViewConfiguration.getMinimumFlingVelocity();
        ViewConfiguration.getScrollBarSize();
        TextUtils.lastIndexOf("", '0');
        TextUtils.indexOf("", "", 0);
        ViewConfiguration.getScrollBarSize();
        ViewConfiguration.getJumpTapTimeout();
        android.os.Process.myPid();
        Gravity.getAbsoluteGravity(0, 0);
        ViewConfiguration.getZoomControlsTimeout();
        Color.alpha(0);
        int round = accessCounter + 7;
        accessState = round % 128;
        int parity = round % 2;
    }

    static void initValues() {
        seedValue = 5207106295850699044L;
        charTable = new char[]{};
    }

    public LabeledEntry(boolean complete, String label) {
        super(complete);
        // The label is stored as given, including null, and cannot be changed after construction.
        this.label = label;
    }
}
