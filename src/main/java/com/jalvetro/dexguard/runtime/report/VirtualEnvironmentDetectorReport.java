/*
 * Threat report naming the process and data directory seen by the virtual environment detector,
 * beside the id and return value kept by ThreatReport. sStep starts at 1 and is never changed
 * here, so each getter computes the same sState on every call.
 */
package com.jalvetro.dexguard.runtime.report;

/**
 * The report for {@code virtual environment detector}.
 *
 */
public class VirtualEnvironmentDetectorReport extends ThreatReport {

    // Fields *********************************************************************************************************
    private static int sState;
    private static int sStep = 1;

    private final String mProcessName;
    private final String mDataDir;

    // Constructors ***************************************************************************************************

    public VirtualEnvironmentDetectorReport(int threatId, int returnValue, String processName, String dataDir)
    {
        super(threatId, returnValue);

        mProcessName = processName;
        mDataDir = dataDir;
    }

    public String getProcessName() {
        // 1 + 53 = 54, so sState is 54 and the even branch returns mProcessName.
        int next = sStep + 53;
        sState = next % 128;
        String result;
        if (next % 2 == 0) {
            result = mProcessName;
        } else {
            result = mProcessName;
            try {
                int crash = 90 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public String getDataDir() {
        // 1 + 38 - 1 = 38, which is even, so sState becomes 38 and the else branch returns
        // mDataDir.
        int next = sStep + 38 - 1;
        sState = next % 128;
        String result;
        if (next % 2 != 0) {
            result = mDataDir;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            result = mDataDir;
        }
        return result;
    }
}
