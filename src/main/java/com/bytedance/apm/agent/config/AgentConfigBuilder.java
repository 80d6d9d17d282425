/*
 * Builds a configuration with fixed defaults: retryCount 3, batchSize 2, threadCount 2,
 * timeoutSeconds 15 and enabled 2. Because extras is never assigned, it is passed as null.
 */
package com.bytedance.apm.agent.config;

import java.util.Map;

public class AgentConfigBuilder {
    private Map<String, Integer> extras;

    private int retryCount = 3;
    private int batchSize = 2;
    private int threadCount = 2;
    private int timeoutSeconds = 15;
    public int enabled = 2;


    public AgentConfig build() {
        return new AgentConfig(retryCount, extras, batchSize, threadCount, timeoutSeconds, enabled);
    }
}
