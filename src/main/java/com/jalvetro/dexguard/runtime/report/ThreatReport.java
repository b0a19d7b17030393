/*
 * Base report holding a threat id (stored as mOK) and the detector's return value, which
 * subclasses pass up through the constructor. The getters also update sStep and sState, which are
 * private to this class and separate from the same-named fields in each subclass.
 */
package com.jalvetro.dexguard.runtime.report;

/**
 * The superclass of the strongly typed reports for building reactions.
 *
 */
public class ThreatReport
{
    // Fields *********************************************************************************************************
    private static int sStep = 1;
    private static int sState;

    private final int mOK;
    private final int mReturnValue;

    // Constructors ***************************************************************************************************

    public ThreatReport(int ok, int returnValue)
    {
        mOK = ok;
        mReturnValue = returnValue;
    }

    public int getOK()
    {
        int step = sStep;
        // Equals step + 0x73. An odd sStep makes next even, so the else branch runs.
        int next = ((step | 0x73) << 1) - (step ^ 0x73);
        sState = next % 128;
        int result;
        if (next % 2 != 0) {
            result = mOK;
            try {
                int crash = 52 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            result = mOK;
        }
        int currentStep = sStep;
        // step + 0x25 is even when sStep is odd, so the last line returns the result.
        int after = (currentStep & 0x25) + (currentStep | 0x25);
        sState = after % 128;
        if (after % 2 != 0) {
            try {
                int crash = 18 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public int getReturnValue()
    {
        int state = sState;
        // Equals state + 0x7b, so an even sState gives an odd sStep, and after = sStep + 37 is
        // even. From the starting values, sStep becomes 123 and sState becomes 32.
        int next = (state ^ 0x7b) + ((state & 0x7b) << 1);
        sStep = next % 128;
        int parity = next % 2;
        int result = mReturnValue;
        int after = sStep + 37;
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
}
