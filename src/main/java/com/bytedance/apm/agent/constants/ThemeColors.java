/*
 * Exposes three public, non-final static int values that any caller can reassign.
 */
package com.bytedance.apm.agent.constants;

public class ThemeColors {
    public static int colorFirst = 0xFF000001;
    public static int colorSecond = 0xFF000002;
    public static int colorThird = 0xFF000003;
}
