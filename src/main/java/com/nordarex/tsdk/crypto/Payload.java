package com.nordarex.tsdk.crypto;

public interface Payload {
    /** The plain payload every EnabledFlag carries. */
    Payload status = new Payload() { };

}
