package com.nordarex.tsdk.crypto;

/** Mutable holder for two characters and five integer values. */
public final class UiMessageCallbackKtWhenMappings {
    public char secondChar;
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int fifthValue;
    public char firstChar;
}
