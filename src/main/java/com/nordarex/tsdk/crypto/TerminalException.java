/*
 * SizeSpec subclass holding a width and a height that are fixed once the constructor has run; the
 * constructor passes null to its superclass.
 */
package com.nordarex.tsdk.crypto;

public final class TerminalException extends SizeSpec {
   private final float width;
   private final float height;

   public final float getWidth() {
      return this.width;
   }

   public final float getHeight() {
      return this.height;
   }

   public TerminalException(float width, float height) {
      super(null);
      this.width = width;
      this.height = height;
   }
}
