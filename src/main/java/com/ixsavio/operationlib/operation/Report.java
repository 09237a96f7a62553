package com.ixsavio.operationlib.operation;

/**
 * What the student did on a step: the wrong digits written and the hints asked.
 */
public class Report {
    public int wrong, hints;

    public void reset() {
        wrong = 0;
        hints = 0;
    }
}
