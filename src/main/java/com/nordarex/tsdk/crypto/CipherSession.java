package com.nordarex.tsdk.crypto;

/** Key parameters of one parameter set: private or public, and the {@link StringConstants} they belong to. */
public abstract class CipherSession extends FlagHolder {
    private final StringConstants constants;

    public CipherSession(boolean isPrivate, StringConstants constants) {
        super(isPrivate);
        this.constants = constants;
    }

    public final StringConstants getConstants() {
        return constants;
    }

    /** The call form with the arguments {session}: returns its constants. */
    public static Object dispatch(Object[] args, int key, int check, int seed) {
        return ((CipherSession) args[0]).constants;
    }
}
