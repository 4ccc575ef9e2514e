/*
 * Names a field and an optional value; the one-argument form leaves the value null for distinct
 * queries, while count and select match entries on the value.
 */
package com.pb.spectrum.api.audit.query;

public class SearchParameters {
    private final String name;
    private final String value;

    public SearchParameters(String name) {
        this(name, null);
    }

    public SearchParameters(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
