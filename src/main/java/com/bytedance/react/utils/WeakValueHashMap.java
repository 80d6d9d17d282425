/* Stand-in for the unserved React Native / JS-bridge SDK (com.bytedance.react): written from its callers in this app. */
package com.bytedance.react.utils;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A map that does not keep its values alive: collected values read as absent; putting null removes. */
public class WeakValueHashMap<K, V> extends AbstractMap<K, V> {
    private final HashMap<K, WeakReference<V>> map = new HashMap<>();

    @Override
    public V get(Object key) {
        WeakReference<V> ref = map.get(key);
        return ref == null ? null : ref.get();
    }

    @Override
    public V put(K key, V value) {
        V old = get(key);
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, new WeakReference<>(value));
        }
        return old;
    }

    @Override
    public V remove(Object key) {
        WeakReference<V> ref = map.remove(key);
        return ref == null ? null : ref.get();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        Set<Map.Entry<K, V>> entries = new HashSet<>();
        for (Map.Entry<K, WeakReference<V>> entry : map.entrySet()) {
            V value = entry.getValue().get();
            if (value != null) {
                entries.add(new SimpleEntry<>(entry.getKey(), value));
            }
        }
        return entries;
    }
}
