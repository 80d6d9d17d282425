/*
 * Provides one process-wide agent whose configuration is built from the builder defaults at
 * construction. The nested holder class delays creating it until getInstance first runs, and class
 * initialization makes that creation thread-safe.
 */
package com.bytedance.apm.agent;

import com.bytedance.apm.agent.config.AgentConfig;
import com.bytedance.apm.agent.config.AgentConfigBuilder;

public class ApmAgent {

    private AgentConfig config;

    private ApmAgent() {
        config = new AgentConfigBuilder().build();
    }

    public AgentConfig getConfig() {
        return config;
    }

    public static ApmAgent getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ApmAgent INSTANCE = new ApmAgent();
    }

}
