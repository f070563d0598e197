// Stand-in for Firebase Performance: the traces made are kept.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebasePerformance {
    private static FirebasePerformance sInstance = null;
    public final List<Trace> traces = new CopyOnWriteArrayList<>();

    public static FirebasePerformance getInstance() {
        if (sInstance == null) {
            sInstance = new FirebasePerformance();
        }
        return sInstance;
    }

    public Trace newTrace(String name) {
        Trace trace = new Trace(name);
        traces.add(trace);
        return trace;
    }

    public static Trace startTrace(String name) {
        Trace trace = getInstance().newTrace(name);
        trace.start();
        return trace;
    }
}
