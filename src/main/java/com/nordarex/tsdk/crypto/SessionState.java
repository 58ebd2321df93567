/*
 * Holds the state of one session: a rotation record, a byte buffer, a UI message and a key
 * reference. Every public method packs the instance (and, for setters, the new value) into an
 * Object array. It then calls the static invoke with two fixed keys and the instance's identity
 * hash. invoke's selector turns these into a branch that reads or writes one field, or that runs
 * the clean-up in clearAll. Every branch also rewrites the static counters timerValue and
 * timerFlag, which all instances share.
 */
package com.nordarex.tsdk.crypto;

import kotlin.random.Random;

import org.jetbrains.annotations.Nullable;

public final class SessionState extends SessionBase {

    /**
     * Most steps add a small constant to one counter and store the result modulo 128 in the other.
     * Their values therefore depend on the whole history of calls across all instances.
     */
    private static int timerValue = 1;
    private static int timerFlag;

    // Selects the accessor or the clean-up step from the key arguments.
    public static Object invoke(Object[] args, int i, int i2, int i3) {
        Object obj;
        // The identity hash enters the selector along with the two fixed keys. Values 1 through 8
        // pick a dedicated branch, and any other value falls to setRotationRef.
        switch ((~i2)*-783 + (~((~i) | (~i3) | i2)) * -783 + ((~i) | (~(i2 | (~i3)))) * 783 + i2 * -782 + i*784) {
            case 1:
                obj = clearAll(args);
                break;
            case 2:
                obj = getMessage(args);
                break;
            case 3:
                SessionState sessionState = (SessionState) args[0];
                // args[1] is only cast, so it must be a UiMessage or null, or the cast throws
                // ClassCastException.
                UiMessage msg = (UiMessage) args[1];
                int i5 = timerValue;
                int i6 = (i5 | 11) + (i5 & 11);
                int i7 = i6 % 128;
                timerFlag = i7;
                int i8 = 0;
                if (i6 % 2 != 0) {
                    i8 = 1;
                }
                sessionState.message = msg;
                // i9 is i7 ^ 55 and i10 is twice (i7 & 55), so i11 = i7 + 55. Starting from
                // timerValue 1, i6 is 12, timerFlag becomes 12 and timerValue becomes 67.
                int i9 = (i7 & ~55) | (~i7 & 55);
                int i10 = (i7 & 55) << 1;
                int i11 = (i9 & i10) + (i9 | i10);
                timerValue = i11 % 128;
                obj = null;
                break;
            case 4:
                obj = storeKeyRef(args);
                break;
            case 5:
                obj = getBuffer(args);
                break;
            case 6:
                SessionState sessionState2 = (SessionState) args[0];
                int i12 = timerFlag;
                // The rotation field is returned as read. timerValue is written twice and ends at
                // timerFlag + 51 modulo 128.
                int i13 = (i12 ^ 17) + ((i12 & 17) << 1);
                timerValue = i13 % 128;
                RotationInfo rotation = sessionState2.rotation;
                int i14 = (i12 & 51) + (i12 | 51);
                timerValue = i14 % 128;
                obj = rotation;
                break;
            case 7:
                obj = getKeyRef(args);
                break;
            case 8:
                SessionState sessionState3 = (SessionState) args[0];
                byte[] buffer = (byte[]) args[1];
                int i15 = timerValue;
                // This reduces to i15 + 121, and i18 then overwrites timerFlag with i15 + 3.
                int i16 = ((i15 & 121) - (~(i15 | 121))) - 1;
                timerFlag = i16 % 128;
                int i17 = 0;
                if (i16 % 2 == 0) {
                    i17 = 1;
                }
                // The caller's array is stored by reference. Later writes by the caller show
                // through buffer(), and clearAll overwrites that same array.
                sessionState3.buffer = buffer;
                int i18 = (i15 + 4) - 1;
                timerFlag = i18 % 128;
                int i19 = i18 % 2;
                obj = null;
                break;
            default:
                obj = setRotationRef(args);
                break;
        }

        return obj;
    }

    private static Object setRotationRef(Object[] args) {
        SessionState sessionState = (SessionState) args[0];
        RotationInfo rotation = (RotationInfo) args[1];
        int i = timerFlag;
        // timerValue becomes timerFlag + 79 modulo 128 before args[1] is stored as rotation.
        int i2 = (i ^ 79) + ((i & 79) << 1);
        timerValue = i2 % 128;
        int i3 = 0;
        if (!(i2 % 2 == 0)) {
            i3 = 1;
        }
        sessionState.rotation = rotation;
        if (i3 == 0) {
            int i4 = 40 / 0;
        }
        return null;
    }

