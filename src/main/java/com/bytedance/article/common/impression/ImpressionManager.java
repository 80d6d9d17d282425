/*
 * Times how long bound items stay on screen and batches the results per group. Each view gets one
 * Binding that listens to it: timing starts when the view reports visible with at least item.c()
 * of it showing. It stops when the view hides, is rebound, is flushed, or the registered adapter
 * changes. A stopped impression is kept only if it lasted item.a() ms and the same item id was
 * last recorded at least item.e() ms before. Kept records gather in a JSONArray per group key,
 * which goes to b() once it holds maxCount records or on flush.
 */
package com.bytedance.article.common.impression;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records impressions: the time each bound item's view is on screen. A group's records are handed
 * to b() on flush, or once maxCount of them have gathered.
 */
public class ImpressionManager {
    /**
     * Batch size; with 0 or 1 every record is handed to b() on its own.
     */
    private final int maxCount;
    /**
     * Weak keys let a dropped view's binding go away; the binding reaches its view only through a
     * WeakReference, so it does not keep its own key alive.
     */
    private final Map<e, Binding> bindings = new WeakHashMap<>();
    /**
     * Insertion order makes flush hand groups on in the order they first recorded; entries stay
     * after their records are handed on.
     */
    private final Map<String, b> groups = new LinkedHashMap<>();
    private final Map<String, JSONArray> records = new HashMap<>();
    /**
     * Keyed by item id rather than by binding, so the gap item.e() holds even when the same item
     * is rebound to another view.
     */
    private final Map<String, Long> lastRecordTimes = new HashMap<>();

    public ImpressionManager(int maxCount) {
        this.maxCount = maxCount;
    }

    private final class Binding implements e.Listener {
        final b group;
        final d item;
        final WeakReference<e> view;
        /**
         * -1 while no impression is being timed.
         */
        long start = -1;

        Binding(b group, d item, e view) {
            this.group = group;
            this.item = item;
            this.view = new WeakReference<>(view);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            e v = view.get();
            // A visible report with too small a ratio ends the impression: with item.c() = 0.5 and
            // a ratio of 0.25 the else branch runs.
            if (visible && v != null && v.getVisibleRatio() >= item.c()) {
                if (start < 0) {
                    start = SystemClock.elapsedRealtime();
                }
            } else {
                end();
            }
        }

        void end() {
            if (start < 0) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long duration = now - start;
            start = -1;
            Long last = lastRecordTimes.get(item.b());
            // Example: a() = 1000, e() = 60000, shown 1500 ms, last record 30 s ago: the
            // impression is dropped and the last record time stays. start was already reset, so
            // the time is not counted again.
            if (duration >= item.a() && (last == null || now - last >= item.e())) {
                lastRecordTimes.put(item.b(), now);
                record(this, duration);
            }
        }
    }

    private void record(Binding binding, long duration) {
        try {
            // id, type and duration are written over any same-named fields from f(); if f()
            // throws, the catch below drops this record.
            JSONObject record = binding.item.f();
            record.put("id", binding.item.b());
            record.put("type", binding.item.d());
            record.put("duration", duration);
            String key = binding.group.a();
            groups.put(key, binding.group);
            JSONArray items = records.get(key);
            if (items == null) {
                items = new JSONArray();
                records.put(key, items);
            }
            items.put(record);
            // With maxCount 3, the third record removes the array and hands it on; the next record
            // starts a new one.
            if (items.length() >= maxCount) {
                records.remove(key);
                b(binding.group, items);
            }
        } catch (Exception ignored) {
            // an item whose fields do not convert is not recorded
        }
    }

    /** Binds item to view, ending the impression of the item bound to it before. */
    public void a(b group, d item, e view) {
        // A rebound view's old impression is closed here; the new binding then replaces the old
        // one as the view's listener.
        Binding old = bindings.get(view);
        if (old != null) {
            old.end();
        }
        Binding binding = new Binding(group, item, view);
        bindings.put(view, binding);
        view.setImpressionListener(binding);
        // Starts timing at once if the view already shows enough; otherwise end() returns because
        // nothing was started.
        binding.onVisibilityChanged(true);
    }

    /** Handles one group's records; returns the group. */
    protected b b(b group, JSONArray items) {
        // Does nothing with items; a subclass overrides this to deliver them.
        return group;
    }

    /** Ends the impressions running now and hands every group's records on. */
    public void flush() {
        // Ends the running impressions first so their durations land in records before the groups
        // are handed on; the bindings stay and start again on the next visible report.
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.end();
        }
        for (Map.Entry<String, b> entry : new ArrayList<>(groups.entrySet())) {
            // Records are removed but groups kept; groups with no records are skipped.
            JSONArray items = records.remove(entry.getKey());
            if (items != null && items.length() > 0) {
                b(entry.getValue(), items);
            }
        }
    }

    /** When the adapter's items change, the impressions of its views end. */
    public void register(RecyclerView.Adapter<?> adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Only a full onChanged ends impressions; range notifications are not overridden
                // and leave them running.
                for (Binding binding : new ArrayList<>(bindings.values())) {
                    binding.end();
                }
            }
        });
    }

    public void registerAdapter(RecyclerView.Adapter<?> adapter) {
        register(adapter);
    }
}
