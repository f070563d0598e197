// Stand-in for a Firebase Performance trace: its attributes, metrics and start and stop are kept.
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Trace {
    public final String name;
    public final Map<String, String> attributes = new ConcurrentHashMap<>();
    public final Map<String, Long> metrics = new ConcurrentHashMap<>();
    public volatile boolean started = false;
    public volatile boolean stopped = false;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        stopped = true;
        Log.d("FirebasePerformance", "trace " + name + " " + attributes + " " + metrics);
    }

    public void putAttribute(String attribute, String value) {
        // No limit on count or length is checked here, unlike the real trace, which caps custom
        // attributes.
        attributes.put(attribute, value);
    }

    public void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }
}
