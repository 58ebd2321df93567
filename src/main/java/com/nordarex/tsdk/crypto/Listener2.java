package com.nordarex.tsdk.crypto;

/**
 * Four callbacks that take no arguments and return nothing.
 */
public interface Listener2 {

    public void onStart();
    public void onStop();

    public void onDone();
    public void onError();

}
