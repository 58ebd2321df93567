/*
 * Declares a byte sink that is also a WritableByteChannel. Its write methods take single values,
 * byte arrays, strings, a ByteSource2 or numbers in hex or decimal form, and each returns a
 * ByteSinkWriter so that writes can be chained in one expression. A getBuffer accessor and flush
 * complete the interface.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

public interface ByteSinkWriter extends ByteSink, WritableByteChannel {

   @NotNull
   ByteSinkWriter writeByte(int value) throws IOException;

   @NotNull
   ByteSinkWriter writeShort(int value) throws IOException;

   @NotNull
   ByteSinkWriter writeInt(int value) throws IOException;

   /**
    * Only the byteCount bytes starting at offset in source are taken, unlike the single-argument
    * overload, which takes the whole array.
    */
   @NotNull
   ByteSinkWriter write(@NotNull byte[] source, int offset, int byteCount) throws IOException;

   @NotNull
   ByteSinkWriter writeString(@NotNull String string) throws IOException;

   @NotNull
   ByteSinkWriter writeHex(long value) throws IOException;

   @NotNull
   Buffer2 getBuffer();

   @NotNull
   ByteSinkWriter writeNewline() throws IOException;

   @NotNull
   ByteSinkWriter write(@NotNull ByteSource2 input) throws IOException;

   @NotNull
   ByteSinkWriter writeDecimal(long value) throws IOException;

   @NotNull
   ByteSinkWriter write(@NotNull byte[] source) throws IOException;

   @Override
   void flush() throws IOException;
}