    private static Object getMessage(Object[] args) {
        SessionState sessionState = (SessionState) args[0];
        int i = timerValue;
        // timerFlag is set to timerValue + 5 here and to timerValue + 13 after message is read,
        // both modulo 128.
        int i2 = i + 7 - 1 - 1;
        timerFlag = i2 % 128;
        int i3 = 0;
        if (i2 % 2 == 0) {
            i3 = 1;
        }
        UiMessage msg = sessionState.message;
        if (!(i3 != 0)) {
            int i4 = 12 / 0;
        }
        int i5 = (i ^ 13) + ((i & 13) << 1);
        timerFlag = i5 % 128;
        return msg;
    }

    private static Object storeKeyRef(Object[] args) {
        SessionState sessionState = (SessionState) args[0];
        KeyRef ref = (KeyRef) args[1];
        int i = timerFlag;
        // Both counter expressions in this method reduce to plain sums: timerFlag + 123 here, then
        // timerFlag + 105, each modulo 128.
        int i1 = ((i | 123) << 1) - ~-((i & ~123) | (~i & 123)) - 1;
        timerValue = i1 % 128;
        int i4 = i1 % 2;
        sessionState.keyRef = ref;
        int i2 = i & 105;
        int i3 = (((i | 105) & (~i2)) - (~(-(-(i2 << 1))))) - 1;
        timerValue = i3 % 128;
        if (i3 % 2 == 0) {
            int i5 = 57 / 0;
        }
        return null;
    }

    private static Object getKeyRef(Object[] args) {
        SessionState sessionState = (SessionState) args[0];
        int i = timerValue;
        // timerFlag is set to timerValue + 17 here and to timerValue + 115 after keyRef is read.
        int i2 = ((i ^ 18) + ((i & 18) << 1)) - 1;
        timerFlag = i2 % 128;
        int i3 = i2 % 2;
        KeyRef ref = sessionState.keyRef;
        int i4 = (i | 115) << 1;
        int i5 = -(i ^ 115);
        int i6 = (i4 ^ i5) + ((i5 & i4) << 1);
        timerFlag = i6 % 128;
        if (i6 % 2 != 0) {
            throw null;
        }
        return ref;
    }

    private static Object getBuffer(Object[] args) {
        SessionState sessionState = (SessionState) args[0];
        int i = timerValue;
        int i2 = i & 57;
        int i3 = i2 << 1;
        int i4 = (i | 57);
        int i5 = (i4 & (~i2));
        // i6 reduces to timerValue + 57. The array returned is the stored one, not a copy, so
        // callers share it with this object.
        int i6 = (i5 ^ i3) + ((i5 & i3) << 1);
        timerFlag = i6 % 128;
        if (i6 % 2 == 0) {
            byte[] buffer = sessionState.buffer;
            System.identityHashCode(sessionState);
            System.identityHashCode(sessionState);
            return buffer;
        }
        byte[] bytes = sessionState.buffer;
        throw null;
    }

