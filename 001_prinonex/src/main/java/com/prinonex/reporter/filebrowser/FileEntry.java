package com.prinonex.reporter.filebrowser;

import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.Row;
import com.prinonex.common.SMDFileInfo;
import com.prinonex.common.ServerException;
import com.prinonex.reporter.data.ReportDataAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Tree-table row for one remote file or directory; directory children are fetched from the server
 * lazily and cached in the row.
 */
public class FileEntry extends AbstractExpandableRow implements Comparable<FileEntry> {
	/**
	 * Boxed so that column 1 always returns a Long and reaches FileSizeCellRenderer, which shows
	 * negative sizes as blank.
	 */
	private static final Long NO_SIZE = -1L;
	private SMDFileInfo fileInfo;
	private List<?> children;
	private transient boolean file;
	private transient long date;
	private transient String name;
	private transient String description;
	private transient long length;
	private transient Icon icon;
	/**
	 * Keyed by the row's inherited equals and hashCode, so the cache only hits when that identity
	 * matches; rows do not add themselves to it, since a new row never matches an earlier one.
	 */
	private static HashMap<FileEntry, Icon> iconCache = new HashMap<FileEntry, Icon>();

	public FileEntry(SMDFileInfo fileInfo) {
    this.fileInfo = fileInfo;
		this.file = fileInfo.isFile();
		this.date = fileInfo.getDate();
		this.name = fileInfo.getName();
		this.description = fileInfo.getDesc();
    length = file ? fileInfo.getLength() : -1;
    icon = loadIcon();
	}
  public boolean isFile(){
    return file;
  }
	/**
	 * Returns value at column.
	 */
	public Object getValueAt(int column) {
    try {
		switch (column) {
		// Column 0 returns the row itself so FileNameCellRenderer can draw both icon and name.
		case 0:
			return this;
		case 1:
			return file?length:NO_SIZE;
		case 2:
			// The leading spaces pad the description away from the previous column.
			return "  "+getDescription();
		case 3:
			return new Date(date);
		default:
			return null;
		}
    } catch (SecurityException e){
      return null;
    }
	}

	public Class<?> getCellClassAt(int column) {
		return null;
	}
	public void setChildren(List<?> children) {
		this.children = children;
		// Each child that is a Row gets this entry as its parent so the tree can walk upward.
		if (this.children != null) {
			Iterator<?> it = this.children.iterator();
			while (it.hasNext()) {
				Object child = it.next();
				if (child instanceof Row) {
					((Row) child).setParent(this);
				}
			}
		}
	}

	/**
	 * Returns true for directories, which may have children.
	 */
	public boolean hasChildren() {
		return !file;
	}

  /**
   * Returns the children of this row, loading them from the server on first request.
   * Directories are listed before files.
   */
  public List<?> getChildren() {
    // Once children are set, including an empty list, the server is not asked again.
    if (children != null) return children;
    try {
      if (!file) {
        // callServer returns null if the server call fails; children then stay unset and null is
        // returned, so a later request asks the server again.
        SMDFileInfo[] subentries = (SMDFileInfo[]) callServer("getFiles", fileInfo.getPath(), true);
        if (subentries == null) return null;
        List dirs = new ArrayList();
        List files = new ArrayList();
        for (SMDFileInfo entry : subentries) {
          FileEntry e = createRow(entry);
          if (e.isFile()) {
            files.add(e);
          } else {
            dirs.add(e);
          }
        }
        // Directories come first, then files, each group kept in server order; compareTo is not
        // used for this.
        dirs.addAll(files);
        setChildren(dirs);
      }
    } catch (SecurityException e) {
    }
    // Files, and directories whose load hit a SecurityException, return null here.
    return children;
  }

  protected FileEntry createRow(SMDFileInfo entry){
    return new FileEntry(entry);
  }
  public SMDFileInfo getFileInfo() {
    return fileInfo;
  }
  public String getName() {
    return name;
  }

  public Icon getIcon() {
    return icon;
  }
  private Icon loadIcon() {
    Icon icon = iconCache.get(this);
    if(icon==null) {
      icon = fileInfo.getIcon();
      return icon;
    } else {
      return icon;
    }
  }
  public String getDescription() {
    return description;
  }

  public static String getFileName(File file) {
    return file.getName();
  }

  /**
   * Server errors are printed and swallowed, so callers must handle a null result.
   */
  public static Object callServer(String method, Object... args) {
    Object res = null;
    try {
      res = ReportDataAccess.getInstance().executeFlagged(method, args);
    } catch (ServerException e) {
      e.printStackTrace();
    }

    return res;
  }
  /**
   * Compares names case-insensitively, so "a" and "A" compare equal even though equals treats them
   * as different rows.
   */
  public int compareTo(FileEntry o) {
    return getName().compareToIgnoreCase(o.getName());
  }
  public boolean equals(Object obj) {
    return super.equals(obj);
  }
  public int hashCode() {
    return super.hashCode();
  }
}
