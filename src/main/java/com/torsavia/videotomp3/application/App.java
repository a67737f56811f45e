package com.torsavia.videotomp3.application;

/**
 * The name most callers use for AppContext, the process-wide application context.
 */
public class App extends AppContext {

    private App() {
        super(null);
    }
}
