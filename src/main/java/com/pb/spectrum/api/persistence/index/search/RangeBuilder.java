/*
 * Collects gte and lte bounds into a map in which an unset bound is simply absent, so gte(2) alone
 * gives {"gte": 2} with an open upper end.
 */
package com.pb.spectrum.api.persistence.index.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the inclusive bounds that QueryBuilder.range takes.
 */
public class RangeBuilder {
    private final Map<String, Object> bounds = new HashMap<>();

    public static RangeBuilder builder() {
        return new RangeBuilder();
    }

    public RangeBuilder gte(Object value) {
        // Calling gte again overwrites the earlier bound.
        bounds.put("gte", value);
        return this;
    }

    public RangeBuilder lte(Object value) {
        bounds.put("lte", value);
        return this;
    }

    public Map<String, Object> build() {
        return bounds;
    }
}
