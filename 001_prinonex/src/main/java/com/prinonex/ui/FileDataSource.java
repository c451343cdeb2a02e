/*
 * Holds a file together with a list of recent report items read from it. Subclasses supply the
 * load and save logic for that file.
 */
package com.prinonex.ui;

import java.io.File;
import java.util.List;

public abstract class FileDataSource {

  protected File file;

  protected List<RecentReportItem> items;

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public List<RecentReportItem> getItems() {
    return items;
  }

  public abstract void save();

  public abstract void load();
}
