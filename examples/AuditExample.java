/*
 * Runs the audit store end to end against the in-memory index: it stores one entry singly and two
 * as a list, then runs a filtered and ordered select, a count, distinct counts for one field and
 * for all fields, and a purge. The index manager is set and initialize called before any write,
 * the same order the tests follow.
 */
import com.pb.spectrum.api.audit.query.FilterParameters;
import com.pb.spectrum.api.audit.query.OrderParameters;
import com.pb.spectrum.api.audit.query.SearchParameters;
import com.pb.spectrum.api.persistence.index.InMemoryIndexManager;
import com.pb.spectrum.platform.server.common.audit.model.AuditLog;
import com.pb.spectrum.platform.server.common.audit.persist.elasticsearch.ElasticsearchAuditDBAccess;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditExample {
    public static void main(String[] args) throws Exception {
        ElasticsearchAuditDBAccess audit = new ElasticsearchAuditDBAccess();
        audit.setIndexManager(new InMemoryIndexManager());
        audit.initialize();
        audit.persist(entry("admin", "login", 1000L));
        audit.persist(List.of(entry("admin", "deploy", 2000L), entry("guest", "login", 3000L)));

        FilterParameters logins = new FilterParameters();
        logins.setFilterBy(Map.of("event", Set.of("login")));
        // Only the two login entries pass the filter, so newest first this prints guest at 3000,
        // then admin at 1000.
        audit.select(null, logins, new OrderParameters("timestamp", false), 0, 10)
                .forEach(e -> System.out.println("login: " + e.getUsername() + " at " + e.getTimestamp()));
        System.out.println("by admin: " + audit.count(new SearchParameters("username", "admin"), null));
        System.out.println("events: " + audit.selectDistinctWithCounts(new SearchParameters("event"), null));
        System.out.println("all: " + audit.distinctWithCounts(null));
        // Removes both logins, so the count that follows sees only the admin deploy entry.
        audit.purge(logins);
        System.out.println("left after purging logins: " + audit.count(null));
    }

    private static AuditLog entry(String username, String event, long timestamp) {
        AuditLog log = new AuditLog();
        log.setUsername(username);
        log.setEvent(event);
        log.setTimestamp(timestamp);
        return log;
    }
}
