/*
 * Plain holder for a terminal id and a fencing id, with no behaviour.
 */
package com.gardenor.location.extra.net;

public class QueryFencingRelationResult {
    public String terminalId;

    public String fencingid;
}
