/*
 * Checks ElasticsearchAuditDBAccess against an InMemoryIndexManager. JUnit creates a new test
 * instance for each method, so every test starts from a fresh access object and index. That index
 * holds three entries: ann, login at 1, tagged a and b; bob, login at 2, tagged a; and cy, logout
 * at 3, tagged b. The expected values below are traced from these three.
 */
package com.pb.spectrum.platform.server.common.audit.persist.elasticsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pb.spectrum.api.audit.query.FilterParameters;
import com.pb.spectrum.api.audit.query.LogEntry;
import com.pb.spectrum.api.audit.query.OrderParameters;
import com.pb.spectrum.api.audit.query.SearchParameters;
import com.pb.spectrum.api.persistence.index.InMemoryIndexManager;
import com.pb.spectrum.platform.server.common.audit.model.AuditLog;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

class ElasticsearchAuditDBAccessTest {
    private final ElasticsearchAuditDBAccess audit = new ElasticsearchAuditDBAccess();

    @BeforeEach
    void setUp() {
        audit.setIndexManager(new InMemoryIndexManager());
        audit.initialize();
        audit.persist(List.of(entry("ann", "login", 1, "a", "b"), entry("bob", "login", 2, "a"), entry("cy", "logout", 3, "b")));
    }

    /**
     * Each entry also carries an additional host set to the username plus -pc, which the
     * additional-map filter uses.
     */
    private static AuditLog entry(String username, String event, long timestamp, String... tags) {
        AuditLog log = new AuditLog();
        log.setUsername(username);
        log.setEvent(event);
        log.setTimestamp(timestamp);
        log.setTags(Set.of(tags));
        log.setAdditional(Map.of("host", username + "-pc"));
        return log;
    }

    private static FilterParameters by(String field, String... values) {
        FilterParameters filter = new FilterParameters();
        filter.setFilterBy(Map.of(field, Set.of(values)));
        return filter;
    }

    private List<String> users(FilterParameters filter) throws Exception {
        // Asks for all matches oldest first, passing -1 for skip and max, which these tests expect
        // to return every match.
        return audit.select(null, filter, new OrderParameters("timestamp", true), -1, -1).stream().map(LogEntry::getUsername).toList();
    }

    @Test
    void persistsOneEntryAndIgnoresNullList() {
        audit.persist(entry("dan", "login", 4));
        audit.persist((List<AuditLog>) null);
        // Three entries come from setUp plus one here; the null list adds nothing and throws
        // nothing.
        assertEquals(4, audit.count(null));
    }

    @Test
    void selectsBySearchInOrderWithSkipAndMax() throws Exception {
        // Logins newest first are bob, then ann; skipping one and taking one leaves ann.
        List<LogEntry> entries = audit.select(new SearchParameters("event", "login"), null, new OrderParameters("timestamp", false), 1, 1);
        assertEquals(List.of("ann"), entries.stream().map(LogEntry::getUsername).toList());
    }

    @Test
    void counts() throws Exception {
        assertEquals(2, audit.count(by("event", "login")));
        assertEquals(1, audit.count(new SearchParameters("username", "bob"), by("event", "login")));
        // The entries tagged a are ann and bob, both login, so there is one distinct event.
        assertEquals(1, audit.countDistinct(new SearchParameters("event"), by("tags", "a")));
    }

    @Test
    void selectsDistinctValuesUnderFilters() throws Exception {
        // The order of distinct values is not asserted, hence the set comparison.
        assertEquals(Set.of("ann", "bob"), Set.copyOf(audit.selectDistinct(new SearchParameters("username"), by("event", "login"))));
        assertEquals(Map.of("login", 2, "logout", 1), audit.selectDistinctWithCounts(new SearchParameters("event"), null));
        FilterParameters several = by("event", "login");
        several.setStartTime(2L);
        // Both parts apply: of the logins, only bob, at 2, is at or after the start time.
        assertEquals(Map.of("bob", 1), audit.selectDistinctWithCounts(new SearchParameters("username"), several));
    }

    @Test
    void countsEveryFieldAndTotal() throws Exception {
        Map<String, Map<String, Integer>> counts = audit.distinctWithCounts(by("tags", "a"));
        assertEquals(Map.of("login", 2), counts.get("event"));
        // Alongside the field maps, count holds the total of matching entries, which is two for
        // the entries tagged a.
        assertEquals(Map.of("total", 2), counts.get("count"));
    }

    @Test
    void initializeRegistersDistinctFields() throws Exception {
        // Exactly these keys are present, even for fields that no entry sets; tags and timestamp
        // get no counts.
        assertEquals(Set.of("logLevel", "username", "module", "event", "objectType", "serverId", "count"),
                audit.distinctWithCounts(null).keySet());
    }

    @Test
    void purgesMoreThanOneBatch() {
        for (int i = 0; i < 25; i++) {
            // These 25 entries exceed the in-memory index's default of ten hits per search, so
            // ending with only the three setUp entries shows that purge removed every match.
            audit.persist(entry("bulk", "error", 9));
        }
        audit.purge(by("username", "bulk"));
        assertEquals(3, audit.count(null));
    }

    @Test
    void filtersByValuesTagsAdditionalAndSubstring() throws Exception {
        // Values for one field are alternatives here: ann or cy.
        assertEquals(List.of("ann", "cy"), users(by("username", "ann", "cy")));
        // Tag values must all be present, and only ann has both a and b.
        assertEquals(List.of("ann"), users(by("tags", "a", "b")));
        FilterParameters all = by("event", "login");
        all.setFilterByAdditional(Map.of("host", "bob-pc"));
        // The host narrows the logins to bob, and the wildcard text o must then match inside bob
        // rather than the whole value.
        all.setFilterByWild(Map.of("username", Set.of("o")));
        assertEquals(List.of("bob"), users(all));
    }

    @Test
    void timeRangeBoundsAreInclusiveAndOptional() throws Exception {
        FilterParameters range = new FilterParameters();
        // A start of 2 alone keeps bob at 2 and cy at 3; an end of 2 alone then keeps ann and bob.
        range.setStartTime(2L);
        assertEquals(List.of("bob", "cy"), users(range));
        range.setStartTime(null);
        range.setEndTime(2L);
        assertEquals(List.of("ann", "bob"), users(range));
    }
}
