package com.amazon.minerva.client.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the metrics service's event: a group, a schema, predefined fields and values. */
public class MetricEvent {
    private final String groupId;
    private final String schemaId;
    private final List<Predefined> predefined = new ArrayList<>();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MetricEvent(String groupId, String schemaId) {
        this.groupId = groupId;
        this.schemaId = schemaId;
    }

    public void addPredefined(Predefined field) {
        predefined.add(field);
    }

    public void addString(String key, String value) {
        values.put(key, value);
    }

    public void addDouble(String key, double value) {
        values.put(key, value);
    }

    public void addLong(String key, long value) {
        values.put(key, value);
    }

    public void addBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return groupId + "/" + schemaId + " " + predefined + " " + values;
    }
}
