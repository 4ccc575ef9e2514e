/*
 * Audit store contract: it writes single entries or lists, counts and lists entries under search
 * and filter parameters, reports distinct values with their counts, and purges by filter.
 */
package com.pb.spectrum.platform.server.common.audit.model;

import com.pb.spectrum.api.audit.query.FilterParameters;
import com.pb.spectrum.api.audit.query.LogEntry;
import com.pb.spectrum.api.audit.query.OrderParameters;
import com.pb.spectrum.api.audit.query.SearchParameters;

import java.util.List;
import java.util.Map;

public interface AuditDBAccess {
    void initialize();

    long count(FilterParameters filter);

    long count(SearchParameters search, FilterParameters filter);

    /**
     * The tests show one value-to-count map per distinct field, plus a count key holding
     * {total=N}, where N is the number of matching entries.
     */
    Map<String, Map<String, Integer>> distinctWithCounts(FilterParameters filter) throws Exception;

    Map<String, Integer> selectDistinctWithCounts(SearchParameters search, FilterParameters filterParams) throws Exception;

    long countDistinct(SearchParameters search, FilterParameters filter) throws Exception;

    List<String> selectDistinct(SearchParameters search, FilterParameters filter) throws Exception;

    void persist(AuditLog log);

    void persist(List<AuditLog> auditLogs);

    void purge(FilterParameters filter);

    /**
     * Skip is how many ordered matches to pass over and max is how many to return; skip 1 and max
     * 1 on two logins gives the second.
     */
    List<LogEntry> select(SearchParameters searchParams, FilterParameters filterParams, OrderParameters orderParams, int skip, int max) throws Exception;
}
