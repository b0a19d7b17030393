/*
 * Threat report carrying the properties and telephony checks that the emulator detector reported,
 * next to the id and return value kept by ThreatReport. The getters return the stored lists and
 * advance counters private to this class.
 */
package com.jalvetro.dexguard.runtime.report;

import java.util.List;

/**
 * The report for {@code emulator detector}.
 *
 */
public class EmulatorDetectorReport extends ThreatReport {

    // Fields *********************************************************************************************************
    private static int sState;
    private static int sStep = 1;

    /**
     * Both lists are stored as passed in, so later changes the caller makes to them show through
     * the getters.
     */
    private final List<String> mProperties;
    private final List<String> mTelephonyChecks;

    // Constructors ***************************************************************************************************

    public EmulatorDetectorReport(int threatId, int returnValue, List<String> properties, List<String> telephonyChecks)
    {
        super(threatId, returnValue);

        mProperties      = properties;
        mTelephonyChecks = telephonyChecks;
    }

    public List<String> getProperties()
    {
        int state = sState;
        // (state ^ 0x51) + ((state & 0x51) << 1) equals state + 0x51. With sState still 0, sStep
        // becomes 81 here and 13 by the end of the call.
        int next = (state ^ 0x51) + ((state & 0x51) << 1);
        sStep = next % 128;
        int parity = next % 2;
        List<String> result = mProperties;
        int after = sState + 13;
        sStep = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public List<String> getTelephonyChecks()
    {
        int state = sState;
        int next = (state ^ 0x47) + ((state & 0x47) << 1);
        sStep = next % 128;
        int parity = next % 2;
        List<String> result = mTelephonyChecks;
        int currentState = sState;
        // (x & 0x3d) + (x | 0x3d) equals x + 0x3d, so with sState at 0 each call leaves sStep at
        // 61.
        int after = (currentState & 0x3d) + (currentState | 0x3d);
        sStep = after % 128;
        int afterParity = after % 2;
        return result;
    }
}
