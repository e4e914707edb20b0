/*
 * Copies the optional extras into a new list, using an empty list for null, and forwards the event
 * with its id to HKAgent.onCommonEvent.
 */
package com.smart.system.infostream.stats;

import android.content.Context;

import com.smart.system.infostream.stats.server.HKAgent;

import java.util.ArrayList;
import java.util.List;

public class StatisticsEventAgent {


    public static void onEvent(Context ctx, int eventId, List<String> extras){
        List<String> values = new ArrayList<String>();
        if (extras != null) {
            values.addAll(extras);
        }
        HKAgent.onCommonEvent(ctx, eventId, values);
    }
}
