package com.prinonex.server.servlet;

/**
 * Event passed to each {@link ConfigReloadListener} when the configuration is reloaded.
 * Types: 1 all, 3 logging, 5 licence, 7 resource bundles.
 */
public class ConfigReloadEvent {

    private final Object source;
    private final int type;

    public ConfigReloadEvent(Object source, int type) {
        this.source = source;
        this.type = type;
    }

    public Object getSource() {
        return source;
    }

    public int getType() {
        return type;
    }
}
