/*
 * Names the field to count and receives the counts from the index.
 */
package com.pb.spectrum.api.persistence.index.search;

import java.util.Map;

/**
 * Counts the documents per distinct value of one field; the index fills the counts.
 */
public class TermAggregation {
    private final String field;
    /**
     * Null until aggregate runs; the keys are the field values as strings, such as {login=2,
     * logout=1} for event in the tests.
     */
    private Map<String, Integer> distinctCounts;

    public TermAggregation(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }

    public Map<String, Integer> getDistinctCounts() {
        return distinctCounts;
    }

    public void setDistinctCounts(Map<String, Integer> distinctCounts) {
        this.distinctCounts = distinctCounts;
    }
}
