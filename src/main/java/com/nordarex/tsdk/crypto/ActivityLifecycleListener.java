/*
 * Callback contract that is given the Activity that has just started or stopped.
 */
package com.nordarex.tsdk.crypto;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

public interface ActivityLifecycleListener {
    
    public void onActivityStarted(@NotNull Activity activity);
    
    public void onActivityStopped(@NotNull Activity activity);
    
}
