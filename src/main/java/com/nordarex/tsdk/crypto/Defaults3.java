/*
 * Holds three Boolean flags that the static initializer sets to FALSE. Before that, the
 * initializer fills seed and an empty buffer through init() and makes a run of Android framework
 * calls whose results are discarded.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class Defaults3 {
	public static final Boolean FLAG_A;
	public static final Boolean FLAG_B;
	public static final Boolean FLAG_C;
	
	private static long seed;
	private static int counter=1;
	private static char[] buffer;
	private static int state;
	
	static {
		// init() runs first so that seed and buffer are set before any later step. counter already
		// holds 1 here because its field initializer comes before this block.
		init();
		KeyEvent.keyCodeFromString("");
		int zero = 0;
		TextUtils.indexOf("", '0', 0);
		Color.green(0);
		ViewConfiguration.getZoomControlsTimeout();
		Gravity.getAbsoluteGravity(0, 0);
		TextUtils.indexOf("", '0', 0);
		Gravity.getAbsoluteGravity(0, 0);
		View.resolveSize(0, 0);
		SystemClock.uptimeMillis();
		View.MeasureSpec.getSize(0);
		TextUtils.indexOf("", '0', 0);
		Color.green(0);
		ViewConfiguration.getScrollBarFadeDuration();
		Color.argb(0, 0, 0, 0);
		View.MeasureSpec.makeMeasureSpec(0, 0);
		Color.red(0);
		TextUtils.indexOf("", '0', 0);
		ViewConfiguration.getTapTimeout();

        FLAG_A = Boolean.FALSE;
        FLAG_B = FLAG_A;
        FLAG_C = FLAG_B;
		// With counter at 1, next is 118 and state becomes 118. That value is even, so the throw
		// branch is not taken. An odd sum would raise a NullPointerException from throw null, and
		// rethrowing it would make class initialization fail.
		int next = counter + 117;
		state = next % 128;
		if ((next % 2 != 0 ? 1 : zero) != 0) {
			try {
				throw null;
			} catch (Throwable th) {
				throw th;
			}
		}
	}
	
	static void init() {
		seed = 1142202366979735662L;
		buffer = new char[]{};
	}
}
