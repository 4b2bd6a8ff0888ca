/* Stand-in for the maker's internal metrics library (com.amazon.coral.metrics, not served anywhere): one record of
   counts, sent when closed. */
package com.amazon.coral.metrics;

import javax.measure.unit.Unit;

public interface Metrics extends AutoCloseable {
    void addCount(String name, double value, Unit<?> unit);

    @Override
    void close();
}
