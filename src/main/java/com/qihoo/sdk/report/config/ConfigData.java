package com.qihoo.sdk.report.config;

/**
 * Switches by index, one bit each, as the server sends them. For the header fields the index
 * names the field (0 mo, 1 op, 2 co, ... see ReportFileStore.removeFilteredFields); index 12 is
 * the reporting of closed sessions.
 */
public class ConfigData {
    private final long switches;

    public ConfigData(long switches) {
        this.switches = switches;
    }

    public boolean isEnabled(int index) {
        return index >= 0 && index < 64 && (switches & (1L << index)) != 0;
    }
}
