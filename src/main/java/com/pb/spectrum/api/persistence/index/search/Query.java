/*
 * Wraps one query body as QueryBuilder builds it; the map is held as given, not copied.
 */
package com.pb.spectrum.api.persistence.index.search;

import java.util.Map;

/**
 * A built query, held as the nested maps of the index's query DSL, e.g. {"match": {"event": "login"}}.
 */
public class Query {
    private final Map<String, Object> body;

    public Query(Map<String, Object> body) {
        this.body = body;
    }

    public Map<String, Object> getBody() {
        return body;
    }
}
