/*
 * Plain holder whose package-private fields SearchBuilder sets directly.
 */
package com.pb.spectrum.api.persistence.index.search;

/**
 * A query with its paging and sort, built by SearchBuilder; a negative from or size is unset.
 */
public class Search {
    Query query;
    int from = -1;
    int size = -1;
    /**
     * Null means no sort; ascending defaults to false, which means descending.
     */
    String sortField;
    boolean ascending;

    public Query getQuery() {
        return query;
    }

    public int getFrom() {
        return from;
    }

    public int getSize() {
        return size;
    }

    public String getSortField() {
        return sortField;
    }

    public boolean isAscending() {
        return ascending;
    }
}
