/*
 * Holds the outcome of one check: a name, pass/fail/skip state, a short detail line, an optional
 * full diagnostic and the elapsed time in milliseconds.
 */
package org.cymeza.kozemtest;

final class TestResult {

    enum State {
        PASS, FAIL, SKIP
    }

    final String name;
    final State state;
    final String detail;
    final String diagnostic;
    final long milliseconds;

    TestResult(String name, State state, String detail, long milliseconds) {
        this(name, state, detail, "", milliseconds);
    }

    TestResult(String name, State state, String detail, String diagnostic, long milliseconds) {
        this.name = name;
        this.state = state;
        // Null detail or diagnostic becomes "", so report code can call isEmpty and concatenate
        // without null checks.
        this.detail = detail == null ? "" : detail;
        this.diagnostic = diagnostic == null ? "" : diagnostic;
        this.milliseconds = milliseconds;
    }
}
