/*
 * Declares a byte source that is also a ReadableByteChannel. It reads fixed-width integers, byte
 * arrays, byte strings and UTF-8 text or lines, and offers skipping, availability checks, option
 * matching through an IndexTable and a getBuffer accessor.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public interface ByteSource extends Source, ReadableByteChannel {
   @NotNull
   ByteSource2 readByteString(long byteCount) throws IOException;

   @NotNull
   String readString(@NotNull Charset charset) throws IOException;

   long readLong() throws IOException;

   @NotNull
   byte[] readByteArray(long byteCount) throws IOException;

   @NotNull
   Buffer2 getBuffer();

   byte readByte() throws IOException;

   boolean hasAvailable(long byteCount) throws IOException;

   int readInt() throws IOException;

   int selectIndex(@NotNull IndexTable options) throws IOException;

   boolean isExhausted() throws IOException;

   @NotNull
   String readUtf8(long byteCount) throws IOException;

   @NotNull
   String readUtf8Line() throws IOException;

   /**
    * Unlike hasAvailable, this method has no return value, so any shortfall it reports has to come
    * as an exception.
    */
   void ensureAvailable(long byteCount) throws IOException;

   void skip(long byteCount) throws IOException;

   short readShort() throws IOException;
}
