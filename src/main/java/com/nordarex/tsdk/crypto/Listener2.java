package com.nordarex.tsdk.crypto;

/**
 * Timer callbacks that take no arguments and return nothing.
 */
public interface Listener2 {

    public void start();
    public void stop();

    public void arm();
    public void disarm();
    public void reset();
    public void cancel();

    public void onDone();
    public void onError();

}
