/*
 * Event log that adds a JSON object as value text and an optional JSON array as attribute text to
 * EventLog's row id, event id and time. Every constructor funnels into the five-argument one, and
 * those without a row id pass -1, marking a log not yet read from the database.
 */
package com.smart.system.infostream.stats.server.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonEventLog extends EventLog{
    
    private String value;
    private String attr;
    
    public CommonEventLog(int eventId,String time,JSONObject value) {
        // value must be non-null because its toString is called; attr stays null.
        this(DEFAULT_DB_ROWID, eventId, time, value.toString(), null);
    }

    public CommonEventLog(int eventId,String time,JSONObject value,JSONArray attr) {
        // Both value and attr must be non-null here, as each is turned into text.
        this(DEFAULT_DB_ROWID, eventId, time, value.toString(), attr.toString());
    }

    public CommonEventLog(int dbRowId, int eventId,String time,JSONObject value) {
        this(dbRowId, eventId, time, value.toString(), null);
    }

    public CommonEventLog(int eventId,String time,String value) {
        this(DEFAULT_DB_ROWID, eventId, time, value, null);
    }

    public CommonEventLog(int eventId,String time,String value,String attr) {
        this(DEFAULT_DB_ROWID, eventId, time, value, attr);
    }

    public CommonEventLog(int dbRowId, int eventId,String time,String value) {
        this(dbRowId, eventId, time, value, null);
    }

    public CommonEventLog(int dbRowId, int eventId,String time,String value,String attr) {
        // Sole place the fields are set; getAllEventMsg uses this form with the stored _id.
        this.dbRowId = dbRowId;
        this.eventId = eventId;
        this.time = time;
        this.value = value;
        this.attr = attr;
    }

    public String getAttrData() {
        return attr;
    }

    public String getValueData() {
        return value;
    }

    public void setAttrData(String attr) {
        this.attr = attr;
    }

    public void setValueData(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Debug text shortens value and attr to v and a.
        final String prefCause = "CommonEventLog [";
            StringBuffer buffer = new StringBuffer(prefCause);
        buffer.append("dbRowId=").append(dbRowId);
        buffer.append(", eventId=").append(eventId);
        buffer.append(", time=").append(time);
        buffer.append(", v=").append(value);
        buffer.append(", a=").append(attr);
        buffer.append("]");
        return buffer.toString();
    }
    
}
