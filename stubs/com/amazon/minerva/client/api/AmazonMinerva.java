package com.amazon.minerva.client.api;

/** Stand-in for the metrics service's client. */
public interface AmazonMinerva {
    void record(MetricEvent event);

    void shutdown();
}
