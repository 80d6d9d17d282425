/*
 * Keeps one free list per concrete class, keyed by class name. Each list is a singly linked chain
 * through nextInPool with a stored count of at most 5000. obtain() pops the head or creates a new
 * instance by reflection, and recycle() pushes the object back after calling reset(). Every list
 * change happens under one shared lock, and inPool marks whether an object has been handed back.
 */
package com.bytedance.article.common.log.dynamic;

import java.util.HashMap;

public abstract class PooledObject<T extends PooledObject> {
    private static final Object lock = new Object();
    private static HashMap<String, PooledObject> pools = new HashMap<>();
    private static HashMap<String, Integer> poolSizes = new HashMap<>();
    PooledObject nextInPool;
    int inPool;

    public void recycle() {
        // A second recycle() of the same object without an obtain() in between throws here.
        if (inPool == 1) {
            throw new IllegalStateException("This item cannot be recycled because it is still in use by cache pool.");
        } else {
            returnToPool();
        }
    }

    void returnToPool() {
        // The flag is set before the size check, so an object turned away because the pool already
        // holds 5000 is still marked, and a later recycle() of it throws.
        inPool = 1;
        synchronized (lock) {
            PooledObject pool = pools.get(this.getClass().getName());
            int poolSize = poolSizes.containsKey(this.getClass().getName()) ? poolSizes.get(this.getClass().getName()) : 0;
            // When the pool is full the object is simply not kept; reset() runs only for objects
            // that are kept.
            if (poolSize < 5000) {
                nextInPool = pool;

                reset();

                pools.put(this.getClass().getName(), this);
                poolSizes.put(this.getClass().getName(), ++poolSize);
            }

        }
    }

    protected static PooledObject obtain(Class clazz) {
        if (clazz == null) {
            return null;
        } else {
            PooledObject item = null;
            synchronized (lock) {
                String key = clazz.getName();
                PooledObject pool = pools.get(key);
                int poolSize = poolSizes.containsKey(key) ? poolSizes.get(key) : 0;

                if (pool != null) {
                    item = pool;
                    // Pops the head: the next link becomes the new head, and the popped item is
                    // unlinked and marked as in use.
                    pool = item.nextInPool;
                    item.nextInPool = null;
                    item.inPool = 0;
                    --poolSize;
                    pools.put(key, pool);
                    poolSizes.put(key, poolSize);
                } else {
                    try {

                        // Needs an accessible no-argument constructor; if reflection fails, the
                        // exception is printed and null is returned.
                        item = (PooledObject) clazz.newInstance();

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    }

                }
            }
            return item;
        }
    }

    protected abstract void reset();
}
