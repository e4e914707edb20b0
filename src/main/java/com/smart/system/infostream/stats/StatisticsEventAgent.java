package com.smart.system.infostream.stats;

import android.content.Context;

import com.smart.system.infostream.stats.server.HKAgent;

import java.util.ArrayList;
import java.util.List;

public class StatisticsEventAgent {


    public static void onEvent(Context ctx, int eventId, List<String> extras){
        // addAll throws NullPointerException on null extras, so nothing is recorded then.
        List<String> values = new ArrayList<String>();
        values.addAll(extras);
        HKAgent.onCommonEvent(ctx, eventId, values);
    }
}
