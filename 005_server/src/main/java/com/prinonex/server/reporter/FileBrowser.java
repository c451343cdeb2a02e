package com.prinonex.server.reporter;

import com.prinonex.common.SMDFileInfo;
import com.prinonex.common.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

/**
 * The Class FileBrowser.
 */
public class FileBrowser {

	/** The manager instance. */
	private static FileBrowser instance = new FileBrowser();

	/**
	 * Gets the single instance of FileBrowser.
	 * 
	 * @return single instance of FileBrowser
	 */
	public static FileBrowser getInstance()
	{
		return instance;
	}
			
	/** The file system view. */
	private FileSystemView fileSystemView;
	
	/** The file cache. */
	private Map<String, File> fileCache = new HashMap<String, File>();

	/**
	 * Describe files.
	 * 
	 * @param files the files
	 * @param fsv the fsv
	 * @return the SMD file info[]
	 */
	public SMDFileInfo[] describeFiles(File[] files, FileSystemView fsv){
		// Store file system view
		fileSystemView = fsv;
		// Each result slot lines up with the file at the same index.
		SMDFileInfo[] fi = new SMDFileInfo[files.length];
		for(int i = 0; i < files.length; i++){
			// Describe each file
			File f = files[i];
			SMDFileInfo sfi = new SMDFileInfo(f);
			// A computer node keeps its display name as its path, so it can later be resolved by
			// that name.
			sfi.setName(fsv.getSystemDisplayName(f));
			sfi.setIcon(fsv.getSystemIcon(f));
			sfi.setDesc(fsv.getSystemTypeDescription(f));
			if (fsv.isComputerNode(f)){
				sfi.setPath(sfi.getName());
			}
			fi[i] = sfi;
			// Files are cached by absolute path so a later resolveFile can return the same File
			// object.
			fileCache.put(f.getAbsolutePath(), f);
		}
		return fi;
	}
	
	/**
	 * Resolve file.
	 * 
	 * @param path the path
	 * @return the file
	 */
	public File resolveFile(String path){		
		// Throws NullPointerException until describeFiles has stored a FileSystemView. Root
		// matches are checked before the cache.
		File[] roots = fileSystemView.getRoots();
		for(int i = 0; i < roots.length; i++){
			File f = roots[i];
			if (Utils.checkEquals(f.getAbsolutePath(), path))
				return f;
		}		
		if (fileCache.get(path) != null)
			return fileCache.get(path);
		else {
			// A path that is neither a root nor cached is turned into a new File through the view.
			return fileSystemView.createFileObject(path);
		}
	}	
}
