package com.prinonex.common;

/**
 * A record that can be exported to and imported from a configuration package. On import a
 * record is matched against the existing ones with isDuplicate (see SMDUtils.getRecordIndex).
 */
public interface ExportableRecord {

    /**
     * Returns true if the given record stands for the same thing as this one.
     */
    public boolean isDuplicate(ExportableRecord record);
}
