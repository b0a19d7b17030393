/*
 * Threat report that adds the name of a detected tracer to the id and return value kept by
 * ThreatReport. getCurrentTracer returns the value given at construction and also advances a
 * counter private to this class.
 */
package com.jalvetro.dexguard.runtime.report;

/**
 * The report for {@code debug detector}.
 *
 */
public class DebugDetectorReport extends ThreatReport {

    // Fields *********************************************************************************************************
    private static int sState;
    private static int sStep = 1;

    private final String mTracer;

    // Constructors ***************************************************************************************************

    public DebugDetectorReport(int threatId, int returnValue, String tracer)
    {
        super(threatId, returnValue);

        mTracer = tracer;
    }

    public String getCurrentTracer() {
        int next = sState + 62 - 1;
        sStep = next % 128;
        int parity = next % 2;
        String result = mTracer;
        int state = sState;
        // The expression equals state + 0x35. sState starts at 0 and nothing in this class writes
        // it, so every call leaves sStep at 53.
        int after = ((state | 0x35) << 1) - (state ^ 0x35);
        sStep = after % 128;
        int afterParity = after % 2;
        return result;
    }
}
