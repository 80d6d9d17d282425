package com.ss.android.module.verify_applog;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of a demand: the checked items, the old-style event names, and whether events outside
 * the demand are filtered out.
 */
public class EventGroup {
    public List<EventItem> eventItems = new ArrayList<>();
    public List<String> eventNames = new ArrayList<>();
    public boolean forceFilter = true;

    public boolean isEmpty() {
        return eventItems.isEmpty() && eventNames.isEmpty();
    }
}
