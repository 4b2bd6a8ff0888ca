package com.amazon.minerva.client.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the metrics service's client builder. The service can't be had here: the client it
 * builds accepts each event and writes it to the log.
 */
public class AmazonMinervaClientBuilder {
    private String region;

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder();
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public AmazonMinerva build() {
        return new AmazonMinerva() {
            @Override
            public void record(MetricEvent event) {
                Log.i("MetricsStandIn", region + ": " + event);
            }

            @Override
            public void shutdown() {
            }
        };
    }
}
