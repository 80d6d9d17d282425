package com.bytedance.article.common.log.dynamic;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue of trace events that the tracing threads fill and LogStoreThread drains.
 */
public class EventQueue<T> extends ConcurrentLinkedQueue<T> {
}
