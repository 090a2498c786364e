// Stand-in for the MinivHook analytics service, written for this app (the SDK is not available from
// any registry here). It only takes the data the pages report and keeps the latest records.
package com.miniv.hook;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the pages' analytics records ("buryingPoint" data) and keeps the most recent ones in
 * memory; nothing is sent anywhere.
 */
public class MinivHook {

    private static final String TAG = "MinivHook";
    private static final int KEPT = 100;
    private static final List<String> records = new ArrayList<>();

    /** Takes one record as the page sent it. */
    public static synchronized void setData(String data) {
        Log.d(TAG, "record: " + data);
        records.add(data);
        if (records.size() > KEPT) {
            records.remove(0);
        }
    }

    /** The records taken so far, oldest first. */
    public static synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
