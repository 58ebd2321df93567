/*
 * Acts as a TintSource that picks a SelectHandle by the device's API level and returns the fixed
 * DebugConfig.DEFAULT. createHandle compares Build.VERSION.SDK_INT with the constructor's minimum
 * and asks HandleFactory.dispatch for one of two handles.
 */
package com.nordarex.tsdk.crypto;

import android.os.Build;

import org.jetbrains.annotations.NotNull;

public final class SdkGate implements TintSource {

    /**
     * Inclusive bound: a device whose SDK_INT equals minSdk takes the normal branch.
     */
    private final int minSdk;

    @NotNull
    private final DebugConfig config;

    public SdkGate(int minSdk) {
        this.minSdk = minSdk;
        this.config = DebugConfig.DEFAULT;
    }

    @Override
    @NotNull
    public final SelectHandle createHandle() {
        // On a device below the required API level the handle carries "required,actual"
        if (Build.VERSION.SDK_INT < minSdk) {
            // With minSdk 26 on API 24 the passed string is "26,24".
            return (SelectHandle) HandleFactory.dispatch(new Object[]{this, minSdk + "," + Build.VERSION.SDK_INT},
                    -55659664, 55659665, (int) System.currentTimeMillis());
        }
        return (SelectHandle) HandleFactory.dispatch(new Object[]{this}, 1434510462, -1434510462,
                (int) System.currentTimeMillis());
    }

    @Override
    @NotNull
    public final DebugConfig config() {
        return config;
    }
}
