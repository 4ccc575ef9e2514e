/*
 * Builds one query body through chained calls: bool() with must, should and filter nests other
 * built queries, while match, wildcard and range each set one leaf condition on a field. build()
 * wraps the builder's own body map, so later calls on the builder still change the returned Query.
 */
package com.pb.spectrum.api.persistence.index.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryBuilder {
    private final Map<String, Object> body = new HashMap<>();
    /**
     * Shared by every must, should and filter call; these clauses reach the body only because
     * bool() puts this same map there, whether bool() runs before or after them.
     */
    private final Map<String, List<Map<String, Object>>> bool = new HashMap<>();

    public static QueryBuilder builder() {
        return new QueryBuilder();
    }

    public QueryBuilder bool() {
        body.put("bool", bool);
        return this;
    }

    public QueryBuilder must(Query... queries) {
        return add("must", queries);
    }

    public QueryBuilder should(Query... queries) {
        return add("should", queries);
    }

    public QueryBuilder filter(Query... queries) {
        return add("filter", queries);
    }

    private QueryBuilder add(String occur, Query[] queries) {
        for (Query query : queries) {
            // Each occurrence list is created on first use, and the query's body map is added by
            // reference.
            bool.computeIfAbsent(occur, k -> new ArrayList<>()).add(query.getBody());
        }
        return this;
    }

    public QueryBuilder match(String field, Object value) {
        return clause("match", field, value);
    }

    public QueryBuilder wildcard(String field, String pattern) {
        return clause("wildcard", field, pattern);
    }

    public QueryBuilder range(String field, Map<String, Object> bounds) {
        return clause("range", field, bounds);
    }

    private QueryBuilder clause(String kind, String field, Object value) {
        Map<String, Object> condition = new HashMap<>();
        condition.put(field, value);
        // A second clause of the same kind replaces the first; for example, match("event",
        // "login") gives {"match": {"event": "login"}}.
        body.put(kind, condition);
        return this;
    }

    public Query build() {
        return new Query(body);
    }
}
