/*
 * Threat report describing a detected hook: the hooked library and function, the library and
 * function they lead to, and the code before and after patching. Each getter returns its field and
 * updates the class-private sStep and sState. Across all six getters sStep stays odd and sState
 * stays even, and every branch test depends on that.
 */
package com.jalvetro.dexguard.runtime.report;

/**
 * The report for {@code hook detector}.
 *
 */
public class HookDetectorReport extends ThreatReport {

    // Fields *********************************************************************************************************
    private static int sStep = 1;
    private static int sState;

    private final String mHookedLibrary;
    private final String mHookedFunction;
    private final String mTargetLibrary;
    private final String mTargetFunction;
    private final String mOriginalCode;
    private final String mPatchedCode;

    // Constructors ***************************************************************************************************

    public HookDetectorReport(int threatId, int returnValue)
    {
        super(threatId, returnValue);
        mHookedLibrary = null;
        mHookedFunction = null;
        mTargetLibrary = null;
        mTargetFunction = null;
        mOriginalCode = null;
        mPatchedCode = null;
    }

    public HookDetectorReport(int threatId, int returnValue, String hookedLibrary, String hookedFunction, String targetLibrary, String targetFunction, String originalCode, String patchedCode)
    {
        super(threatId, returnValue);

        mHookedLibrary = hookedLibrary;
        mHookedFunction = hookedFunction;
        mTargetLibrary = targetLibrary;
        mTargetFunction = targetFunction;
        mOriginalCode = originalCode;
        mPatchedCode = patchedCode;
    }

    public String getHookedLibrary() {
        int state = sState;
        // XOR plus the shifted AND equals state + 5. An even sState gives an odd sStep, and adding
        // 0xf to that gives an even sState again.
        int next = (state ^ 5) + ((state & 5) << 1);
        sStep = next % 128;
        int parity = next % 2;
        String result = mHookedLibrary;
        int step = sStep;
        int after = (step & 0xf) + (step | 0xf);
        sState = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public String getHookedFunction() {
        int state = sState;
        int next = (state ^ 0x53) + ((state & 0x53) << 1);
        sStep = next % 128;
        int parity = next % 2;
        String result = mHookedFunction;
        int currentState = sState;
        // Adds 0x79 to the even sState, so after is odd and the final line returns the result.
        int after = ((currentState | 0x79) << 1) - (currentState ^ 0x79);
        sStep = after % 128;
        if (after % 2 == 0) {
            try {
                int length = ((Object[]) null).length;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public String getTargetLibrary() {
        int step = sStep;
        // Equals step + 0x21. An odd sStep makes next even, so the first branch is taken and
        // sState stays even.
        int next = (step & 0x21) + (step | 0x21);
        sState = next % 128;
        String result;
        if (next % 2 == 0) {
            result = mTargetLibrary;
        } else {
            result = mTargetLibrary;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public String getTargetFunction() {
        int next = sStep + 63;
        sState = next % 128;
        int parity = next % 2;
        String result = mTargetFunction;
        int step = sStep;
        // Equals step + 0x79. With an odd sStep, after is even and the early return is the path
        // taken; for example, sStep 1 gives sState 122.
        int after = ((step | 0x79) << 1) - (step ^ 0x79);
        sState = after % 128;
        if (after % 2 == 0) {
            return result;
        }
        try {
            int length = ((Object[]) null).length;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }

    public String getOriginalCode() {
        int next = sStep + 115;
        sState = next % 128;
        int parity = next % 2;
        String result = mOriginalCode;
        // Adds 9 to the even sState written just above, so after is odd and sStep stays odd. For
        // example, sStep 1 gives sState 116 and then sStep 125.
        int after = sState + 10 - 1;
        sStep = after % 128;
        if (after % 2 == 0) {
            try {
                int crash = 11 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public String getPatchedCode() {
        int state = sState;
        // Equals state + 0x55. Both writes to sStep add an odd constant to the even sState, which
        // keeps sStep odd.
        int next = (state & 0x55) + (state | 0x55);
        sStep = next % 128;
        int parity = next % 2;
        String result = mPatchedCode;
        int currentState = sState;
        int after = (currentState & 0x47) + (currentState | 0x47);
        sStep = after % 128;
        int afterParity = after % 2;
        return result;
    }
}
