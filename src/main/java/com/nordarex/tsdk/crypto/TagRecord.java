package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class TagRecord
    extends Asn1Encodable
{
    private Asn1Sequence sequence;
    private TextDecoder textDecoder;
    private boolean flagA = false;
    private boolean flagC = false;
    private NavBarTitle navBarTitle;
    private boolean flagD = false;
    private boolean flagB = false;
    private static byte[] nameTable;
    private static int nameSeed;
    private static short[] shortTable;
    private static int decodeCounter;
    private static int decodeParity;
    private static int callCounter;
    private static int callParity;
    private static int tableOffset;
    private static int lengthKey;
    private static int charKey;
    private static byte[] byteTable;
    private static char keyPart0;
    private static char keyPart1;
    private static char keyPart2;
    private static char keyPart3;

    static {
        initTables();
        decodeCounter = 0;
        decodeParity = 1;
        callCounter = 0;
        callParity = 1;
        tableOffset = -801632240;
        lengthKey = 71961210;
        charKey = -1106951875;
        byteTable = new byte[] { };
        keyPart0 = '\uaff4';
        keyPart1 = '\u95a5';
        keyPart2 = '\u6435';
        keyPart3 = '\u6e7e';
    }

    /**
     * Reflective entry point; returns the value of flagD for the record in args[0].
     */
    public static Object dispatch(final Object[] args, final int selector, final int check, final int seed) {
        return readFlagD(args);
    }

    /**
     * Decodes a string of character pairs through reflectively loaded round functions.
     */
    private static void decodePairs(final String data, final int length, final Object[] out) {
        try {
            int counter = decodeCounter;
            final int next = counter + 69;
            decodeParity = next % 128;
            Object source;
            if (data != null) {
                counter += 51;
                decodeParity = counter % 128;
                if (counter % 2 == 0) {
                    source = data.toCharArray();
                    try {
                        int ignored = 41 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    source = data.toCharArray();
                }
            } else {
                source = data;
            }
            final char[] chars = (char[]) source;
            final PairCursor cursor = new PairCursor();
            final char[] result = new char[chars.length];
            cursor.position = 0;
            final char[] pair = new char[2];
            while (true) {
                int position = cursor.position;
                if (position >= chars.length) {
                    out[0] = new String(result, 0, length);
                    return;
                }
                final int step = decodeCounter + 31;
                decodeParity = step % 128;
                int delta = 58224;
                int round;
                if (step % 2 != 0) {
                    pair[0] = chars[position];
                    position++;
                    pair[1] = chars[position];
                    round = 0;
                } else {
                    pair[1] = chars[position];
                    position += 0;
                    pair[1] = chars[position];
                    round = 1;
                }
                while (true) {
                    Throwable failure;
                    rounds: {
                        if (round < 16) {
                            final char right = pair[1];
                            final char left = pair[0];
                            final int mixed = left + delta ^ (left << 4) + (char) (int) (keyPart1 ^ 0x8c7f1b8cf2d29489L);
                            final int shifted = left >>> 5;
                            final char firstKey = keyPart0;
                            Map methodCache;
                            char first;
                            try {
                                final Object[] args = new Object[4];
                                args[3] = (int) firstKey;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) right;
                                methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(278554171);
                                if (method == null) {
                                    final Class<?> type = (Class<?>) RuntimeLoader.loadClass(43
                                            - Gravity.getAbsoluteGravity(0, 0), (char) (Color.blue(0) + 52893),
                                            339 - (ViewConfiguration.getTapTimeout() >> 16));
                                    final Class<?>[] params = new Class<?>[4];
                                    params[0] = int.class;
                                    params[1] = int.class;
                                    params[2] = int.class;
                                    params[3] = int.class;
                                    method = type.getMethod("", params);
                                    methodCache.put(278554171, method);
                                }
                                first = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break rounds;
                            }
                            pair[1] = first;
                            final char other = pair[0];
                            final int mixedNext = first + delta ^ (first << 4) + (char) (int) (keyPart2 ^ 0x8c7f1b8cf2d29489L);
                            final int shiftedNext = first >>> 5;
                            final char lastKey = keyPart3;
                            char second;
                            try {
                                final Object[] args = new Object[4];
                                args[3] = (int) lastKey;
                                args[2] = shiftedNext;
                                args[1] = mixedNext;
                                args[0] = (int) other;
                                Object method = methodCache.get(278554171);
                                if (method == null) {
                                    final long uptimeMillis = SystemClock.uptimeMillis();
                                    final Class<?> type = (Class<?>) RuntimeLoader.loadClass(44
                                            - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                            (char) (MotionEvent.axisFromString("") + 52894),
                                            339 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    final Class<?>[] params = new Class<?>[4];
                                    params[0] = int.class;
                                    params[1] = int.class;
                                    params[2] = int.class;
                                    params[3] = int.class;
                                    method = type.getMethod("", params);
                                    methodCache.put(278554171, method);
                                }
                                second = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break rounds;
                            }
                            pair[0] = second;
                            delta -= 40503;
                            round++;
                            continue;
                        }
                        final int index = cursor.position;
                        result[index] = pair[0];
                        result[index + 1] = pair[1];
                        try {
                            final Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            final Map methodCache = RuntimeLoader.methodCache;
                            Object method = methodCache.get(575768547);
                            if (method == null) {
                                final int classId = MotionEvent.axisFromString("") + 40;
                                final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                final Class<?> type = (Class<?>) RuntimeLoader.loadClass(classId,
                                        (char) (1
                                        - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)),
                                        1740 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                                final byte zero = (byte) 0;
                                final Object[] nameOut = new Object[1];
                                decodeName(zero, zero, (byte) (zero | 8), nameOut);
                                method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                methodCache.put(575768547, method);
                            }
                            ((Method) method).invoke(null, args);
                            break;
                        } catch (Throwable thrown) {
                            failure = thrown;
                        }
                    }
                    final Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes a string from the byte or short table, starting at the given index.
     */
    private static void decodeIndexed(final byte mask, final int lengthIndex, final int charSeed, final int startIndex,
            final short offset, final Object[] out) {
        try {
            final DecodeState state = new DecodeState();
            final StringBuilder builder = new StringBuilder();
            final int lengthSalt = lengthKey;
            Throwable failure;
            decode: {
                int length;
                try {
                    final Object[] args = new Object[2];
                    args[1] = lengthSalt;
                    args[0] = lengthIndex;
                    final Map methodCache = RuntimeLoader.methodCache;
                    Object method = methodCache.get(1450409688);
                    if (method == null) {
                        final int classId = View.combineMeasuredStates(0, 0) + 67;
                        final long elapsedRealtime = SystemClock.elapsedRealtime();
                        final Class<?> type = (Class<?>) RuntimeLoader.loadClass(classId,
                                (char) (38945 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                TextUtils.getCapsMode("", 0, 0) + 829);
                        final byte zero = (byte) 0;
                        final Object[] nameOut = new Object[1];
                        decodeName(zero, zero, zero, nameOut);
                        final String name = (String) nameOut[0];
                        final Class<?>[] params = new Class<?>[2];
                        params[1] = params[0] = int.class;
                        method = type.getMethod(name, params);
                        methodCache.put(1450409688, method);
                    }
                    length = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }
                final int noLength = length == -1 ? 1 : 0;
                if (noLength != 0) {
                    byte[] table = byteTable;
                    if (table != null) {
                        final int tableLength = table.length;
                        final byte[] decoded = new byte[tableLength];
                        for (int i = 0; i < tableLength; i++) {
                            final byte raw = table[i];
                            byte value;
                            try {
                                final Object[] args = {(int) raw};
                                final Map methodCache = RuntimeLoader.methodCache;
                                Object method = methodCache.get(41066018);
                                if (method == null) {
                                    final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    final Class<?> type = (Class<?>) RuntimeLoader.loadClass((zoomControlsTimeout < 0L
                                            ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 26,
                                            (char) (KeyEvent.getDeadChar(0, 0) + 52538),
                                            View.resolveSizeAndState(0, 0, 0) + 2165);
                                    final byte zero = (byte) 0;
                                    final Object[] nameOut = new Object[1];
                                    decodeName(zero, zero, (byte) (zero + 3), nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(41066018, method);
                                }
                                value = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            decoded[i] = value;
                        }
                        table = decoded;
                    }
                    if (table == null) {
                        length = (short) ((short) (int) (shortTable[startIndex
                                + (int) (tableOffset ^ 0xf0a445a3044a0a79L)] ^ 0xf0a445a3044a0a79L)
                                + (int) (lengthKey ^ 0xf0a445a3044a0a79L));
                    } else {
                        final byte[] sourceTable = byteTable;
                        final int offsetSalt = tableOffset;
                        int position;
                        try {
                            final Object[] args = new Object[2];
                            args[1] = offsetSalt;
                            args[0] = startIndex;
                            final Map methodCache = RuntimeLoader.methodCache;
                            Object method = methodCache.get(1450409688);
                            if (method == null) {
                                final int classId = ExpandableListView.getPackedPositionType(0L) + 67;
                                final float pointLength = PointF.length(0.0F, 0.0F);
                                final Class<?> type = (Class<?>) RuntimeLoader.loadClass(classId,
                                        (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 38944),
                                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 829);
                                final byte zero = (byte) 0;
                                final Object[] nameOut = new Object[1];
                                decodeName(zero, zero, zero, nameOut);
                                final String name = (String) nameOut[0];
                                final Class<?>[] params = new Class<?>[2];
                                params[1] = params[0] = int.class;
                                method = type.getMethod(name, params);
                                methodCache.put(1450409688, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        length = (byte) ((byte) (int) (sourceTable[position]
                                ^ 0xf0a445a3044a0a79L) + (int) (lengthKey ^ 0xf0a445a3044a0a79L));
                    }
                }
                if (length > 0) {
                    state.index = startIndex + length - 2 + (int) (tableOffset ^ 0xf0a445a3044a0a79L)
                            + (noLength != 0 ? 1 : 0);
                    final int charSalt = charKey;
                    Object appended;
                    try {
                        final Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = charSalt;
                        args[1] = charSeed;
                        args[0] = state;
                        final Map methodCache = RuntimeLoader.methodCache;
                        Object method = methodCache.get(1865008631);
                        if (method == null) {
                            final Class<?> type = (Class<?>) RuntimeLoader.loadClass(android.os.Process.getGidForName("")
                                    + 42, (char) (ExpandableListView.getPackedPositionChild(0L) + 1),
                                    182 - (ViewConfiguration.getTouchSlop() >> 8));
                            final Class<?>[] params = new Class<?>[4];
                            params[0] = Object.class;
                            params[2] = params[1] = int.class;
                            params[3] = Object.class;
                            method = type.getMethod("", params);
                            methodCache.put(1865008631, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    state.previous = state.current;
                    byte[] table = byteTable;
                    if (table != null) {
                        final int tableLength = table.length;
                        final byte[] decoded = new byte[tableLength];
                        final int step = decodeCounter + 95;
                        decodeParity = step % 128;
                        for (int i = 0; i < tableLength; i++) {
                            final int innerStep = decodeCounter + 23;
                            decodeParity = innerStep % 128;
                            decoded[i] = (byte) (int) (table[i] ^ 0xf0a445a3044a0a79L);
                        }
                        table = decoded;
                    }
                    int useBytes;
                    if (table != null) {
                        final int step = decodeCounter + 23;
                        decodeParity = step % 128;
                        useBytes = 1;
                    } else {
                        useBytes = 0;
                    }
                    state.count = 1;
                    while (state.count < length) {
                        if (useBytes != 0) {
                            final byte value = (byte) (int) (byteTable[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((byte) (value + offset) ^ mask));
                        } else {
                            final short value = (short) (int) (shortTable[state.index--]
                                    ^ 0xf0a445a3044a0a79L);
                            state.current = (char) (state.previous + ((short) (value + offset) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                    }
                }
                final String text = builder.toString();
                final int step = decodeParity + 103;
                decodeCounter = step % 128;
                if (step % 2 == 0) {
                    out[0] = text;
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            final Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Object readFlagD(final Object[] args) {
        final TagRecord record = (TagRecord) args[0];
        final int step = callCounter + 121;
        callParity = step % 128;
        final boolean flag = record.flagD;
        if (step % 2 != 0) {
            return flag;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static String booleanToString(final boolean b) {
        if (!b) {
            final byte mask = (byte) (TextUtils.indexOf("", '0', 0, 0) + 92);
            final int lengthIndex = View.MeasureSpec.getMode(0) - 4;
            final int charSeed = ExpandableListView.getPackedPositionType(0L) + 1169208610;
            final int startIndex = (ViewConfiguration.getEdgeSlop() >> 16) + 730719756;
            final short offset = (short) (ViewConfiguration.getTapTimeout() >> 16);
            final Object[] out = new Object[1];
            decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
            final String text = ((String) out[0]).intern();
            final int step = callParity + 47;
            callCounter = step % 128;
            return text;
        }
        final int step = callParity + 111;
        callCounter = step % 128;
        final float maxVolume = AudioTrack.getMaxVolume();
        final int length = 5 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        final Object[] out = new Object[1];
        decodePairs("", length, out);
        return ((String) out[0]).intern();
    }

    private static void appendField(final StringBuffer buffer, final String separator, final String name, final String value) {
        final int step = callParity + 39;
        callCounter = step % 128;
        final long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
        final byte mask = (byte) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 91);
        final long packedPositionAgain = ExpandableListView.getPackedPositionForChild(0, 0);
        final int lengthIndex = (packedPositionAgain < 0L ? -1 : packedPositionAgain == 0L ? 0 : 1) - 3;
        final int charSeed = 1169208540 - ExpandableListView.getPackedPositionGroup(0L);
        final float pointLength = PointF.length(0.0F, 0.0F);
        final int startIndex = (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 730719751;
        final short offset = (short) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        final Object[] out = new Object[1];
        decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
        final String fieldPrefix = ((String) out[0]).intern();
        buffer.append(fieldPrefix);
        buffer.append(name);
        final byte infixMask = (byte) ((android.os.Process.myPid() >> 22) - 54);
        final long uptimeMillis = SystemClock.uptimeMillis();
        final int infixLengthIndex = -3 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
        final int infixCharSeed = ExpandableListView.getPackedPositionChild(0L) + 1169208567;
        final int infixStartIndex = View.MeasureSpec.getMode(0) + 730719755;
        final short infixOffset = (short) View.resolveSizeAndState(0, 0, 0);
        final Object[] infixOut = new Object[1];
        decodeIndexed(infixMask, infixLengthIndex, infixCharSeed, infixStartIndex, infixOffset, infixOut);
        buffer.append(((String) infixOut[0]).intern());
        buffer.append(separator);
        buffer.append(fieldPrefix);
        buffer.append(fieldPrefix);
        buffer.append(value);
        buffer.append(separator);
        final int endStep = callParity + 91;
        callCounter = endStep % 128;
    }

    @Override
    public final String toString() {
        final String separator = StringDecoder21.getDecodedName();
        final StringBuffer sb = new StringBuffer();
        final int headerLength = ExpandableListView.getPackedPositionType(0L) + 27;
        final Object[] headerOut = new Object[1];
        decodePairs("", headerLength, headerOut);
        sb.append(((String) headerOut[0]).intern());
        sb.append(separator);
        if (textDecoder != null) {
            final int length = 17 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
            final Object[] out = new Object[1];
            decodePairs("", length, out);
            appendField(sb, separator, ((String) out[0]).intern(), textDecoder.toString());
        }
        if (flagA) {
            final byte mask = (byte) (50 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
            final int lengthIndex = -4 - View.MeasureSpec.makeMeasureSpec(0, 0);
            final int charSeed = 1169208619 - View.resolveSizeAndState(0, 0, 0);
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            final int startIndex = 730719677 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            final short offset = (short) (-16777216 - Color.rgb(0, 0, 0));
            final Object[] out = new Object[1];
            decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
            appendField(sb, separator, ((String) out[0]).intern(), booleanToString(flagA));
            final int step = callParity + 75;
            callCounter = step % 128;
        }
        if (flagC) {
            final float maxVolume = AudioTrack.getMaxVolume();
            final int length = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 18;
            final Object[] out = new Object[1];
            decodePairs("", length, out);
            appendField(sb, separator, ((String) out[0]).intern(), booleanToString(flagC));
        }
        if (navBarTitle != null) {
            final int step = callParity + 85;
            callCounter = step % 128;
            final long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            final byte mask = (byte) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 86);
            final int lengthIndex = (ViewConfiguration.getLongPressTimeout() >> 16) - 4;
            final int charSeed = (KeyEvent.getMaxKeyCode() >> 16) + 1169208619;
            final int startIndex = 730719699 - View.resolveSize(0, 0);
            final short offset = (short) Gravity.getAbsoluteGravity(0, 0);
            final Object[] out = new Object[1];
            decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
            appendField(sb, separator, ((String) out[0]).intern(), navBarTitle.toString());
        }
        if (flagB) {
            final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            final byte mask = (byte) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 51);
            final float scrollFriction = ViewConfiguration.getScrollFriction();
            final int lengthIndex = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 5;
            final long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            final int charSeed = 1169208618 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1);
            final int startIndex = 730719714 - View.MeasureSpec.getSize(0);
            final short offset = (short) (ViewConfiguration.getEdgeSlop() >> 16);
            final Object[] out = new Object[1];
            decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
            appendField(sb, separator, ((String) out[0]).intern(), booleanToString(flagB));
        }
        if (flagD) {
            final byte mask = (byte) (-124 - KeyEvent.getDeadChar(0, 0));
            final int lengthIndex = -4 - TextUtils.getOffsetAfter("", 0);
            final int charSeed = 1169208613 - (ViewConfiguration.getFadingEdgeLength() >> 16);
            final float pointLength = PointF.length(0.0F, 0.0F);
            final int startIndex = 730719740 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
            final short offset = (short) Color.argb(0, 0, 0, 0);
            final Object[] out = new Object[1];
            decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
            appendField(sb, separator, ((String) out[0]).intern(), booleanToString(flagD));
        }
        final int footerLength = TextUtils.getTrimmedLength("") + 1;
        final Object[] footerOut = new Object[1];
        decodePairs("", footerLength, footerOut);
        return sb.append(((String) footerOut[0]).intern()).append(separator).toString();
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        final int parity = callParity;
        final int step = parity + 115;
        callCounter = step % 128;
        final Asn1Sequence result = this.sequence;
        final int endStep = parity + 15;
        callCounter = endStep % 128;
        return result;
    }

    public final boolean isValid() {
        return (Boolean) dispatch(new Object[] { this }, -1376053265, 1376053265,
                System.identityHashCode(this));
    }

    private TagRecord(final Asn1Sequence sequence)
    {
        this.sequence = sequence;

        for (int index = 0; index != sequence.size(); ++index)
        {
            final Source3 taggedObject = Source3.of(sequence.elementAt(index));
            switch (taggedObject.tagNumber()) {
                case 0:
                    textDecoder = (TextDecoder) TextDecoder.create(new Object[] { taggedObject }, 1505863647, -1505863647,
                            (int) System.currentTimeMillis());
                    break;

                case 1:
                    flagA = BooleanValue.of(taggedObject).isTrue();
                    break;

                case 2:
                    flagC = BooleanValue.of(taggedObject).isTrue();
                    break;

                case 3:
                    navBarTitle = new NavBarTitle(Asn1OctetString.of(taggedObject));
                    break;

                case 4:
                    flagD = BooleanValue.of(taggedObject).isTrue();
                    break;

                case 5:
                    flagB = BooleanValue.of(taggedObject).isTrue();
                    break;

                default:
                    final byte mask = (byte) (TextUtils.indexOf("", '0', 0) + 54);
                    final long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    final int lengthIndex = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 5;
                    final int charSeed = 1169208625 - TextUtils.indexOf("", "");
                    final int startIndex = 730719639 - TextUtils.getOffsetAfter("", 0);
                    final short offset = (short) ExpandableListView.getPackedPositionGroup(0L);
                    final Object[] out = new Object[1];
                    decodeIndexed(mask, lengthIndex, charSeed, startIndex, offset, out);
                    throw new IllegalArgumentException(((String) out[0]).intern());
            }
        }
    }

    /**
     * create a tag list structure from the passed in object.
     *
     * @param obj a TagRecord or an object that can be read as an Asn1Sequence
     * @return a TagRecord instance, null if obj is null
     */
    public static TagRecord from(final Object obj)
    {
        if ((obj instanceof TagRecord)) {
            int counter = callCounter;
            final int step = counter + 57;
            callParity = step % 128;
            final TagRecord record = (TagRecord) obj;
            if (step % 2 != 0) {
                counter += 19;
                callParity = counter % 128;
                if (counter % 2 == 0) {
                    try {
                        int ignored = 1 / 0;
                        return record;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return record;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        if ((obj != null)) {
            return new TagRecord(Asn1Sequence.of(obj));
        }

        return null;
    }

    /**
     * Builds a reflective method name from the name table.
     */
    private static void decodeName(final int start, final int count, final byte base, final Object[] out) {
        final byte[] table = nameTable;
        int value = base + 102;
        final int length = count * 2 + 1;
        int index = start * 4 + 4;
        final byte[] bytes = new byte[length];
        final int last = length - 1;
        int position;
        if (table == null) {
            int nextIndex = index;
            nextIndex++;
            position = 0;
            value = index + value;
            index = nextIndex;
        } else {
            position = 0;
        }
        while (true) {
            bytes[position] = (byte) value;
            if (position == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            final byte next = table[index];
            index++;
            value = next + value;
        }
    }

    static void initTables() {
        nameTable = new byte[] { };
        nameSeed = 147;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
