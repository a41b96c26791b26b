package com.pribelor.magics;

import java.net.BindException;
import java.net.URI;

import backend.Backend;

/** Starts the backend stand-in once, at the address that the magics.server property names. */
public final class StandIn {
    private static boolean started;

    private StandIn() {
    }

    public static synchronized void backend() throws Exception {
        if (started) {
            return;
        }
        try {
            Backend.start(URI.create(System.getProperty("magics.server")).getPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        }
        started = true;
    }
}
