/*
 * IllegalStateException that keeps its cause in its own field and returns it through getCause,
 * which hands itself to causeOf in args[0]. The code arguments are ignored, and lastStep is
 * updated modulo 128 without affecting the result.
 */
package com.nordarex.tsdk.crypto;

public final class CodecException extends IllegalStateException
{
    private static int seed = 1;
    private static int lastStep;

    /**
     * Kept here instead of being passed to super, so the cause seen by callers comes only from the
     * getCause override below.
     */
    private Throwable cause;

    CodecException( String message, Throwable cause )
    {
        super(message);
        this.cause = cause;
    }

    /**
     * Returns the cause held by the exception passed in args[0].
     */
    public static Object causeOf( Object[] args, int code, int inverse, int identity )
    {
        // args[0] must be a CodecException, or the cast throws; the lastStep updates have no
        // effect on the returned cause.
        CodecException exception = (CodecException) args[0];
        int current = seed;
        lastStep = (current + 0x71) % 128;
        Throwable cause = exception.cause;
        lastStep = (current + 0x1e - 1) % 128;
        return cause;
    }

    @Override
    public final Throwable getCause()
    {
        return (Throwable) causeOf( new Object[] { this }, -531556791, 531556791,
                System.identityHashCode( this ) );
    }
}
