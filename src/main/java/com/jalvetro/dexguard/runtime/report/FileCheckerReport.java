/*
 * Threat report that records the name of the file the file checker flagged. getFileName returns it
 * while stepping two class-private counters whose parity decides which return path runs.
 */
package com.jalvetro.dexguard.runtime.report;

/**
 * The report for {@code file checker}.
 *
 */
public class FileCheckerReport extends ThreatReport {

    // Fields *********************************************************************************************************
    private static int sState;
    private static int sStep = 1;

    private final String mFileName;

    // Constructors ***************************************************************************************************

    public FileCheckerReport(int threatId, int returnValue, String fileName)
    {
        super(threatId, returnValue);

        mFileName = fileName;
    }

    public String getFileName() {
        int next = sStep + 67;
        sState = next % 128;
        int parity = next % 2;
        String result = mFileName;
        int state = sState;
        int after = ((state | 0x5d) << 1) - (state ^ 0x5d);
        sStep = after % 128;
        // sStep starts at 1 and only ever receives odd values, so next is even and after (state +
        // 0x5d) is odd. From sStep 1: next is 68, after is 161, sStep becomes 33, and this test
        // returns.
        if (after % 2 != 0) {
            return result;
        }
        try {
            int crash = 56 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }
}
