/*
 * Abstract base whose subclasses supply createTag; every construction hands the new instance and
 * the current time, cut to int, to Callback.Registry.dispatch.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public abstract class BaseHandler implements Callback {

    @NotNull
    public abstract SessionTag createTag();

    public BaseHandler() {
        long now = System.currentTimeMillis();
        Callback.Registry.dispatch(new Object[]{this}, -1807070358, 1807070359, (int) now);
    }

}
