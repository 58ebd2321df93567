package com.nordarex.tsdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    private static int defaultBufferSize = 4096;

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        copyWithDefaultSize(inputStream, outputStream);
    }

    // Reads until the requested length is filled or the stream ends; returns the number of bytes read.
    private static int readFully(InputStream inputStream, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            // One read may return fewer bytes than asked, so each call fills on from offset total.
            int read = inputStream.read(buffer, total, length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    private static void copy(InputStream inputStream, OutputStream outputStream, int size) throws IOException {
        byte[] buffer = new byte[size];
        while (true) {
            int read = inputStream.read(buffer, 0, size);
            if (read < 0) {
                return;
            }
            // Only the bytes just read are written; the rest of the buffer holds earlier data.
            outputStream.write(buffer, 0, read);
        }
    }

    private static void copyWithDefaultSize(InputStream inputStream, OutputStream outputStream) throws IOException {
        copy(inputStream, outputStream, defaultBufferSize);
    }

    /**
     * Reads to end of stream and keeps everything in memory; an empty stream gives an empty array.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        copy(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * The dispatch entry the SDK calls with the stream in args[0] (keys summing to 3, the only
     * ones used): reads it to the end as readAll does. An IOException passes through undeclared.
     */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        try {
            return readAll((InputStream) args[0]);
        } catch (IOException e) {
            throw StreamUtils.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns less than length only when the stream ended first.
     */
    public static int readInto(InputStream inputStream, byte[] buffer, int length) throws IOException {
        return readFully(inputStream, buffer, length);
    }
}
