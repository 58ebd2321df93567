/*
 * Keeps a StringDecoder16 key set once by the constructor and returns it from getKey through
 * dispatch, which ignores its three ints and always calls readKey, advancing static counters on
 * the way.
 */
package com.nordarex.tsdk.crypto;

public class KeyedStringHolder extends FlagHolder
{

    private static int nextCounter = 1;
    private static int counter;
    private final StringDecoder16 key;


    public final StringDecoder16 getKey() {
        return (StringDecoder16) dispatch(new Object[]{this}, -1159158004, 1159158004, System.identityHashCode(this));

    }



    public static Object dispatch(Object[] args, int p1, int p2, int p3) {
        return readKey(args);
    }


    private static Object readKey(Object[] args)
    {
        KeyedStringHolder thiz = (KeyedStringHolder) args[0];
        int virt1 = counter;
        int common = (virt1 & 77);
        // sum equals counter + 77. With counter at 0 it is 77, which is odd, so the branch below
        // is skipped and the key is returned.
        int sum = (~common & (virt1 | 77)) + (common << 1);
        nextCounter = sum % 128;
        boolean even = (sum % 2 == 0);
        StringDecoder16 token = thiz.key;
        if (even) {
            int s = 23 / 0;
        }
        int mixed = virt1 ^ 82;
        int shared = virt1 & 82;
        // next equals counter + 81, since the xor plus the doubled shared bits is plain addition,
        // minus one.
        int next = (mixed + (shared << 1)) - 1;
        nextCounter = next % 128;
        int parity = next % 2;

        return token;
    }

    public KeyedStringHolder(boolean flag, StringDecoder16 key) {
        super(flag);
        this.key = key;
    }




}
