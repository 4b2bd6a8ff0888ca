/* Stand-in for the maker's internal metrics library (com.amazon.coral.metrics, not served anywhere): the factory type
   the websocket client takes; it hands out one Metrics record per measurement. */
package com.amazon.coral.metrics;

public interface MetricsFactory {
    Metrics newMetrics();
}
