/*
 * Holds the optional parts of an audit filter; the tests show that an entry must pass every part
 * that is set.
 */
package com.pb.spectrum.api.audit.query;

import java.util.Map;
import java.util.Set;

/**
 * Narrows the entries a query reaches; times are epoch milliseconds, and an unset part is null.
 */
public class FilterParameters {
    /**
     * In the tests both bounds are inclusive: a start of 2 keeps the entries at 2 and 3.
     */
    private Long startTime;
    private Long endTime;
    /**
     * Maps a field to its accepted values; in the tests any one value suffices for username, while
     * tags must hold all of them.
     */
    private Map<String, Set<String>> filterBy;
    /**
     * Maps an additional-map key to the value it must hold, e.g. host to bob-pc.
     */
    private Map<String, String> filterByAdditional;
    /**
     * Maps a field to text that need only occur inside the value, as o does in bob.
     */
    private Map<String, Set<String>> filterByWild;

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Map<String, Set<String>> getFilterBy() {
        return filterBy;
    }

    public void setFilterBy(Map<String, Set<String>> filterBy) {
        this.filterBy = filterBy;
    }

    public Map<String, String> getFilterByAdditional() {
        return filterByAdditional;
    }

    public void setFilterByAdditional(Map<String, String> filterByAdditional) {
        this.filterByAdditional = filterByAdditional;
    }

    public Map<String, Set<String>> getFilterByWild() {
        return filterByWild;
    }

    public void setFilterByWild(Map<String, Set<String>> filterByWild) {
        this.filterByWild = filterByWild;
    }
}
