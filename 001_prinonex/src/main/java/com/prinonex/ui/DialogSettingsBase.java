package com.prinonex.ui;

import java.io.File;
import java.util.List;

/**
 * Settings the client dialogs remember between uses: the last directory chosen in a file dialog
 * and the recent helper items.
 */
public class DialogSettingsBase {

    private File lastDirectory;

    protected List<RecentReportItem> helperItems;

    public File getLastDirectory() {
        return lastDirectory;
    }

    public void setLastDirectory(File lastDirectory) {
        this.lastDirectory = lastDirectory;
    }
}
