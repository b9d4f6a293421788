package com.meiqia.core;

/**
 * Replacement for the customer-service chat SDK (no registry serves it): its debug switch.
 */
public class MQManager {
    public static boolean debugMode;

    public static void setDebugMode(boolean debugMode) {
        MQManager.debugMode = debugMode;
    }
}
