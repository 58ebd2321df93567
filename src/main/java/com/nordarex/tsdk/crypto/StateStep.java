/*
 * A single step that maps one Payload to another; StateHandler implements it.
 */
package com.nordarex.tsdk.crypto;

public interface StateStep {
   public Payload transform(Payload input);
}
