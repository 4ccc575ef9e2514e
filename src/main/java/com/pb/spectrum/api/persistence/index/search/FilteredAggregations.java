/*
 * Pairs a TermAggregation with a Query that limits which documents it counts.
 */
package com.pb.spectrum.api.persistence.index.search;

public class FilteredAggregations {
    private final TermAggregation aggregation;
    /**
     * When this is null, the in-memory index counts every document.
     */
    private final Query filter;

    public FilteredAggregations(String name, TermAggregation aggregation, Query filter) {
        this.aggregation = aggregation;
        this.filter = filter;
    }

    public TermAggregation getAggregation() {
        return aggregation;
    }

    public Query getFilter() {
        return filter;
    }
}
