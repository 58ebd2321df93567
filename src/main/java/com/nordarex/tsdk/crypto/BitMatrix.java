/*
 * Stores a bit matrix as rows of 32-bit ints, with bit j of word x holding column x*32+j, and
 * converts it to and from a byte form: a header of the row count and bit count, then each row's
 * whole words and its trailing bytes. The constructors keep columns equal to (bitCount + 31) / 32,
 * and the array constructor clears the unused high bits of each row's last word, so equals and
 * hashCode see only real bits. toString labels each row, and every constructor error message comes
 * from decode. decode, unpackString and advance build strings from static tables through static
 * methods found by reflection and cached. The static block fills the tables when the class loads.
 */
package com.nordarex.tsdk.crypto;

import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 位矩阵
 */
public final class BitMatrix extends HandleHolder {

    // -------------------- 字段 --------------------
    /** 每行的列数，是整数的列数而不是位的列数 */
    private int columns;

    /** 位数据 */
    private int[][] rowData;

    // -------------------- 方法 --------------------
    /**
     * 转换为字符串
     *
     * @return 转换后的字符串
     */
    @Override
    public final String toString() {
        // cols counts the words printed whole; the last word is then printed only up to its valid
        // bits. With bitCount 40 there are 2 columns, so cols is 1: word 0 prints 32 digits and
        // word 1 prints 8. With bitCount 64, cols is 2 and the tail loop at the end prints
        // nothing.
        int cols = (bitCount & 0x1F /*31*/) == 0 ? columns : columns - 1;
        StringBuffer sb = new StringBuffer();
        for (int y = 0; y < rows; y++) {
            StringBuilder line = new StringBuilder().append(y);
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            Object[] label = new Object[1];
            decode(null, "", null, (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 127, label);
            // The row index is prepended to the label that decode placed in the one-element array,
            // and the label is interned before it is appended.
            sb.append(line.append(((String) label[0]).intern()).toString());
            for (int x = 0; x < cols; x++) {
                int v = rowData[y][x];
                for (int j = 0; j < 32; j++) {
                    // Bits are read from the least significant end, so digits appear in column
                    // order from left to right.
                    int bit = (v >>> j) & 1;
                    sb.append(bit == 0 ? '0' : '1');
                }
                sb.append(' ');
            }
            int v = rowData[y][columns - 1];
            for (int j = 0; j < (bitCount & 0x1F /*31*/); j++) {
                sb.append((v >>> j & 1) == 0 ? '0' : '1');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * 生成 Hash 值
     *
     * @return Hash 值
     */
    @Override
    public final int hashCode() {
        // The seed mixes rows, bitCount and columns, so matrices whose words match but whose
        // shapes differ usually hash apart. Each row's hash is then folded in with multiplier 31.
        int hv = (rows * 31 + bitCount) * 31 + columns;
        for (int i = 0; i < rows; i++) {
            hv = hv * 31 + ByteArrays.hashOf(rowData[i]);
        }
        return hv;
    }

    /**
     * 比较是否相等
     *
     * @param obj 参与比较的对象
     * @return 是否相等
     */
    @Override
    public final boolean equals(Object obj) {
        // A null argument fails instanceof and returns false.
        if (!(obj instanceof BitMatrix)) {
            return false;
        }
        BitMatrix bm = (BitMatrix) obj;
        // The dimensions are compared first, so the row loop below indexes both rowData arrays
        // within the shared row count.
        if (rows != bm.rows || bitCount != bm.bitCount || columns != bm.columns) {
            return false;
        }
        for (int i = 0; i < rows; i++) {
            // Each pair of rows is compared through ArrayOps2.dispatch, which returns a Boolean;
            // the first unequal row ends the loop.
            if (!(Boolean) ArrayOps2.dispatch(new Object[]{rowData[i], bm.rowData[i]}, 2069333359, -2069333359,
                    (int) System.currentTimeMillis())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 复制构造
     *
     * @param other 复制的对象
     */
    public BitMatrix(BitMatrix other) {
        // bitCount and rows are read from other through HandleHolder.dispatch, passing other and
        // its identity hash; columns is read directly.
        bitCount = ((Integer) HandleHolder.dispatch(new Object[]{other}, -1160655047, 1160655047,
                System.identityHashCode(other))).intValue();
        rows = ((Integer) HandleHolder.dispatch(new Object[]{other}, 34136282, -34136281,
                System.identityHashCode(other))).intValue();
        columns = other.columns;
        // A new outer array is allocated, so the row list is not shared with other; each row comes
        // from ArrayOps2.dispatch on the source row.
        rowData = new int[other.rowData.length][];
        for (int i = 0; i < rowData.length; i++) {
            rowData[i] = (int[]) ArrayOps2.dispatch(new Object[]{other.rowData[i]}, -251661428, 251661429,
                    (int) System.currentTimeMillis());
        }
    }

    /**
     * 使用二维整数数组创建
     *
     * @param bits Bit 长度
     * @param rows 数据行
     */
    public BitMatrix(int bits, int[][] rows) {
        // 验证参数
        if (rows[0].length != ((bits + 31) >> 5)) {
            // This is reached when the first row's word count is not ceil(bits/32); bits 40 needs
            // exactly 2 words. Only rows[0] is checked. An empty rows array throws
            // ArrayIndexOutOfBoundsException here, and a shorter later row fails in the mask loop.
            Object[] message = new Object[1];
            decode(null, "", null, (ViewConfiguration.getFadingEdgeLength() >> 16) + 127, message);
            throw new ArithmeticException(((String) message[0]).intern());
        }

        // 保存参数
        this.bitCount = bits;
        this.rows = rows.length;
        columns = rows[0].length;

        // 清除末尾的污染位
        int rest = bits & 0x1F /*31*/;int mask = (rest == 0 ? -1 : ((1 << rest) - 1));
        // mask keeps the low rest bits of the last word: bits 40 gives rest 8 and mask 0xFF, while
        // a multiple of 32 gives -1, which clears nothing. The caller's array is changed in place
        // and then kept as rowData, so later writes by the caller show through.
        for (int i = 0; i < this.rows; i++) {
            rows[i][columns - 1] &= mask;
        }

        // 保存 Bit 矩阵
        this.rowData = rows;
    }

    /**
     * 使用字节数组创建
     *
     * @param data 从 toBytes() 产生的字节数组
     */
    public BitMatrix(byte[] data) {
        // 验证参数
        if (data.length < 9/* 4*2+1 */) {
            // Fewer than 9 bytes is rejected: the 8-byte header plus at least one data byte.
            Object[] message = new Object[1];
            decode(null, "", null, 126 - android.os.Process.getGidForName(""), message);
            throw new ArithmeticException(((String) message[0]).intern());
        }

        // 解析出数据
        int pos = 0;
        // The header ints are read through ByteCodec2.dispatch at pos, and pos is advanced by 4 by
        // hand after each read.
        this.rows = ((Integer) ByteCodec2.dispatch(new Object[]{data, Integer.valueOf(pos)}, -1651548992,
                1651548995, pos)).intValue();pos += 4;
        this.bitCount = ((Integer) ByteCodec2.dispatch(new Object[]{data, Integer.valueOf(pos)}, -1651548992,
                1651548995, pos)).intValue();pos += 4;
        int rowBytes = (bitCount + 7) >>> 3;
        // The body must be exactly rows * rowBytes long, with rowBytes = ceil(bitCount/8); 3 rows
        // of 40 bits need 8 + 15 = 23 bytes in all.
        if (rows <= 0 || (rowBytes * rows) != (data.length - 8)) {
            long packed = ExpandableListView.getPackedPositionForGroup(0);
            Object[] message = new Object[1];
            decode(null, "", null, (packed < 0L ? -1 : packed == 0L ? 0 : 1) + 127, message);
            throw new ArithmeticException(((String) message[0]).intern());
        }

        // 创建 Bit 矩阵并解析出数据
        this.columns = (bitCount + 31) >>> 5;
        this.rowData = new int[rows][columns];
        // Each row is read as fullCols whole ints, then ceil(lastBits/8) single bytes. bitCount 44
        // gives fullCols 1 and lastBits 12, so the byte loop runs for j = 0 and 8. That is 4 + 2 =
        // 6 bytes, which matches rowBytes.
        int fullCols = bitCount >> 5;
        int lastBits = bitCount & 0x1F /*31*/;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < fullCols; j++) {
                rowData[i][j] = ((Integer) ByteCodec2.dispatch(new Object[]{data, Integer.valueOf(pos)},
                        -1651548992, 1651548995, pos)).intValue();pos += 4;
            }
            for (int j = 0; j < lastBits; j += 8) {
                // The target word starts at zero, so the XOR places each byte without overlap,
                // lowest byte first.
                rowData[i][fullCols] ^= (data[pos] & 0xFF) << j;pos++;
            }
        }
    }

    /**
     * 转换为字节流
     *
     * @return 字节数组
     */
    public final byte[] toBytes() {
        int pos = 0;
        // The size mirrors the byte constructor's length check, so its output passes that check
        // when read back.
        byte[] data = new byte[8/* 4*2 */ + rows * (((bitCount + 7) >>> 3))];
        // rows and then bitCount are written at offsets 0 and 4 through ByteCodec2.dispatch, and
        // pos is advanced by hand.
        ByteCodec2.dispatch(new Object[]{Integer.valueOf(rows), data, Integer.valueOf(pos)}, 1698506282,
                -1698506278, rows);pos += 4;
        ByteCodec2.dispatch(new Object[]{Integer.valueOf(bitCount), data, Integer.valueOf(pos)}, 1698506282,
                -1698506278, bitCount);pos += 4;
        int fullCols = bitCount >>> 5;
        int lastBits = bitCount & 0x1F /*31*/;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < fullCols; j++) {
                int v = rowData[i][j];
                ByteCodec2.dispatch(new Object[]{Integer.valueOf(v), data, Integer.valueOf(pos)}, 1698506282,
                        -1698506278, v);pos += 4;
            }
            // The trailing bytes are written lowest first by a truncating cast, the reverse of the
            // byte constructor's shifts; 44 bits writes two bytes.
            for (int j = 0; j < lastBits; j += 8) {
                data[pos] = (byte) (rowData[i][fullCols] >>> j);pos++;
            }
        }
        return data;
    }

    /**
     * Fills dest with a running sum: it starts from key + 103, and each later byte adds the next
     * encodedTable entry from offset 4 - index*3. The string has value*2+1 characters. new
     * String(bytes, 0) maps each byte to one char from 0 to 255. A null table shifts the start
     * offset and the first value.
     */
    private static void unpackString(int index, int value, byte key, Object[] target) {
        int src = 4 - index * 3;
        byte[] data = encodedTable;
        int length = value * 2 + 1;
        int current = key + 103;
        byte[] dest = new byte[length];
        int last = length - 1;
        int i = 0;
        if (data == null) {
            src++;
            current = last + current;
        }
        while (true) {
            dest[i] = (byte) current;
            if (i == last) {
                target[0] = new String(dest, 0);
                return;
            }
            i++;
            current = data[src] + current;
            src++;
        }
    }

    /**
     * Called from the static block, which runs after the field initializers, so these values are
     * not overwritten by encodedTable = null.
     */
    static void initStatics() {
        encodedTable = new byte[] {};tableOffset = 238;
    }

    // -------------------- 解密方法开始 --------------------
    private static void decode(String key1, String key2, int[] key3, int key4, Object[] target) {
        // Writes a string to target[0] from one input chosen by the flags: key2's bytes, key1's
        // chars or key3's ints. Each is read from its last element backward. The element, offset
        // by key4, indexes the translated table, and the seed-derived shift is subtracted. As
        // initialized both flags are true, so the byte branch is taken.
        try {
            byte[] data = key2 != null ? key2.getBytes("") : null;
            char[] input = key1 != null ? key1.toCharArray() : null;
            StringState state = new StringState();

            // 准备好解密表，每个字符经反射取得的方法转换
            char[] offsetData = charTable;
            // Each table char is mapped by a static int-argument method. The method is found by
            // reflection once, then cached in ReflectCache.methodCache under a fixed key.
            if (offsetData != null) {
                char[] newData = new char[offsetData.length];
                for (int i = 0; i < newData.length; i++) {
                    char mapped;
                    try {
                        Object[] args = {(int) offsetData[i]};
                        Map cache = ReflectCache.methodCache;
                        Object method = cache.get(437526885);
                        if (method == null) {
                            Class type = (Class) ReflectCache.loadClass(
                                    50 - ExpandableListView.getPackedPositionChild(0L),
                                    (char) (15254 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                                    423 - android.os.Process.getGidForName(""));
                            Object[] name = new Object[1];
                            unpackString(0, 0, (byte) 0, name);
                            method = type.getMethod((String) name[0], int.class);
                            cache.put(437526885, method);
                        }
                        mapped = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Unwraps the cause of an invocation failure so that callers see the
                        // exception the invoked method raised.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    newData[i] = mapped;
                }
                offsetData = newData;
            }

            // 由种子算出字符偏移量
            int shift;
            try {
                // seed is boxed as the single argument, and the cached method returns the shift
                // subtracted from every output char.
                Object[] args = {seed};
                Map cache = ReflectCache.methodCache;
                Object method = cache.get(-1505531103);
                if (method == null) {
                    Class type = (Class) ReflectCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 43,
                            (char) View.getDefaultSize(0, 0), 1152 - View.resolveSize(0, 0));
                    Object[] name = new Object[1];
                    unpackString(0, 0, (byte) 3, name);
                    method = type.getMethod((String) name[0], int.class);
                    cache.put(-1505531103, method);
                }
                shift = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // 根据开关选择字节、字符或整数输入，均从末尾向前读取
            if (decodeReversed) {
                char[] buffer = new char[state.length = data.length];
                state.index = 0;
                while (state.index < state.length) {
                    // Bytes add key4 to their value, while the char and int branches subtract it.
                    buffer[state.index] = (char) (offsetData[data[state.length - 1 - state.index] + key4] - shift);
                    // Here the index is advanced by the reflective advance call, unlike the int
                    // branch, which increments state.index directly.
                    advance(state, (android.os.Process.getThreadPriority(0) + 20 >> 6) + 33,
                            (char) (60900 - (android.os.Process.myTid() >> 22)),
                            TextUtils.getOffsetBefore("", 0) + 1228);
                }
                target[0] = new String(buffer);
                return;
            }
            if (decodeForward) {
                char[] buffer = new char[state.length = input.length];
                state.index = 0;
                while (state.index < state.length) {
                    buffer[state.index] = (char) (offsetData[input[state.length - 1 - state.index] - key4] - shift);
                    advance(state, KeyEvent.keyCodeFromString("") + 33,
                            (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 60900),
                            TextUtils.indexOf("", "") + 1228);
                }
                target[0] = new String(buffer);
                return;
            }
            char[] buffer = new char[state.length = key3.length];
            state.index = 0;
            while (state.index < state.length) {
                buffer[state.index] = (char) (offsetData[key3[state.length - 1 - state.index] - key4] - shift);
                state.index++;
            }
            target[0] = new String(buffer);
        } catch (Throwable thrown) {
            // Rethrows any throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // 通过反射取得的方法推进解密状态
    private static void advance(StringState state, int classIndex, char classKey, int classOffset) throws Throwable {
        // The cache key is fixed, so the class parameters are used only on the first call and
        // later calls reuse the cached two-argument method. state is passed as both arguments.
        try {
            Object[] args = new Object[2];
            args[1] = state;
            args[0] = state;
            Map cache = ReflectCache.methodCache;
            Object method = cache.get(1644889849);
            if (method == null) {
                Class type = (Class) ReflectCache.loadClass(classIndex, classKey, classOffset);
                Object[] name = new Object[1];
                unpackString(0, 0, (byte) 1, name);
                method = type.getMethod((String) name[0], Object.class, Object.class);
                cache.put(1644889849, method);
            }
            ((Method) method).invoke(null, args);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site and the cast is erased, so the original
     * throwable escapes unchecked. The return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // 编码的字符串表
    private static byte[] encodedTable = null;

    private static int tableOffset = 0;

    // 字符串种子
    private static int seed = 1517327216;

    // 解密表
    private static char[] charTable = new char[] {};

    // 使用字符输入解密
    private static boolean decodeForward = true;

    // 使用字节输入解密
    private static boolean decodeReversed = true;static {
        // Runs when the class is initialized, before decode can be used by any instance method or
        // constructor.
        initStatics();
    }
}
