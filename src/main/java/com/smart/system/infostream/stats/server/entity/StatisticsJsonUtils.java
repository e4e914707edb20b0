/*
 * Turns stored event logs into one upload JSON payload. packEventLogToJson keeps only
 * CommonEventLog entries, logToJsonString wraps them under "data" with the user id, and
 * createCommonNode converts each log while sorting row ids into packed and failed lists. The
 * result is a MessageModel holding the JSON text and those id lists, or null when nothing can be
 * packed.
 */
package com.smart.system.infostream.stats.server.entity;

import android.text.TextUtils;

import com.smart.system.infostream.common.debug.DebugLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsJsonUtils {

    private final static String TAG = "StatisticsJsonUtils";
    
    /**
     * Each log becomes {"e":eventId,"t":time,"v":{...},"a":[...]}, with v and a omitted when their
     * text is null or empty. A log whose text fails to parse is skipped and its row id goes to the
     * fail list; other logs go to commonDbRowIds. For rows 4 and 5 where row 5's value is not a
     * JSON object, the array has one entry, packed ids are [4] and failed ids are [5].
     */
    private static JSONArray createCommonNode(
            List<CommonEventLog> lareCommonEventLogs,
            List<Integer> commonDbRowIds,
            List<Integer> commonDbJsonCreateFailRowIds) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        int size = lareCommonEventLogs.size();
        CommonEventLog commonEventLog = null;
        for (int k = 0;k < size;k++) {
            commonEventLog = lareCommonEventLogs.get(k);
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("e", commonEventLog.getEventId());
                jsonObj.put("t", commonEventLog.getTime());
                String valueData = commonEventLog.getValueData();
                String attrData = commonEventLog.getAttrData();
                if (!TextUtils.isEmpty(valueData)) {
                    JSONObject valueObj = new JSONObject(valueData);
                    jsonObj.put("v", valueObj);
                }
                if (!TextUtils.isEmpty(attrData)) {
                    JSONArray attrArray = new JSONArray(attrData);
                    jsonObj.put("a", attrArray);
                }
                jsonArray.put(jsonObj);
                // The id is recorded only after the entry is in the array, so a parse failure
                // above never lists it as packed.
                commonDbRowIds.add(commonEventLog.getDbRowId());
            } catch (JSONException e1) {
                int dbRowId = commonEventLog.getDbRowId();
                commonDbJsonCreateFailRowIds.add(dbRowId);
                DebugLogUtil.e(TAG, "createCommonNode, fail, row:" + dbRowId);
                e1.printStackTrace();
            }
        }
        return jsonArray;
    }

    
    public static MessageModel packEventLogToJson(
            List<EventLog> messageModels, String userId) {
        // Null or empty input, or input with no CommonEventLog, yields null rather than a model.
        if (messageModels == null || messageModels.isEmpty()) {
            DebugLogUtil.e(TAG,
                    "packEventLogToJson messageModels == null || messageModels.isEmpty(), return null;");
            return null;
        }
        List<EventLog> iscEventLogs = new ArrayList<EventLog>();
        List<CommonEventLog> commonEventLogs =  new ArrayList<CommonEventLog>();
        int size = messageModels.size();
        EventLog eventLog ;
        for (int i = 0; i < size; i++) {
            eventLog = messageModels.get(i);
            // Only CommonEventLog entries are kept; other EventLog types are dropped.
            if (eventLog instanceof CommonEventLog) {
                commonEventLogs.add((CommonEventLog)eventLog);
            }
        }
        if (commonEventLogs.isEmpty()) {
            DebugLogUtil.e(TAG,
                    "packEventLogToJson iLogMap.isEmpty() && sLogs.isEmpty() && cLogs.isEmpty() && commonLogs.isEmpty(), continue;");
            return null;
        }
        return logToJsonString(userId, commonEventLogs);
    }
    


    /**
     * Output shape: {"data":{"ui":userid,"common":[...]}}, returned with the id lists filled by
     * createCommonNode.
     */
    private static MessageModel logToJsonString(String userid, List<CommonEventLog> commonEventDataList) {
        JSONObject finalJson = new JSONObject();
        JSONObject dataObject = null;
        JSONArray commonDataArray = null;
        
        List<Integer> iscDbRowIds = new ArrayList<Integer>();
        List<Integer> commonDbRowIds = new ArrayList<Integer>();
        List<Integer> commonDbJsonCreateFailRowIds = new ArrayList<Integer>();
        

        try {
            dataObject = new JSONObject();
            dataObject.put("ui", userid);
            commonDataArray = createCommonNode(commonEventDataList, commonDbRowIds, commonDbJsonCreateFailRowIds);
            dataObject.put("common", commonDataArray);
            finalJson.put("data", dataObject);
        } catch (JSONException e1) {
            // A JSONException here is printed and the model is still built from whatever finalJson
            // holds at that point, possibly {}.
            e1.printStackTrace();
        } 
        return new MessageModel(finalJson.toString(), 
                iscDbRowIds,commonDbRowIds, commonDbJsonCreateFailRowIds);
    }

}
