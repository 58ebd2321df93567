package com.nordarex.tsdk.crypto;

/** Mutable holder of the characters, positions and table cells a pair decoder walks. */
public final class UiMessageCallbackKtWhenMappings {
    public char secondChar;
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    public int fourthValue;
    public int fifthValue;
    public char firstChar;
    public char first, second, left, right, charA, charB, c1Held, c2Held;
    public int index, position, pos;
    public int firstColumn, secondColumn, firstRow, secondRow;
    public int leftColumn, rightColumn, leftRow, rightRow;
    public int colA, colB, rowA, rowB, col1, col2, row1, row2;
}
