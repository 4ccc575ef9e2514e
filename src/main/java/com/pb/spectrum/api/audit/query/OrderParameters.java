/*
 * Immutable sort request made of a field name and a direction, so OrderParameters("timestamp",
 * false) lists the newest entries first.
 */
package com.pb.spectrum.api.audit.query;

public class OrderParameters {
    private final String orderBy;
    private final boolean ascending;

    public OrderParameters(String orderBy, boolean ascending) {
        this.orderBy = orderBy;
        this.ascending = ascending;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public boolean isAscending() {
        return ascending;
    }
}
