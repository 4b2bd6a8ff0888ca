/* Stand-in for the maker's internal metrics library (com.amazon.coral.metrics, not served anywhere): the factory whose
   records go nowhere, the client's default when it is given none. */
package com.amazon.coral.metrics;

import javax.measure.unit.Unit;

public final class NullMetricsFactory implements MetricsFactory {
    @Override
    public Metrics newMetrics() {
        return new Metrics() {
            @Override
            public void addCount(String name, double value, Unit<?> unit) {}

            @Override
            public void close() {}
        };
    }
}
