/*
 * Storage contract that the audit access writes through and queries, with searches and
 * aggregations described by the types of the search package.
 */
package com.pb.spectrum.api.persistence.index;

import com.pb.spectrum.api.persistence.index.search.AggregationsSearch;
import com.pb.spectrum.api.persistence.index.search.Search;

import java.util.List;

/**
 * An index per document class, handed in by the caller; refresh makes a write visible at once.
 */
public interface IndexManager {
    void registerIndex(Class<?> type);

    void persist(Object document, boolean refresh);

    void persistList(List<?> documents, boolean refresh);

    <T> List<T> search(Class<T> type, Search search);

    long count(Class<?> type, Search search);

    /**
     * Returns nothing; the results land in each TermAggregation's distinct counts.
     */
    void aggregate(Class<?> type, AggregationsSearch aggregations);

    /**
     * Returns how many documents were removed.
     */
    int removeBulk(Class<?> type, Search search, boolean refresh);
}
