package com.prinonex.common;

import java.io.File;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * Description of a file on the server, sent to the remote file chooser: name, absolute path,
 * modification date, length, whether it is a plain file, and the display description and icon
 * that the server's file system view gives.
 */
public class SMDFileInfo implements Serializable {
	private static final long serialVersionUID = -8013349934018553624L;

	private String name;
	private String path;
	private String desc;
	private Icon icon;
	private final long date;
	private final long length;
	private final boolean file;
	private final File fileObj;

	public SMDFileInfo(File file) {
		this.fileObj = file;
		this.name = file.getName();
		this.path = file.getAbsolutePath();
		this.date = file.lastModified();
		this.length = file.length();
		this.file = file.isFile();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public long getDate() {
		return date;
	}

	public long getLength() {
		return length;
	}

	public boolean isFile() {
		return file;
	}

	public File getFileObj() {
		return fileObj;
	}
}
