package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public abstract class BaseHandler implements HandlerContract {

    @NotNull
    public abstract SessionTag createTag();

    public BaseHandler() {
        long now = System.currentTimeMillis();
        HandlerContract.registry.dispatch(new Object[]{this}, -1807070358, 1807070359, (int) now);
    }

}
