package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class TextDecoder extends Asn1Encodable implements Decodable {
    private Asn1Element element;
    private int mode;
    private static int cipherOffset;
    private static int lastSlot;
    private static int slotBase;
    private static int offsetA;
    private static int offsetB;
    private static int keyInt;
    private static long keyLong;
    private static char keyChar;
    private static byte[] cipherBytes;

    public static Object createFromArgs(Object[] src, int size, int xorInt, int xorLong) {
        return wrapSource(src);
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decode(int shift, String key, String table, String data, char seed, Object[] result) {
        try {
            char[] dataChars;
            if (data != null) {
                int step = slotBase + 37;
                lastSlot = step % 128;
                if (step % 2 != 0) {
                    data.toCharArray();
                    throw null;
                }
                dataChars = data.toCharArray();
                int nextStep = slotBase + 7;
                lastSlot = nextStep % 128;
            } else {
                dataChars = null;
            }
            char[] tableChars;
            if (table != null) {
                int step = slotBase + 89;
                lastSlot = step % 128;
                if (step % 2 != 0) {
                    table.toCharArray();
                    throw null;
                }
                tableChars = table.toCharArray();
            } else {
                tableChars = null;
            }
            char[] keyChars = key != null ? key.toCharArray() : null;
            CipherState util = new CipherState();
            char[] keyCopy = new char[keyChars.length];
            char[] tableCopy = new char[tableChars.length];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyCopy.length);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableCopy.length);
            keyCopy[0] = (char) (keyCopy[0] ^ seed);
            tableCopy[2] = (char) (tableCopy[2] + (char) shift);
            char[] output = new char[dataChars.length];
            util.index = 0;
            while (util.index < output.length) {
                int tableIndex;
                int keyIndex;
                char mixed;
                try {
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(353130590);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        Class<?> loaded = (Class<?>) ReflectionCache.loadClass((minVolume > 0.0F ? 1
                                : minVolume == 0.0F ? 0 : -1) + 53, (char) Color.alpha(0),
                                ExpandableListView.getPackedPositionChild(0L) + 1054);
                        Object[] name = new Object[1];
                        decodeBytes(0, 0, (byte) 0, name);
                        method = loaded.getMethod((String) name[0], Object.class);
                        cache.put(353130590, method);
                    }
                    tableIndex = (Integer) ((Method) method).invoke(null, new Object[]{util});
                    method = cache.get(-691465544);
                    if (method == null) {
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class<?> loaded = (Class<?>) ReflectionCache.loadClass(52 - (degrees
                                > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                (char) (Color.alpha(0) + 31654),
                                2113 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                        Object[] name = new Object[1];
                        decodeBytes(0, 0, (byte) 1, name);
                        method = loaded.getMethod((String) name[0], Object.class);
                        cache.put(-691465544, method);
                    }
                    keyIndex = (Integer) ((Method) method).invoke(null, new Object[]{util});
                    int scrambled = keyCopy[util.index % 4] * 32718;
                    char tableChar = tableCopy[tableIndex];
                    method = cache.get(-661413683);
                    if (method == null) {
                        Class<?> loaded = (Class<?>) ReflectionCache.loadClass(39
                                - ImageFormat.getBitsPerPixel(0), (char) (46272 - Color.green(0)),
                                -16775516 - Color.rgb(0, 0, 0));
                        Object[] name = new Object[1];
                        decodeBytes(0, 0, (byte) 0x35, name);
                        method = loaded.getMethod((String) name[0], Object.class, int.class, int.class);
                        cache.put(-661413683, method);
                    }
                    ((Method) method).invoke(null, util, scrambled, (int) tableChar);
                    int mixedKey = keyCopy[keyIndex] * 32718;
                    char tableValue = tableCopy[tableIndex];
                    method = cache.get(902311227);
                    if (method == null) {
                        int classId = -16777167 - Color.rgb(0, 0, 0);
                        long packed = ExpandableListView.getPackedPositionForGroup(0);
                        Class<?> loaded = (Class<?>) ReflectionCache.loadClass(classId,
                                (char) (packed < 0L ? -1 : packed == 0L ? 0 : 1),
                                (android.os.Process.getThreadPriority(0) + 20 >> 6) + 2982);
                        Object[] name = new Object[1];
                        decodeBytes(0, 0, (byte) 0x34, name);
                        method = loaded.getMethod((String) name[0], int.class, int.class);
                        cache.put(902311227, method);
                    }
                    mixed = (Character) ((Method) method).invoke(null, mixedKey, (int) tableValue);
                } catch (Throwable e) {
                    // Reflective failures are reported by their underlying cause
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                tableCopy[keyIndex] = mixed;
                char current = keyCopy[keyIndex] = util.value;
                int position = util.index;
                output[position] = (char) (int) (current ^ dataChars[position] ^ (keyLong ^ 0x92f4e2a0773cbefeL)
                        ^ (int) (keyInt ^ 0x92f4e2a0773cbefeL)
                        ^ (char) (int) (keyChar ^ 0x92f4e2a0773cbefeL));
                util.index = position + 1;
            }
            String text = new String(output);
            int endStep = slotBase + 81;
            lastSlot = endStep % 128;
            if (endStep % 2 == 0) {
                result[0] = text;
                return;
            }
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object wrapSource(Object[] args) {
        Source3 source = ((Source3) args[0]);
        int step = offsetA + 3;
        offsetB = step % 128;
        boolean odd = step % 2 != 0;
        Source3 result = Source3.copy(source);
        if (odd) {
            return fromObject(result);
        }
        fromObject(result);
        throw null;
    }

    private static void appendParts(StringBuffer sink, String indent, String dataHex, String nameBytes) {
        int step = offsetA + 119;
        offsetB = step % 128;
        int firstShift = TextUtils.lastIndexOf("", '0') + 1;
        char firstSeed = (char) (48977 - (byte) KeyEvent.getModifierMetaStateMask());
        Object[] first = new Object[1];
        decode(firstShift, "", "", "", firstSeed, first);
        String prefix = ((String) first[0]).intern();
        sink.append(prefix);
        sink.append(dataHex);
        int secondShift = TextUtils.indexOf("", "") - 133640739;
        char secondSeed = (char) ((android.os.Process.myPid() >> 22) + 36354);
        Object[] second = new Object[1];
        decode(secondShift, "", "", "", secondSeed, second);
        sink.append(((String) second[0]).intern());
        sink.append(indent);
        sink.append(prefix);
        sink.append(prefix);
        sink.append(nameBytes);
        sink.append(indent);
        int endStep = offsetA + 35;
        offsetB = endStep % 128;
    }

    @Override
    public final String toString() {
        String nl = StringDecoder21.getDecodedName();
        StringBuffer sb = new StringBuffer();
        Object[] header = new Object[1];
        decode(Color.alpha(0), "", "", "", (char) (ViewConfiguration.getScrollBarSize() >> 8), header);
        sb.append(((String) header[0]).intern());
        sb.append(nl);
        Object modeVal;
        if (this.mode == 0) {
            int step = offsetA + 85;
            offsetB = step % 128;
            int shift = ViewConfiguration.getFadingEdgeLength() >> 16;
            float length = PointF.length(0.0F, 0.0F);
            char seed = (char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
            Object[] decoded = new Object[1];
            decode(shift, "", "", "", seed, decoded);
            modeVal = decoded[0];
        } else {
            float minVolume = AudioTrack.getMinVolume();
            int shift = -1800704871 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            char seed = (char) TextUtils.getOffsetAfter("", 0);
            Object[] decoded = new Object[1];
            decode(shift, "", "", "", seed, decoded);
            modeVal = decoded[0];
        }
        appendParts(sb, nl, ((String) modeVal).intern(), this.element.toString());
        int shift = Drawable.resolveOpacity(0, 0) + 634812364;
        char seed = (char) (36408 - View.combineMeasuredStates(0, 0));
        Object[] footer = new Object[1];
        decode(shift, "", "", "", seed, footer);
        String text = sb.append(((String) footer[0]).intern()).append(nl).toString();
        int endStep = offsetA + 107;
        offsetB = endStep % 128;
        return text;
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        DispatchNode writer = new DispatchNode(false, this.mode, this.element);
        int step = offsetA + 3;
        offsetB = step % 128;
        if (step % 2 != 0) {
            return writer;
        }
        throw null;
    }

    private TextDecoder(Source3 source) {
        this.mode = source.readInt();
        this.element = this.mode == 0 ? StringTable2.parse(source) : AbstractNodeChain.parse(source);
    }

    private static TextDecoder fromObject(Object value) {
        if (value == null) {
            int step = offsetA + 19;
            offsetB = step % 128;
            return (TextDecoder) value;
        }
        if (value instanceof Source3) {
            TextDecoder decoder = new TextDecoder((Source3) value);
            int step = offsetA + 61;
            offsetB = step % 128;
            return decoder;
        }
        StringBuilder builder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        int shift = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 37232054;
        char seed = (char) (TextUtils.lastIndexOf("", '0') + 56083);
        Object[] decoded = new Object[1];
        decode(shift, "", "", "", seed, decoded);
        String message = builder.append(((String) decoded[0]).intern()).append(value.getClass().getName()).toString();
        throw new IllegalArgumentException(message);
    }

    public static TextDecoder createChecked(Source3 source) {
        return (TextDecoder) createFromArgs(new Object[]{source}, 1505863647, -1505863647, (int) System.currentTimeMillis());
    }

    // Builds a method name from cipherBytes and stores it in results[0].
    private static void decodeBytes(int len, int start, byte diff, Object[] results) {
        int value = 119 - diff;
        int size = len * 4 + 1;
        byte[] source = cipherBytes;
        int offset = 3 - start * 2;
        byte[] bytes = new byte[size];
        int written;
        if (source == null) {
            written = 0;
            value = size + value;
        } else {
            written = 0;
        }
        while (true) {
            offset++;
            int next = written + 1;
            bytes[written] = (byte) value;
            if (next == size) {
                results[0] = new String(bytes, 0);
                return;
            }
            byte delta = source[offset];
            written = next;
            value = delta + value;
        }
    }

    static void initStatics() {
        cipherBytes = new byte[]{};
        cipherOffset = 80;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        TextDecoder.initStatics();
        TextDecoder.lastSlot = 0;
        TextDecoder.slotBase = 1;
        TextDecoder.offsetA = 0;
        TextDecoder.offsetB = 1;
        TextDecoder.keyChar = '\ubefe';
        TextDecoder.keyLong = 8481886967688994359L;
        TextDecoder.keyInt = 2000469758;
    }
}
