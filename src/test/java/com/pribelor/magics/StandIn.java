package com.pribelor.magics;

import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.LoginManager;
import com.pribelor.magics.entity.UserInfoBean;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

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

    /** Saves the stand-in's user as the logged-in one, as the log-in screens do. */
    public static UserInfoBean signIn(Store.User user) throws Exception {
        UserInfoBean bean = new UserInfoBean(new JSONObject(user.toJson(true).toString()));
        PribeLorApplication.setUser(bean);
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), bean);
        return bean;
    }

    /**
     * Waits, in a test's @After, until the program's background work has ended: no chat login in
     * flight (a login ending after the next test has reset the user would leave LoginManager
     * refusing every later login) and no other thread running the program's own code (loads,
     * requests and database writes of this test that would reach the next test's database).
     */
    public static void quiet() {
        Waiting.until("the chat login to end",
                () -> !LoginManager.getInstance(RuntimeEnvironment.getApplication()).loggingIn);
        final int[] quietChecks = new int[1];
        Waiting.until("the program's background threads to end",
                () -> (quietChecks[0] = busyThreads().isEmpty() ? quietChecks[0] + 1 : 0) >= 2);
    }

    /**
     * Threads other than this one that run the program's code, leaving out workers that wait in
     * their loop (run or loop) for the next task.
     */
    private static List<String> busyThreads() {
        List<String> busy = new ArrayList<String>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            boolean waiting = thread.getKey().getState() == Thread.State.WAITING;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.pribelor.") || name.startsWith("com.dratatec.")
                        || name.startsWith("com.evvarex.")) {
                    if (!waiting || !(frame.getMethodName().equals("run") || frame.getMethodName().equals("loop"))) {
                        busy.add(thread.getKey().getName() + " at " + frame);
                    }
                    break;
                }
            }
        }
        return busy;
    }
}
