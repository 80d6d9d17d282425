/*
 * Holds agent settings, set either field by field after the empty constructor or all at once
 * through the full constructor, as the builder does. Every field is public except extras, which
 * has package access.
 */
package com.bytedance.apm.agent.config;

import java.util.Map;

public class AgentConfig {
    public int retryCount;
    Map<String, Integer> extras;
    public int batchSize;
    public int threadCount;
    public int timeoutSeconds;
    public int enabled;

    public AgentConfig() {
    }

    public AgentConfig(int retryCount, Map<String, Integer> extras, int batchSize, int threadCount, int timeoutSeconds, int enabled) {
        this.retryCount = retryCount;
        this.extras = extras;
        this.batchSize = batchSize;
        this.threadCount = threadCount;
        this.timeoutSeconds = timeoutSeconds;
        this.enabled = enabled;
    }
}
