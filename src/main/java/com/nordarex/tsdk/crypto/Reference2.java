package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/** A GeneralizedTime (tag 24): the time as its contents octets, YYYYMMDDHH[MM[SS[.f...]]] and a zone. */
public class Reference2 extends PayloadWriter {
    final byte[] contents;

    Reference2(byte[] contents) {
        this.contents = contents;
    }

    static Reference2 fromContents(byte[] contents) {
        return new Reference2(contents);
    }

    /** The time as the text of its contents octets. */
    public String getName() {
        return StringDecoder21.decodeBytes(contents);
    }

    /** The time as a date; its date patterns sit in the hidden string tables. */
    public Date getDate() throws ParseException {
        throw new UnsupportedOperationException();
    }

    final boolean hasFraction() {
        return contents.length > 14 && contents[14] == '.';
    }

    final boolean hasSeconds() {
        return isDigit(12) && isDigit(13);
    }

    final boolean hasMinutes() {
        return isDigit(10) && isDigit(11);
    }

    private boolean isDigit(int pos) {
        return contents.length > pos && contents[pos] >= '0' && contents[pos] <= '9';
    }

    @Override
    final boolean isConstructed() {
        return false;
    }

    @Override
    int encodedLength(boolean withTag) throws IOException {
        return ((Integer) CodedOutputStream.computeLength(new Object[]{Boolean.valueOf(withTag), Integer.valueOf(contents.length)},
                -554989280, 554989282, contents.length)).intValue();
    }

    @Override
    void encode(CodedOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 24, contents);
    }

    @Override
    final boolean contentEquals(PayloadWriter other) {
        return other instanceof Reference2 && ByteArrays.areEqual(contents, ((Reference2) other).contents);
    }

    @Override
    public int hashCode() {
        return ByteArrays.hashCode(contents);
    }
}
