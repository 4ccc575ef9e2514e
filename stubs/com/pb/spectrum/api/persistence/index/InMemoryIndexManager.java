/*
 * Stand-in for the Elasticsearch-backed IndexManager, whose server can't run here: an in-memory
 * index that evaluates the queries on each document's JSON form.
 */
package com.pb.spectrum.api.persistence.index;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.index.search.AggregationsSearch;
import com.pb.spectrum.api.persistence.index.search.FilteredAggregations;
import com.pb.spectrum.api.persistence.index.search.Query;
import com.pb.spectrum.api.persistence.index.search.Search;
import com.pb.spectrum.api.persistence.index.search.TermAggregation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class InMemoryIndexManager implements IndexManager {
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<Class<?>, List<Map<String, Object>>> indexes = new HashMap<>();

    @Override
    public void registerIndex(Class<?> type) {
        indexes.putIfAbsent(type, new ArrayList<>());
    }

    /**
     * The refresh flag is ignored, so every write is visible to the next search at once, whereas
     * Elasticsearch makes an unrefreshed write searchable only after its next refresh.
     */
    @Override
    public void persist(Object document, boolean refresh) {
        index(document.getClass()).add(mapper.convertValue(document, new TypeReference<Map<String, Object>>() { }));
    }

    @Override
    public void persistList(List<?> documents, boolean refresh) {
        documents.forEach(document -> persist(document, refresh));
    }

    @Override
    public <T> List<T> search(Class<T> type, Search search) {
        return hits(type, search).map(hit -> mapper.convertValue(hit, type)).collect(Collectors.toList());
    }

    @Override
    public long count(Class<?> type, Search search) {
        return matching(type, search.getQuery()).count();
    }

    @Override
    public void aggregate(Class<?> type, AggregationsSearch aggregations) {
        for (Object aggregation : aggregations.getAggregations().values()) {
            Query filter = null;
            if (aggregation instanceof FilteredAggregations filtered) {
                filter = filtered.getFilter();
                aggregation = filtered.getAggregation();
            }
            TermAggregation terms = (TermAggregation) aggregation;
            Map<String, Integer> counts = new HashMap<>();
            matching(type, filter).forEach(document -> values(document, terms.getField())
                    .forEach(value -> counts.merge(String.valueOf(value), 1, Integer::sum)));
            terms.setDistinctCounts(counts);
        }
    }

    @Override
    public int removeBulk(Class<?> type, Search search, boolean refresh) {
        List<Map<String, Object>> hits = hits(type, search).collect(Collectors.toList());
        hits.forEach(hit -> index(type).removeIf(document -> document == hit));
        return hits.size();
    }

    private List<Map<String, Object>> index(Class<?> type) {
        return Objects.requireNonNull(indexes.get(type), "No index registered for " + type.getName());
    }

    private Stream<Map<String, Object>> matching(Class<?> type, Query query) {
        return index(type).stream().filter(document -> query == null || matches(document, query.getBody()));
    }

    /** Sorted, then from (unset: 0) and size (unset: 10, Elasticsearch's default). */
    private Stream<Map<String, Object>> hits(Class<?> type, Search search) {
        Stream<Map<String, Object>> hits = matching(type, search.getQuery());
        if (search.getSortField() != null) {
            Comparator<Object> order = search.isAscending() ? InMemoryIndexManager::compare : (a, b) -> compare(b, a);
            hits = hits.sorted(Comparator.comparing(document -> values(document, search.getSortField()).stream().findFirst().orElse(null),
                    Comparator.nullsLast(order)));
        }
        return hits.skip(Math.max(search.getFrom(), 0)).limit(search.getSize() < 0 ? 10 : search.getSize());
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> document, Map<String, Object> query) {
        Map.Entry<String, Object> clause = query.entrySet().iterator().next();
        Map<String, Object> body = (Map<String, Object>) clause.getValue();
        if (clause.getKey().equals("bool")) {
            Predicate<Object> holds = inner -> matches(document, (Map<String, Object>) inner);
            List<?> should = (List<?>) body.getOrDefault("should", List.of());
            return ((List<?>) body.getOrDefault("must", List.of())).stream().allMatch(holds)
                    && ((List<?>) body.getOrDefault("filter", List.of())).stream().allMatch(holds)
                    && (should.isEmpty() || should.stream().anyMatch(holds));
        }
        Map.Entry<String, Object> condition = body.entrySet().iterator().next();
        Object operand = condition.getValue();
        // A field with several values matches when any of them does.
        return values(document, condition.getKey()).stream().anyMatch(value -> switch (clause.getKey()) {
            case "wildcard" -> String.valueOf(value).matches(regex((String) operand));
            case "range" -> {
                Map<String, Object> bounds = (Map<String, Object>) operand;
                yield (bounds.get("gte") == null || compare(value, bounds.get("gte")) >= 0)
                        && (bounds.get("lte") == null || compare(value, bounds.get("lte")) <= 0);
            }
            default -> String.valueOf(value).equals(operand);
        });
    }

    /** The values of a field, where a dotted name such as additional.host reaches into a nested map. */
    private static List<?> values(Map<String, Object> document, String field) {
        Object value = document;
        for (String part : field.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return value == null ? List.of() : value instanceof Collection<?> several ? new ArrayList<>(several) : List.of(value);
    }

    /** '*' stands for any run of characters, '?' for one; the rest is literal. */
    private static String regex(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) {
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
