package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class StringTable2
    extends Asn1Encodable
{
    private static byte[] keyBytes = null;
    private static int keyLength;

    static {
        initFields();
    }

    private final TypedWrapper[] items;
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static int stepA = 0;
    private static int stepB = 1;
    private static char keyCharA = '\ue398';
    private static char keyCharB = '\ua252';
    private static char keyCharC = '\u785b';
    private static char keyCharD = '\u6cca';

    /**
     * Builds a StringTable2 from the sequence held by the given source object.
     *
     * @param taggedObject the object holding the sequence.
     * @return the resulting StringTable2 object.
     */
    public static StringTable2 fromSource(
        Source3 taggedObject)
    {
        StringTable2 returnValue = new StringTable2(Asn1Sequence.fromSource(taggedObject, false));
        int s = (StringTable2.stepB + 43) % 128;
        StringTable2.stepA = s;
        int i = s % 2;
        return returnValue;
    }

    /**
     * Returns a StringTable2 from the given object, or null for null.
     *
     * @param obj the object we want converted.
     * @return the resulting StringTable2 object.
     */
    public static StringTable2 fromObject(
        Object obj)
    {
        int counter = StringTable2.stepB;
        int i = counter + 89;
        StringTable2.stepA = i % 128;
        if (i % 2 == 0) {
            if (obj instanceof StringTable2) {
                StringTable2 returnValue = (StringTable2) obj;
                counter += 95;
                StringTable2.stepA = counter % 128;
                if (counter % 2 == 0) {
                    return returnValue;
                }
                throw null;
            }
            if (obj != null) {
                return new StringTable2(Asn1Sequence.fromObject(obj));
            }
            return null;
        }
        boolean isTable = obj instanceof StringTable2;
        throw null;
    }

    static void initFields() {
        keyBytes = new byte[0];
        keyLength = 8;
    }

    private StringTable2(
        Asn1Sequence seq)
    {
        items = new TypedWrapper[seq.size()];
        for (int i = 0; i != seq.size(); i++) {
            items[i] = (TypedWrapper) TypedWrapper.wrap(new Object[]{seq.getItem(i)}, -1084817825, 1084817825, (int) System.currentTimeMillis());
        }
    }

    public TypedWrapper[] getItems() {
        int i = stepA + 55;
        stepB = i % 128;
        int t = i % 2;
        TypedWrapper[] returnValue = (TypedWrapper[]) cloneItems(new Object[]{items}, 39867310, -39867310, (int) System.currentTimeMillis());
        int f = stepB + 69;
        stepA = f % 128;
        if (f % 2 == 0) {
            return returnValue;
        }
        throw null;
    }

    /**
     * Returns the items of this table as a DerSequence.
     */
    @Override
    public PayloadWriter toPayloadWriter() {
        DerSequence returnValue = new DerSequence(items);
        int f = stepB + 47;
        stepA = f % 128;
        if (f % 2 == 0) {
            return returnValue;
        }
        throw null;
    }

    @Override
    public String toString() {
        StringBuffer returnValue = new StringBuffer();
        String separator = StringDecoder21.getDecodedName();
        int headerLength = -16777203 - Color.rgb(0, 0, 0);
        Object[] header = new Object[1];
        decode("", headerLength, header);
        returnValue.append(((String) header[0]).intern());
        returnValue.append(separator);
        int n = stepA + 37;
        stepB = n % 128;
        int a = n % 2;
        int i = 0;
        while (i != items.length) {
            int r = stepB + 51;
            stepA = r % 128;
            if (r % 2 != 0) {
                int prefixLength = 2 - (ViewConfiguration.getMaximumDrawingCacheSize() + 46);
                Object[] prefix = new Object[1];
                decode("", prefixLength, prefix);
                returnValue.append(((String) prefix[0]).intern());
                returnValue.append(items[i]);
                returnValue.append(separator);
                i += 32;
                continue;
            }
            int prefixLength = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 4;
            Object[] prefix = new Object[1];
            decode("", prefixLength, prefix);
            returnValue.append(((String) prefix[0]).intern());
            returnValue.append(items[i]);
            returnValue.append(separator);
            i++;
        }
        return returnValue.toString();
    }

    private static TypedWrapper[] copyItems(TypedWrapper[] items) {
        return (TypedWrapper[]) cloneItems(new Object[]{items}, 39867310, -39867310, (int) System.currentTimeMillis());
    }

    public static Object cloneItems(Object[] parameters, int ID, int ID2, int serialNumber) {
        TypedWrapper[] items = (TypedWrapper[]) parameters[0];
        TypedWrapper[] items_clone;
        int t = StringTable2.stepB + 103;
        StringTable2.stepA = t % 128;
        if (t % 2 != 0) {
            items_clone = new TypedWrapper[items.length];
            System.arraycopy(items, 0, items_clone, 0, items.length);
        } else {
            items_clone = new TypedWrapper[items.length];
            System.arraycopy(items, 0, items_clone, 0, items.length);
        }
        int r = StringTable2.stepA + 35;
        StringTable2.stepB = r % 128;
        int k = r % 2;
        return items_clone;
    }

    /**
     * Decodes the given text pair by pair in rounds computed by reflectively
     * resolved helpers and stores the first {@code length} chars in parameters[0].
     */
    private static void decode(String encoded, int length, Object[] parameters) {
        try {
            char[] input;
            if (encoded != null) {
                input = encoded.toCharArray();
                int ownerTag = cursorA + 97;
                cursorB = ownerTag % 128;
                int parity = ownerTag % 2;
            } else {
                input = null;
            }
            DecodeState state = new DecodeState();
            char[] chars = new char[input.length];
            state.pos = 0;
            char[] pair = new char[2];

            while (state.pos < input.length) {
                int pos = state.pos;
                int owner = cursorA + 61;
                cursorB = owner % 128;
                int round;
                if (owner % 2 == 0) {
                    pair[1] = input[pos];
                    pair[1] = input[pos << 1];
                    round = 1;
                } else {
                    pair[0] = input[pos];
                    pos++;
                    pair[1] = input[pos];
                    round = 0;
                }
                int calc = 58224;
                for (; round < 16; round++) {
                    char s1 = pair[1];
                    char s0 = pair[0];
                    int mixed = s0 + calc ^ (s0 << 4) + (char) (int) (keyCharB ^ 0x8c7f1b8cf2d29489L);
                    int shifted = s0 >>> 5;
                    char keyA = keyCharA;
                    char first;
                    Map methods;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) keyA;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) s1;
                        methods = ReflectCache.methods;
                        Object cached = methods.get(278554171);
                        if (cached == null) {
                            int classIndex = 42 - TextUtils.indexOf("", '0');
                            long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                            float zeroLength = PointF.length(0.0F, 0.0F);
                            Class helper = (Class) ReflectCache.findClass(classIndex,
                                    (char) ((packed < 0L ? -1 : packed == 0L ? 0 : 1) + 52894),
                                    339 - (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1));
                            Class[] types = new Class[4];
                            Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            cached = helper.getMethod("", types);
                            methods.put(278554171, cached);
                        }
                        first = (Character) ((Method) cached).invoke(null, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    pair[1] = first;
                    char s0b = pair[0];
                    int mixed2 = first + calc ^ (first << 4) + (char) (int) (keyCharC ^ 0x8c7f1b8cf2d29489L);
                    int shifted2 = first >>> 5;
                    char keyD = keyCharD;
                    char second;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) keyD;
                        args[2] = shifted2;
                        args[1] = mixed2;
                        args[0] = (int) s0b;
                        Object cached = methods.get(278554171);
                        if (cached == null) {
                            int classIndex = Color.alpha(0) + 43;
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class helper = (Class) ReflectCache.findClass(classIndex,
                                    (char) (52893 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)),
                                    (android.os.Process.myTid() >> 22) + 339);
                            Class[] types = new Class[4];
                            Class<Integer> intType = int.class;
                            types[0] = intType;
                            types[1] = intType;
                            types[2] = intType;
                            types[3] = intType;
                            cached = helper.getMethod("", types);
                            methods.put(278554171, cached);
                        }
                        second = (Character) ((Method) cached).invoke(null, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    pair[0] = second;
                    calc -= 40503;
                }

                int slot = state.pos;
                chars[slot] = pair[0];
                chars[slot + 1] = pair[1];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Map methods = ReflectCache.methods;
                    Object cached = methods.get(575768547);
                    if (cached == null) {
                        int classIndex = (ViewConfiguration.getScrollBarSize() >> 8) + 39;
                        char classKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                        float minVolume = AudioTrack.getMinVolume();
                        Class helper = (Class) ReflectCache.findClass(classIndex, classKey,
                                1740 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
                        byte seed = (byte) 0;
                        Object[] name = new Object[1];
                        decodeKey(seed, seed, seed, name);
                        cached = helper.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(575768547, cached);
                    }
                    ((Method) cached).invoke(null, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }

                int ownerC = cursorB + 71;
                cursorA = ownerC % 128;
                int parity = ownerC % 2;
            }
            parameters[0] = new String(chars, 0, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a name from keyBytes by running differences and stores it in parameters[0].
     */
    private static void decodeKey(int i, int i1, int i2, Object[] parameters) {
        int current = 4 - i * 4;
        byte[] key = keyBytes;
        int length = i2 * 3 + 1;
        int delta = i1 * 3 + 110;
        byte[] byteArray = new byte[length];
        int last = length - 1;
        decoding: {
            int counter;
            int index = current;
            if (key == null) {
                counter = 0;
            } else {
                current = delta;
                byteArray[0] = (byte) current;
                if (last == 0) {
                    break decoding;
                }
                counter = 1;
                delta = key[index];
            }
            while (true) {
                current -= delta;
                index++;
                byteArray[counter] = (byte) current;
                if (counter == last) {
                    break;
                }
                counter++;
                delta = key[index];
            }
        }
        parameters[0] = new String(byteArray, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
