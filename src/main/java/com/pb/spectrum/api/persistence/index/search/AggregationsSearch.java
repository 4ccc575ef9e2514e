/*
 * Collects named term aggregations, plain or filtered, for one IndexManager.aggregate call.
 */
package com.pb.spectrum.api.persistence.index.search;

import java.util.LinkedHashMap;
import java.util.Map;

public class AggregationsSearch {
    /**
     * Keeps insertion order; a name added twice keeps the later aggregation in the first one's
     * position.
     */
    private final Map<String, Object> aggregations = new LinkedHashMap<>();

    public void add(String name, TermAggregation aggregation) {
        aggregations.put(name, aggregation);
    }

    public void add(String name, FilteredAggregations aggregation) {
        aggregations.put(name, aggregation);
    }

    public Map<String, Object> getAggregations() {
        return aggregations;
    }
}
