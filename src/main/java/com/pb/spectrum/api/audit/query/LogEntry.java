/*
 * Plain bean for one audit record with every field nullable; AuditLog extends it as the stored
 * document, and select returns entries of this type.
 */
package com.pb.spectrum.api.audit.query;

import java.util.Map;
import java.util.Set;

public class LogEntry {
    private String username;
    private String module;
    private String objectType;
    private String serverId;
    private String event;
    private String logLevel;
    /**
     * Epoch milliseconds; the start and end times of FilterParameters are compared against it.
     */
    private Long timestamp;
    /**
     * Unlike the single-valued fields, the tests show that a tags filter keeps only entries
     * holding every listed tag.
     */
    private Set<String> tags;
    /**
     * Free-form key/value pairs, filtered through FilterParameters.filterByAdditional; the
     * in-memory index reaches a key through a dotted name such as additional.host.
     */
    private Map<String, String> additional;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public Map<String, String> getAdditional() {
        return additional;
    }

    public void setAdditional(Map<String, String> additional) {
        this.additional = additional;
    }
}
