/*
 * Holds an optional Integer id and returns it from getId through a static dispatch that ignores
 * its keys and hash. The superclass constructor receives null.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class IdHolder extends Target
{
    private static int seq = 1;
    private static int lastSeq;

    @Nullable
    private final Integer id;

    /**
     * Casts args[0] to IdHolder and returns its id, including null. Along the way lastSeq takes
     * seq + 95 and then seq + 121, both by 128, which with seq at 1 gives 96 and then 122.
     */
    public static Object dispatch(Object[] args, int keyA, int keyB, int hash)
    {
        IdHolder holder = (IdHolder) args[0];
        int current = seq;
        int low = current & 0x5f;
        int step = low + (current ^ 0x5f | low);
        lastSeq = step % 128;
        int parity = step % 2;
        Integer value = holder.id;
        int nextStep = (current & 0x79) + (current | 0x79);
        lastSeq = nextStep % 128;
        int nextParity = nextStep % 2;
        return value;
    }
    
    public IdHolder(@Nullable Integer id)
    {
        super(null);
        this.id = id;
    }
    
    @Nullable
    public final Integer getId()
    {
        return (Integer) dispatch(new Object[]{this}, 340162878, -340162878, System.identityHashCode(this));
    }
}
