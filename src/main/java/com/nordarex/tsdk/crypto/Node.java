/*
 * Defines singly linked nodes that expose and replace their successor.
 */
package com.nordarex.tsdk.crypto;

public interface Node {
    Node getNext();

    void setNext(Node node);
}
