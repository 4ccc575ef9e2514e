/*
 * Stores and queries audit log records through an IndexManager, using a search index as the
 * backing store. setIndexManager must be called before initialize, which registers the AuditLog
 * type and fills the set of fields used for distinct-value statistics. Every read path turns the
 * caller's SearchParameters, FilterParameters and OrderParameters into one boolean Query via
 * createSearch or getFilterQueries. That Query is then used for counting, paging through entries,
 * aggregating distinct values or bulk deletion. The helper overloads of createQuery build nested
 * match, wildcard and boolean queries bottom-up.
 */
package com.pb.spectrum.platform.server.common.audit.persist.elasticsearch;

import com.pb.spectrum.api.audit.query.FilterParameters;
import com.pb.spectrum.api.audit.query.LogEntry;
import com.pb.spectrum.api.audit.query.OrderParameters;
import com.pb.spectrum.api.audit.query.SearchParameters;
import com.pb.spectrum.api.persistence.index.IndexManager;
import com.pb.spectrum.api.persistence.index.search.AggregationsSearch;
import com.pb.spectrum.api.persistence.index.search.FilteredAggregations;
import com.pb.spectrum.api.persistence.index.search.Query;
import com.pb.spectrum.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.api.persistence.index.search.RangeBuilder;
import com.pb.spectrum.api.persistence.index.search.Search;
import com.pb.spectrum.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.api.persistence.index.search.TermAggregation;
import com.pb.spectrum.platform.server.common.audit.model.AuditDBAccess;
import com.pb.spectrum.platform.server.common.audit.model.AuditLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ElasticsearchAuditDBAccess implements AuditDBAccess {
    private static final String KEYWORD_SEARCH = "";
    private static final String USERNAME = "username";
    private static final String MODULE = "module";
    private static final String OBJECT_TYPE = "objectType";
    private static final String SERVER_ID = "serverId";
    private static final String EVENT = "event";
    private static final String LOG_LEVEL = "logLevel";
    
    /**
     * Must be set before initialize or any other call, since every method goes through it.
     */
    private IndexManager indexManager;
    /*
     * Fields for which distinct values and their counts are collected.
     */
    private final Set<String> distinctFields = new HashSet<>();

    public void setIndexManager(IndexManager indexManager) {
        this.indexManager = indexManager;
    }

    /**
     * Until this runs, distinctFields is empty and distinctWithCounts returns only the "count"
     * entry.
     */
    @Override
    public void initialize() {
        distinctFields.add(LOG_LEVEL);
        distinctFields.add(USERNAME);
        distinctFields.add(MODULE);
        distinctFields.add(EVENT);
        distinctFields.add(OBJECT_TYPE);
        distinctFields.add(SERVER_ID);
        
        indexManager.registerIndex(AuditLog.class);
    }
    
    @Override
    public long count(FilterParameters filter) {
        return count(null, filter);
    }
    
    /**
     * Passing 0 for both skip and max asks for a page of size 0 starting at 0, so only the total
     * hit count matters.
     */
    @Override
    public long count(SearchParameters search, FilterParameters filter) {
        return indexManager.count(AuditLog.class, createSearch(search, filter, null, 0, 0));
    }
    
    /**
     * Runs one aggregation per field in distinctFields plus one count, all under the same filter.
     * The result is keyed by field name, and the extra "count" key holds a single "total" entry
     * with the matching record count.
     */
    @Override
    public Map<String, Map<String, Integer>> distinctWithCounts(FilterParameters filter) throws Exception {
        Map<String, Map<String, Integer>> counts = new HashMap<>();

        for (String distinctField : distinctFields) {
            counts.put(distinctField, selectDistinctWithCounts(new SearchParameters(distinctField), filter));
        }
        
        int count = (int) count(filter);
        Map<String, Integer> countMap = new HashMap<>();
        countMap.put("total", count);
        counts.put("count", countMap);
        
        return counts;
    }
    
    /**
     * Only search.getName() is used here; the value is ignored and the field name serves both as
     * aggregation name and term field.
     */
    @Override
    public Map<String, Integer> selectDistinctWithCounts(SearchParameters search, FilterParameters filterParams) throws Exception {
        AggregationsSearch aggs = new AggregationsSearch();
        String fieldName = search.getName();
        List<Query> filterQueries = getFilterQueries(filterParams);

        Query filterQuery = null;
        // Several filters are ANDed in a bool filter clause, a single filter is used as is, and no
        // filter leaves the aggregation unrestricted.
        if (filterQueries.size() > 1) {
            QueryBuilder queryBuilder = QueryBuilder.builder();
            queryBuilder.bool();
            queryBuilder.filter(filterQueries.toArray(new Query[filterQueries.size()]));
            filterQuery = queryBuilder.build();
        } else if (filterQueries.size() == 1) {
            filterQuery = filterQueries.iterator().next();
        }
        
        TermAggregation termAggregation = new TermAggregation(fieldName);
        if (filterQuery != null) {
            aggs.add(fieldName, new FilteredAggregations(fieldName, termAggregation, filterQuery));
        } else {
            aggs.add(fieldName, termAggregation);
        }
        indexManager.aggregate(AuditLog.class, aggs);
        // The counts are read from the same TermAggregation object only after aggregate has run
        // over the AggregationsSearch that holds it.
        return termAggregation.getDistinctCounts();
    }

    @Override
    public long countDistinct(SearchParameters search, FilterParameters filter) throws Exception {
        // Counts distinct keys returned by the term aggregation, not matching records.
        return selectDistinct(search, filter).size();
    }

    @Override
    public List<String> selectDistinct(SearchParameters search, FilterParameters filter) throws Exception {
        return new ArrayList<>(selectDistinctWithCounts(search, filter).keySet());
    }

    @Override
    public void persist(AuditLog log) {
        indexManager.persist(log, true);
    }
    
    @Override
    public void persist(List<AuditLog> auditLogs) {
        // A null list is ignored rather than passed to the index manager.
        if (auditLogs != null) {
            indexManager.persistList(auditLogs, false);
        }
    }

    /**
     * Deletes in repeated bulk passes until a pass removes nothing. Passing -1 for skip and max
     * leaves size and from unset. For example, passes removing 500, 500, 120 and then 0 records
     * end after the fourth pass.
     */
    @Override
    public void purge(FilterParameters filter) {
        int currentDeletes = 0;
        do {
            Search search = createSearch(null, filter, null, -1, -1);
            currentDeletes = indexManager.removeBulk(AuditLog.class, search, false);
        } while (currentDeletes > 0);
    }
    
    @Override
    public List<LogEntry> select(SearchParameters searchParams, FilterParameters filterParams, OrderParameters orderParams, int skip, int max) throws Exception {
        Search search = createSearch(searchParams, filterParams, orderParams, skip, max);
        List<AuditLog> auditLogs = indexManager.search(AuditLog.class, search);
        // The identity map only widens each AuditLog to LogEntry so the list has the interface's
        // element type.
        return auditLogs.stream().map(l -> l).collect(Collectors.toList());
    }

    /**
     * Search parameters go into a must clause, so they affect scoring, while filter parameters go
     * into a filter clause. Negative skip or max leave from or size unset. Sorting is added only
     * when orderParams is given.
     */
    private Search createSearch(SearchParameters searchParams, FilterParameters filterParams, OrderParameters orderParams, int skip, int max) {
        QueryBuilder selectQueryBuilder = QueryBuilder.builder();
        selectQueryBuilder.bool();

        Query searchQuery = getSearchQuery(searchParams);
        if (searchQuery != null) {
            selectQueryBuilder.must(searchQuery);
        }

        List<Query> filterQueries = getFilterQueries(filterParams);
        if (filterQueries != null) {
            selectQueryBuilder.filter(filterQueries.toArray(new Query[filterQueries.size()]));
        }

        SearchBuilder searchBuilder = SearchBuilder.builder().query(selectQueryBuilder.build());
        if (max >= 0) {
            searchBuilder.size(max);
        }
        if (skip >= 0) {
            searchBuilder.from(skip);
        }
        if (orderParams != null) {
            searchBuilder.sort(orderParams.getOrderBy(), orderParams.isAscending());
        }

        return searchBuilder.build();
    }

    /**
     * Returns null when there is no search or it has no field name, and createSearch then adds no
     * must clause.
     */
    private Query getSearchQuery(SearchParameters searchParams) {
        Query query = null;
        if (searchParams != null && searchParams.getName() != null) {
            query = createQuery(searchParams.getName(), searchParams.getValue(), false);
        }
        return query;
    }

    /**
     * Produces up to four queries, each ANDed by the caller: the time range, the filterBy fields,
     * the "additional."-prefixed fields and the wildcard fields. Within each map, different fields
     * are ANDed. For example, filterBy {module:{a}, event:{x,y}} becomes must[match module a,
     * should[match event x, match event y]].
     */
    private List<Query> getFilterQueries(FilterParameters filterParams) {
        List<Query> filterQueries = new ArrayList<>();
        if (filterParams != null) {
            Query rangeQuery = createRangeQuery(filterParams);
            if (rangeQuery != null) {
                filterQueries.add(rangeQuery);
            }

            Map<String, Set<String>> filterBy = filterParams.getFilterBy();
            if (filterBy != null && filterBy.size() > 0) {
                List<Query> queries = new ArrayList<>();
                for (String fieldName : filterBy.keySet()) {
                    queries.add(createQuery(fieldName, filterBy.get(fieldName), false));
                }
                Query filterByQuery = createQuery(queries, true);
                if (filterByQuery != null) {
                    filterQueries.add(filterByQuery);
                }
            }

            Map<String, String> filterAdditional = filterParams.getFilterByAdditional();
            if (filterAdditional != null && filterAdditional.size() > 0) {
                List<Query> queries = new ArrayList<>();
                for (String fieldName : filterAdditional.keySet()) {
                    String value = filterAdditional.get(fieldName);
                    // Keys of the additional map are matched against sub-fields under
                    // "additional", so key "job" queries "additional.job".
                    queries.add(createQuery("additional." + fieldName, value, false));
                }
                Query filterAdditionalQuery = createQuery(queries, true);
                if (filterAdditionalQuery != null) {
                    filterQueries.add(filterAdditionalQuery);
                }
            }

            Map<String, Set<String>> filterByWild = filterParams.getFilterByWild();
            if (filterByWild != null && filterByWild.size() > 0) {
                List<Query> queries = new ArrayList<>();
                for (String fieldName : filterByWild.keySet()) {
                    queries.add(createQuery(fieldName, filterByWild.get(fieldName), true));
                }
                Query filterByWildQuery = createQuery(queries, true);
                if (filterByWildQuery != null) {
                    filterQueries.add(filterByWildQuery);
                }
            }
        }
        return filterQueries;
    }

    /**
     * One value gives a single query and several values are ORed, except for the "tags" field
     * where every value must match. For example, logLevel {INFO, WARN} becomes should[match INFO,
     * match WARN], while tags {a, b} becomes must[match a, match b].
     */
    private Query createQuery(String fieldName, Set<String> values, boolean wildcardQuery) {
        Query query = null;
        if (values.size() == 1) {
            query = createQuery(fieldName, values.iterator().next(), wildcardQuery);
        } else if (values.size() > 1) {
            List<Query> queries = new ArrayList<>();
            for(String value : values) {
                queries.add(createQuery(fieldName, value, wildcardQuery));
            }
            query = createQuery(queries, "tags".equals(fieldName));
        }
        return query;
    }
                    
    /**
     * A single query is returned unwrapped, which avoids a bool query with one clause. Otherwise
     * andQueries picks must, where all match, or should, where any matches.
     */
    private Query createQuery(List<Query> queries, boolean andQueries) {
        if (queries.size() == 1) {
            return queries.iterator().next();
        } else {
            QueryBuilder queryBuilder = QueryBuilder.builder();
            queryBuilder.bool();
            
            if (andQueries) {
                queryBuilder.must(queries.toArray(new Query[queries.size()]));
            } else {
                queryBuilder.should(queries.toArray(new Query[queries.size()]));
            }
            
            return queryBuilder.build();
        }
    }

    private Query createQuery(String fieldName, String value, boolean wildcardQuery) {
        QueryBuilder queryBuilder = QueryBuilder.builder();
        if (wildcardQuery) {
            // The value is wrapped in asterisks on both sides, so "adm" becomes "*adm*" and
            // matches any value containing it.
            queryBuilder.wildcard(fieldName, "*" + value + "*");
        } else {
            queryBuilder.match(fieldName, value);
        }
        return queryBuilder.build();
    }
    
    /**
     * Both bounds are inclusive on the "timestamp" field, and either may be absent for an
     * open-ended range. Returns null when neither start nor end time is set, so no range filter is
     * added.
     */
    private Query createRangeQuery(FilterParameters filterParams) {
        RangeBuilder rangeBuilder = RangeBuilder.builder();
        boolean addRange = false;
        if (filterParams.getStartTime() != null) {
            rangeBuilder.gte(filterParams.getStartTime());
            addRange = true;
        }
        if (filterParams.getEndTime() != null) {
            rangeBuilder.lte(filterParams.getEndTime());
            addRange = true;
        }

        Query query = null;
        if (addRange) {
            QueryBuilder queryBuilder = QueryBuilder.builder();
            query = queryBuilder.range("timestamp", rangeBuilder.build()).build();
        }
        return query;
    }
    
}
