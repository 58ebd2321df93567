/*
 * Holds a ResultCode next to the FlagHolder flag. fetchResultCode goes through the static dispatch
 * to getResultCode, which sets counterB and returns the stored code.
 */
package com.nordarex.tsdk.crypto;

public class ContextHolder2 extends FlagHolder {

    public final ResultCode fetchResultCode() {
        return (ResultCode) dispatch(new Object[]{this}, 853418037, -853418037, System.identityHashCode(this));
    }

    private static int counterA = 0;
    private static int counterB = 1;

    public static Object dispatch(Object[] args, int a, int b, int c) {
        return getResultCode(args);
    }

    private static Object getResultCode(Object[] args) {
        ContextHolder2 _self = (ContextHolder2) args[0];
        // sum works out to counterA + 121. Nothing in this class writes counterA, so it stays 0
        // and sum is 121, which is odd; branch is therefore 1 and the division is skipped.
        int stateA = counterA;
        int masked = stateA & 0x79;
        int xored = (stateA | 0x79) & ~masked;
        int carry = masked << 1;
        int sum = (xored ^ carry) + ((xored & carry) << 1);
        counterB = sum % 128;
        int branch = sum % 2 == 0 ? 0 : 1;
        ResultCode code = _self.resultCode;
        if (branch != 1) {
            int trap = 55 / 0;
        }
        return code;
    }

    private final ResultCode resultCode;

    public ContextHolder2(boolean success, ResultCode code) {
        super(success);
        resultCode = code;
    }
}
