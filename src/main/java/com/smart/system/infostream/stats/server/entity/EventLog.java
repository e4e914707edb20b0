/*
 * Base event record: database row id, event id and time text, with plain getters and setters.
 */
package com.smart.system.infostream.stats.server.entity;

public class EventLog {

    /**
     * -1 marks a log that has no database row yet.
     */
    protected static final int DEFAULT_DB_ROWID = -1;

    protected int dbRowId = -1;
    protected int eventId;
    protected String time;

    public int getDbRowId() {
        return dbRowId;
    }

    public int getEventId() {
        return eventId;
    }

    public String getTime() {
        return time;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
    
    public void setTime(String time) {
        this.time = time;
    }

}
