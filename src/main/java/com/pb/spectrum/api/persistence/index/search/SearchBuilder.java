/*
 * Fills a single Search through chained calls and returns that same object from build(), so calls
 * made after build() still change it. An unset from or size stays -1, and
 * builder().query(q).from(1).size(1) asks for the second hit only.
 */
package com.pb.spectrum.api.persistence.index.search;

public class SearchBuilder {
    private final Search search = new Search();

    public static SearchBuilder builder() {
        return new SearchBuilder();
    }

    public SearchBuilder query(Query query) {
        search.query = query;
        return this;
    }

    public SearchBuilder size(int size) {
        search.size = size;
        return this;
    }

    public SearchBuilder from(int from) {
        search.from = from;
        return this;
    }

    public SearchBuilder sort(String field, boolean ascending) {
        search.sortField = field;
        search.ascending = ascending;
        return this;
    }

    public Search build() {
        return search;
    }
}
