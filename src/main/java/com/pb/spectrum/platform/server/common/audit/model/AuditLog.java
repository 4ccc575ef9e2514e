package com.pb.spectrum.platform.server.common.audit.model;

import com.pb.spectrum.api.audit.query.LogEntry;

/**
 * The document kept in the AuditLog index.
 */
public class AuditLog extends LogEntry {
}