    // Closes the session, wipes the buffer and releases the message and key references.
    private static Object clearAll(Object[] args) {
        SessionState sessionState = (SessionState) args[0];
        int i = timerFlag;
        int i2 = i | 59;
        int i3 = i & 59;
        // timerValue becomes timerFlag + 59 modulo 128. close$super runs before any field of this
        // class is cleared.
        int i4 = (i2 & i3) + (i2 | i3);
        timerValue = i4 % 128;
        byte[] bytes;
        boolean hasBuffer;
        if (i4 % 2 == 0) {
            sessionState.close$super();
            bytes = sessionState.buffer;
            int i5 = 1 / 0;
            hasBuffer = bytes != null;
        } else {
            sessionState.close$super();
            bytes = sessionState.buffer;
            hasBuffer = bytes != null;
        }

        if (hasBuffer) {
            int i6 = timerFlag;
            int i7 = (i6 ^ 17) + ((i6 & 17) << 1);
            timerValue = i7 % 128;
            int i8 = i7 % 2;
            // Kotlin's default Random overwrites the array in place. Anyone still holding the
            // array, including the caller of setBuffer, sees random bytes instead of the old
            // contents.
            Random.Default.nextBytes(bytes);
            int i9 = timerValue;
            int i10 = ((i9 & 74) + (i9 | 74)) - 1;
            timerFlag = i10 % 128;
            int i11 = i10 % 2;
        }
        // The reference is dropped only after the overwrite, so the old contents do not linger in
        // an unreferenced array.
        sessionState.buffer = null;
        MessageBase messageBase = sessionState.message;
        // message is closed through its MessageBase type and then nulled. A null message skips the
        // close.
        if (messageBase != null) {
            int i12 = timerValue;
            int i13 = i12 & 39;
            int i14 = (((i12 ^ 39) | i13) << 1) - ((i12 | 39) & ~i13);
            timerFlag = i14 % 128;
            if (i14 % 2 != 0) {
                messageBase.close();
                throw null;
            }
            messageBase.close();
        }
        sessionState.message = null;
        KeyRef keyRef = sessionState.keyRef;
        // keyRef is closed and cleared in the same way. After clean-up, buffer, message and keyRef
        // read back as null, while rotation keeps its value.
        if (keyRef != null) {
            int i15 = timerFlag;
            int i16 = i15 ^ 115;
            int i17 = (i15 & 115) << 1;
            int i18 = ((i16 | i17) << 1) - (i17 ^ i16);
            timerValue = i18 % 128;
            if (i18 % 2 == 0) {
                keyRef.close();
                throw null;
            }
            keyRef.close();
            int i19 = timerFlag;
            int i20 = ((i19 | 46) << 1) - (i19 ^ 46);
            // (i20 & ~0) + (i20 | 0xffffffff) is i20 - 1, so timerValue ends at timerFlag + 45
            // modulo 128.
            int i21 = (i20 & ~0) + (i20 | 0xffffffff);
            timerValue = i21 % 128;
            int i22 = i21 % 2;
        }
        sessionState.keyRef = null;
        int i23 = timerFlag;
        int i24 = i23 & 39;
        int i25 = ((i23 ^ 39) | i24) << 1;
        int i26 = -((i23 | 39) & ~i24);
        int i27 = (i25 ^ i26) + ((i26 & i25) << 1);
        timerValue = i27 % 128;
        int i28 = i27 % 2;
        return null;
    }

    /**
     * Gives the static clearAll a way to reach SessionBase.close, because the override below
     * shadows it and a static method cannot use super.
     */
    private void close$super() {
        super.close();
    }

    @Override
    public final void close() {
        invoke(new Object[]{this}, 1661614197, -1661614196, System.identityHashCode(this));
    }

    /**
     * Setters pass the new value as args[1] and ignore invoke's null result. Getters cast invoke's
     * Object result to the field's type.
     */
    public final void setKeyRef(@Nullable KeyRef ref) {
        invoke(new Object[]{this, ref}, -1666271667, 1666271671, System.identityHashCode(this));
    }

    @Nullable
    public final KeyRef keyRef() {
        return (KeyRef) invoke(new Object[]{this}, 1076194529, -1076194522, System.identityHashCode(this));
    }

    public final void setRotation(@Nullable RotationInfo rotation) {
        invoke(new Object[]{this, rotation}, 1028090482, -1028090482, System.identityHashCode(this));
    }

    @Nullable
    public final RotationInfo rotation() {
        return (RotationInfo) invoke(new Object[]{this}, 1101549492, -1101549486, System.identityHashCode(this));
    }

    public final void setMessage(@Nullable UiMessage message) {
        invoke(new Object[]{this, message}, -586152456, 586152459, System.identityHashCode(this));
    }

    @Nullable
    public final UiMessage message() {
        return (UiMessage) invoke(new Object[]{this}, 1947155640, -1947155638, System.identityHashCode(this));
    }

    public final void setBuffer(@Nullable byte[] buffer) {
        invoke(new Object[]{this, buffer}, -716335884, 716335892, System.identityHashCode(this));
    }

    @Nullable
    public final byte[] buffer() {
        return (byte[]) invoke(new Object[]{this}, -1523988125, 1523988130, System.identityHashCode(this));
    }

    @Nullable
    private RotationInfo rotation;
    @Nullable
    private byte[] buffer;
    @Nullable
    private UiMessage message;
    @Nullable
    private KeyRef keyRef;
}
