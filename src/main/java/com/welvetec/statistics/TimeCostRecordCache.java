/*
 * Keeps up to 100 OpenTimeCostRecords in memory and in SharedPreferences, as a ring of JSON
 * strings under the keys "0" to "99". The last written slot is saved under a separate index key.
 * The constructor loads the existing slots. addRecord writes to the slot after the saved index,
 * overwriting the oldest record once 100 are stored. clearRecords rewrites the whole store from
 * the records that remain. The public methods are synchronized, so calls from the executor thread
 * and from upload callbacks run one at a time.
 */
package com.welvetec.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welvetec.opendoor.AppContextHolder;
import com.welvetec.opendoor.Logdeal;
import com.welvetec.statistics.model.OpenTimeCostRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开门耗时缓存
 */
public class TimeCostRecordCache {

    private SharedPreferences preferences;

    private List<OpenTimeCostRecord> records = new ArrayList<>();

    public static TimeCostRecordCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static TimeCostRecordCache INSTANCE = new TimeCostRecordCache();
    }

    private TimeCostRecordCache() {
        // AppContextHolder.sContext must be set before the first getInstance call.
        preferences = AppContextHolder.sContext.getSharedPreferences("com.welvetec.opendoor.timecost", Context.MODE_PRIVATE);
        long start = System.currentTimeMillis();
        Map<String, ?> map = preferences.getAll();
        // Slots are read in number order, not write order, so after the ring wraps the list order
        // no longer matches age. Entries that are not strings, or that fail to parse, are skipped.
        for (int i = 0; i < 100; i++) {
            Object o = map.get(String.valueOf(i));
            if (o != null && o instanceof String) {
                try {
                    OpenTimeCostRecord record = new Gson().fromJson(o.toString(), OpenTimeCostRecord.class);
                    if (record != null) {
                        records.add(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logdeal.D("TimeCostRecordCache", "load OpenTimeCostRecord cost " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * 添加记录
     */
    public synchronized void addRecord(OpenTimeCostRecord record) {
        // contains uses equals, which OpenTimeCostRecord does not override, so only the very same
        // object is skipped.
        if (!records.contains(record)) {
            String json = new Gson().toJson(record);
            //最多存100条
            int index = preferences.getInt("open.time.cost.record.index", -1);
            // Example: a saved index of 99 gives (99 + 1) % 100 = 0, so slot 0, the oldest, is
            // overwritten. The -1 default makes the first write go to slot 0.
            index = (index + 1) % 100;
            // While fewer records are held than the slot number, the record is appended; once the
            // list is full, it is replaced in place.
            if (index < records.size()) {
                records.set(index, record);
            } else {
                records.add(record);
            }
            // commit writes to disk synchronously, on the calling thread.
            preferences.edit().putString(String.valueOf(index), json).commit();
            preferences.edit().putInt("open.time.cost.record.index", index).commit();
        }
    }

    public synchronized List<OpenTimeCostRecord> getRecords() {
        ArrayList<OpenTimeCostRecord> result = new ArrayList<>();
        // Returns a copy, so callers can iterate it while addRecord changes the list.
        result.addAll(records);
        return result;
    }

    /**
     * 清理记录
     */
    public synchronized void clearRecords(List<OpenTimeCostRecord> uploaded) {
        long start = System.currentTimeMillis();
        // removeAll matches by equals, which here means the same objects that getRecords handed
        // out.
        records.removeAll(uploaded);
        List<OpenTimeCostRecord> rest = new ArrayList<>(records);
        records.clear();
        // Also removes the slot index; the records kept are stored again from slot 0.
        preferences.edit().clear().commit();
        for (OpenTimeCostRecord record : rest) {
            // addRecord re-enters the same lock. With the index key cleared, the remaining records
            // fill slots 0, 1, 2 and so on in list order.
            addRecord(record);
        }
        Logdeal.D("TimeCostRecordCache", "clear cost time == " + (System.currentTimeMillis() - start));
    }
}
