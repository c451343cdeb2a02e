/*
 * Brings each configured database's repository up to date by running, in version order, the
 * patches listed in an XML configuration. loadPatches parses the patch list, sorts it by release,
 * build and version, and applies it to every database straight away. For each database,
 * applyToDatabase reads the stored version, runs only newer patches, records the version reached
 * after each one, and then refreshes reports. Patch files are loaded as resources under a
 * directory named by the database's patch DAO. Scripts are handed to that DAO, which also supplies
 * the log checked afterwards.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;
import com.prinonex.server.repository.base.RepositoryDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PatchManager 
{
	private String configName;
    /**
     * Sorted by version after loading. It is null until loadPatches has run, so applying patches
     * before that throws NullPointerException.
     */
    private List<Patch> patches;
    
    public PatchManager(String configName)
    {
    	this.configName = configName;
    	
    }
    
	public void onConfigReload(ConfigReloadEvent event) throws ServerException
	{
		try 
		{
			// Only failures to read the configuration propagate, as a ServerException carrying the
			// message; loadPatches logs and absorbs its own errors.
			byte[] conf = ServerManager.getInstance().loadPatchConfig(configName);
			loadPatches(conf);
		} 
		catch (IOException e) 
		{
			LogManager.logError("Error reloading patches", e);
			throw new ServerException(e.getMessage());
		}	
	}
    
    public void loadPatches(byte[] config) 
    {
		try 
		{
			// The list is replaced before parsing starts. A parse error partway through leaves
			// only the patches read so far, and nothing is applied because the exception skips the
			// apply step.
			patches = new ArrayList<Patch>();
	        Document doc = XMLUtils.parseDocument(new ByteArrayInputStream(config));
	        
	        Element root = doc.getDocumentElement();
	        if(root == null)
	            return;
	        
	        // Only direct children of the root named patch are used; text, comments and other
	        // elements are skipped.
	        NodeList patchNodes = root.getChildNodes();
	        for(int i = 0; i< patchNodes.getLength(); i++)
	        {
	            Node node = patchNodes.item(i);
	            if(node.getNodeName().equals("patch"))
	            {
	                // release is a decimal number scaled by 100 and truncated, so "3.5" becomes
	                // 350. build must be a valid integer: a missing or bad value throws
	                // NumberFormatException, which ends loading for the whole file.
	                int release = (int)(100 * Double.parseDouble(((Element)node).getAttribute("release")));
	                int build = Integer.parseInt(((Element)node).getAttribute("build"));
	                String sVersion = ((Element)node).getAttribute("version");
	                int version = 0;
	                // version is optional and defaults to 0.
	                if(!Utils.checkNullEmpty(sVersion))
	                    version = Integer.parseInt(sVersion);
	                
	                String directory = ((Element)node).getAttribute("dir");
	                boolean continueOnError = Utils.getBoolean(((Element)node).getAttribute("continueOnError"));
	                List<String> files = Utils.getValueAsList(((Element)node).getAttribute("files"));
	                Patch p = new Patch(release, build, version, directory, continueOnError, files);
	                patches.add(p);
	            }
	        }
	        
	        // Sorting uses compareTo, which orders by release, then build, then version.
	        Collections.sort(patches);		
	        LogManager.logTest("applying patches");
	        // Patches are applied as part of loading, so every reload also patches all databases.
	        applyToAllDatabases();			
		} 
		catch (Exception e) 
		{
			LogManager.logError("PATCH_MANAGER: Error loading patch file", e);
		}
    }
    
    public void applyToAllDatabases()
    {
        List<SMDDatabaseConfiguration> dbs = SMDConfiguration.getInstance().getDatabases();
        // An SQLException or IOException for one database is logged and the loop moves on. Any
        // other exception leaves the loop and is caught by loadPatches, so the remaining databases
        // are skipped.
        for(int i = 0; i < dbs.size(); i++)
        {
            SMDDatabaseConfiguration dbConf = dbs.get(i);
            try
            {
                applyToDatabase(dbConf.getId());
            }
            catch(SQLException sqle)
            {
            	LogManager.logError("PATCH_MANAGER: Patch Failed with error for Env: " + dbConf.getId(), sqle);
            }
            catch(IOException iox)
            {
            	LogManager.logError("PATCH_MANAGER: Patch Failed with error for Env: " + dbConf.getId(), iox);
            }
        }
    }
    
    public void applyToDatabase(String dbId) throws SQLException, IOException
    {
        boolean isRepositoryInstalled = ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getPatchDAO().isPatchApplied();
        
        // Starting point used when the patch DAO reports false. In that case no stored version is
        // read, and every patch newer than release 350, build 0, version 0 is selected.
        int currentRelease = 350;
        int currentBuild = 0;
        int currentVersion = 0;
        if(isRepositoryInstalled)
        {
            //if repository is installed then get the current version
            String sVal = ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getRepositoryDAO().getRepositoryKey("RELEASE");
            // A blank stored value keeps the default for that part only: a stored RELEASE of 360
            // with no BUILD or VERSION gives 360, 0, 0.
            if(!Utils.checkNullEmpty(sVal))
                currentRelease = Integer.parseInt(sVal);
            
            sVal = ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getRepositoryDAO().getRepositoryKey("BUILD");
            if(!Utils.checkNullEmpty(sVal))
                currentBuild = Integer.parseInt(sVal);
            
            sVal = ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getRepositoryDAO().getRepositoryKey("VERSION");
            if(!Utils.checkNullEmpty(sVal))
                currentVersion = Integer.parseInt(sVal);
        }
        
        // Its boolean result is not used, so the steps below run after patching whatever the
        // outcome.
        applyRepositoryPatches(dbId, currentRelease, currentBuild, currentVersion);
        if(!isRepositoryInstalled)
        {
            // Runs only when the patch DAO reported false, and only after the patches have been
            // applied.
            ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getRepositoryDAO().resetRepository();
        }
        
        ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getReportDAO().refreshReports();
        ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getPatchDAO().clearPatches();
    }
    
    private boolean applyRepositoryPatches(String dbId, int currentRelease, int currentBuild, int currentVersion) throws SQLException, IOException
    {        
        // The selected list keeps the sorted order, so patches run oldest first.
        List<Patch> applyList = patchesAfter(currentRelease, currentBuild, currentVersion);
        if(applyList.size() > 0)
        {
        	LogManager.logInfo("PATCH_MANAGER: Applying Respository Patch for Env: " + dbId);
        }
        for(int i = 0; i < applyList.size(); i++)
        {
            Patch p = applyList.get(i);
            LogManager.logInfo("PATCH_MANAGER: Applying Patch " + p);
            // The first failing patch stops the run; patches already applied keep their recorded
            // versions.
            if(!applyPatch(dbId, p))
            {
            	LogManager.logFatal("PATCH_MANAGER: Patch failed for Env: " + dbId + " please correct the error first");
                return false;
            }
            
            RepositoryDAO repo = ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getRepositoryDAO();
            // The version is written after each patch, so a later run starts after the last patch
            // that completed. For example, a failure at (351, 2, 0) after (351, 1, 0) succeeded
            // leaves 351, 1, 0 stored.
            repo.setRepositoryValue("RELEASE", String.valueOf(p.getRelease()));
            repo.setRepositoryValue("BUILD", String.valueOf(p.getBuild()));
            repo.setRepositoryValue("VERSION", String.valueOf(p.getVersion()));
        }
        //validate schema
        if(applyList.size() > 0)
        {
        	LogManager.logInfo("PATCH_MANAGER: Validating Schema");
            // A non-blank patch log marks the run as failed, even though the versions above are
            // already stored.
            String invalid = ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getPatchDAO().getPatchLog();
            if(invalid != null && invalid.trim().length() != 0)
            {
            	LogManager.logFatal("PATCH_MANAGER: Patch failed, following procedures are invalid: " + invalid);
                return false;
            }
            else
            {
            	LogManager.logInfo("PATCH_MANAGER: Patch appllied successfully for Env: " + dbId);
            }
        }        
        return true;
    }
    
    private boolean applyPatch(String dbId, Patch p) throws SQLException, IOException
    {
        List<String> files = p.getFiles();
        String baseFilePath = "/patches/"+ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getPatchDAO().getPatchVersion()+"/" + p.getDirectory();
        
        for(int i = 0; i < files.size(); i++)
        {
            String filename = files.get(i);
            String resource = baseFilePath + "/" + filename;
            byte[] data = ServerManager.getInstance().readResourceBytes(resource);
            // A missing resource fails the patch before its later files run; earlier files of the
            // same patch have already run.
            if(data == null)
            {
            	LogManager.logError("PATCH_MANAGER: Patch resource " + resource + " not found");
                return false;
            }
            LogManager.logInfo("PATCH_MANAGER: Executing script " + filename);
            // .class entries are passed to Utils.decompress, and its result is not used. Every
            // other file is handled as a script.
            if(filename.endsWith(".class"))
            {                
                Utils.decompress(data);
            }
            else
            {
                // The bytes are decoded with the platform default charset before the \r
                // replacement and the hand-off to setPatchState with the patch's continueOnError
                // flag.
                String script = new String(data);
                script = Utils.replace(script, "\r", "");
                ServerManager.getInstance().getEnvironment(dbId).getDaoFactory().getPatchDAO().setPatchState(script, p.isContinueOnError());
            }
        }
        return true;
    }
    
    private List<Patch> patchesAfter(int currentRelease, int currentBuild, int currentVersion)
    {
        // Keeps only patches strictly newer than the current triple; a patch equal to it counts as
        // already applied.
        List<Patch> ret = new ArrayList<Patch>();
        for(int i = 0; i < patches.size(); i++)
        {
            Patch p = patches.get(i);
            int cmp = p.compareVersion(currentRelease, currentBuild, currentVersion);
            if(cmp > 0)
                ret.add(p);
        }
        return ret;
    }
    
    /**
     * One patch entry: a version triple, a resource directory, the files to run in list order, and
     * the continueOnError flag passed along with each script.
     */
    private static class Patch implements Comparable<Patch>
    {
        private int release;
        private int build;
        private int version;
        private String directory;
        private List<String> files;
        private boolean continueOnError;
        
        public Patch(int release, int build, int version, String directory, boolean continueOnError, List<String> files)
        {
            this.release = release;
            this.build = build;
            this.version = version;
            this.directory = directory;
            this.files = files;
            this.continueOnError = continueOnError;
        }

        public int getRelease()
        {
            return release;
        }

        public int getBuild()
        {
            return build;
        }

        public int getVersion()
        {
            return version;
        }

        public String getDirectory()
        {
            return directory;
        }

        public boolean isContinueOnError()
        {
            return continueOnError;
        }

        public void setContinueOnError(boolean continueOnError)
        {
            this.continueOnError = continueOnError;
        }

        public List<String> getFiles()
        {
            return files;
        }
        
        /**
         * Compares release first, then build, then version, and returns 1, 0 or -1. For (351, 0,
         * 0) against a current (350, 9, 9), the release alone gives 1. For (350, 2, 0) against
         * (350, 2, 1), the version gives -1.
         */
        public int compareVersion(int currentRelease, int currentBuild, int currentVersion)
        {
            if(this.release > currentRelease) return 1;
            if(this.release == currentRelease)
            {
                if(this.build > currentBuild) return 1;
                if(this.build == currentBuild)
                {
                    if(this.version > currentVersion) return 1;
                    if(this.version == currentVersion) return 0;
                    
                    return -1;
                }
                return -1;
            }
            return -1;
        }
        
        /**
         * Orders only by the version triple. Two patches with the same triple but different files
         * compare as 0, while equals treats them as different. Collections.sort keeps such patches
         * in their file order.
         */
        public int compareTo(Patch p)
        {
            return this.compareVersion(p.getRelease(), p.getBuild(), p.getVersion());
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + build;
            result = prime * result + (continueOnError ? 1231 : 1237);
            result = prime * result + ((directory == null) ? 0 : directory.hashCode());
            result = prime * result + ((files == null) ? 0 : files.hashCode());
            result = prime * result + release;
            result = prime * result + version;
            return result;
         }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            Patch other = (Patch) obj;
            if (build != other.build) return false;
            if (continueOnError != other.continueOnError) return false;
            if (directory == null) {
               if (other.directory != null) return false;
            } else if (!directory.equals(other.directory)) return false;
            if (files == null) {
               if (other.files != null) return false;
            } else if (!files.equals(other.files)) return false;
            if (release != other.release) return false;
            if (version != other.version) return false;
            return true;
         }
        
        @Override
        public String toString()
        {
        	// The version is not part of this text.
        	return "Release: " + release + " ,Build: " + build;
        }
    }
}
