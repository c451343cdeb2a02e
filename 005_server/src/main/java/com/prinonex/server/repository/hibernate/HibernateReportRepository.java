/*
 * Stores and reads reports through Hibernate. It lists report items as ordered, access-filtered
 * trees; loads report details with their child reports; saves, validates, deletes and reorders
 * reports; and answers lookups by id, unique identifier, name or SQL text. Every query goes
 * through the repository manager from RepositoryContext. Every method that writes report rows then
 * calls evictCache, so the second-level cache does not serve old entities or collections. Tree
 * listing runs in a fixed order: sort, order by hierarchy, filter by hidden flag or groups, then
 * prune empty folders.
 */
package com.prinonex.server.repository.hibernate;

import com.prinonex.common.AbstractReportItem;
import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.DataSource;
import com.prinonex.common.FormatMask;
import com.prinonex.common.Parameter;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;
import com.prinonex.common.ReportUser;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDMappings;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.Utils;
import com.prinonex.server.reporter.TreatmentManager;
import com.prinonex.server.repository.base.ReportDAO;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.Hierarchy;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.persister.collection.AbstractCollectionPersister;

/**
 * Holds no fields of its own and takes group checks from the inherited getHelper.
 */
public class HibernateReportRepository extends HibernateDAOBase implements ReportDAO {

	public HibernateReportRepository (HibernateDAOFactory factory) {
		super (factory);
	}

	/**
	 * Does nothing, because every read in this class queries the repository manager directly.
	 */
	public void refreshReports () throws SQLException{
		//noop
	}

	/**
	 * Returns true only when nothing points at the report: no live report uses it as parent or
	 * alias, and no ETL task uses it as its source. Each count comes back as an object and is
	 * turned into an int through a string; the first nonzero count returns false at once.
	 */
	public boolean reportExists (String reportId) throws SQLException {
		//first check for references to this report from other reports
		String refCount = Utils.getString (RepositoryContext.getRepMgr ().queryFirst ("select count(*) from ReportDetails r where r.id > 0 and r.deleted = false and r.parentRptId = ? or r.aliasReportId = ?",reportId, reportId));
		if (Utils.getInt (refCount) > 0) {
			return false;	//can't delete.
		}

		refCount = Utils.getString (RepositoryContext.getRepMgr ().queryFirst ("select count(*) from ETLTask t where t.sourceReport = ?",reportId));
		if (Utils.getInt (refCount) > 0) {
			return false;	//can't delete.
		}

		return true;
	}

	/**
	 * The filter picks rows: 0 keeps access type 0, 1 keeps private items owned by the given
	 * owner, and 2 keeps private items owned by someone else. Owner names are compared without
	 * case, and null counts as equal. Any other filter leaves the list empty.
	 */
	public List<AdminReportItem> listAdminReportItems (String owner,int filter) throws SQLException {
		List<AdminReportItem> allItems = RepositoryContext.getRepMgr ().queryList (AdminReportItem.class,"from AdminReportItem r where r.id > 0 and r.deleted = false order by r.sequence");
		List<AdminReportItem> items = new ArrayList<AdminReportItem> ();
		if (filter == 0) {
			//only certified
			for (AdminReportItem item: allItems) {
				if (item.getAccessType() == 0) {
					items.add (item);
				}
			}
		}
		else if (filter == 1) {
			//only private & owned by owner
			for (AdminReportItem item: allItems) {
				if (item.getAccessType() == 1 &&
						Utils.checkEqualsIgnoreNullAndCase (item.getOwner(), owner)) {
					items.add (item);
				}
			}
		}
		else if (filter == 2) {
			//private & not owned by owner
			for (AdminReportItem item: allItems) {
				if (item.getAccessType() == 1 &&
						!Utils.checkEqualsIgnoreNullAndCase (item.getOwner(), owner)) {
					items.add (item);
				}
			}
		}
		// With every flag false, buildTree only sorts and orders the items by hierarchy. No
		// hidden, group or empty-folder pruning happens for the admin view.
		return buildTree (items,null,false,false,false);
	}
	
	/**
	 * When no groups are passed, the groups stored on the user are used instead; an unknown user
	 * leaves the groups as they were.
	 */
	public List<ReportItem> listReportItems (String userId,String parentId,List<String> groups,int filter) throws SQLException	{
		if (Utils.checkNullEmpty (groups)) {
			ReportUser user = RepositoryContext.getUserDAO ().getById (userId);
			if (user != null) {
				groups = user.getGroups ();
			}
		}

		// Skips child rows (composite, drilldown and the like) and the types 3 and 36, so only
		// tree nodes remain.
		List<ReportItem> allItems = RepositoryContext.getRepMgr ().queryList (ReportItem.class,"from ReportItem r where r.id > 0 and r.deleted = false and r.childType is null and r.type not in (3,36) order by r.sequence");

		List<ReportItem> items = new ArrayList<ReportItem> ();
		boolean cert = false;
		// Filter 0 keeps access type 0 and turns on cert mode, so buildTree also checks each
		// report's groups against the user's. Filter 1 keeps private items owned by userId. Any
		// other filter gives an empty tree.
		if (filter == 0) {
			//only certified
			cert = true;
			for (ReportItem item: allItems) {
				if (item.getAccessType() == 0) {
					items.add (item);
				}
			}
		}
		else if (filter == 1) {
			//only private & owned by owner
			for (ReportItem item: allItems) {
				if (item.getAccessType() == 1 &&
						Utils.checkEqualsIgnoreNullAndCase (item.getOwner(), userId)) {
					items.add (item);
				}
			}
		}

		List<ReportItem> reWrittenList = buildTree (items,groups,true,true,cert);

		//append treatments if any
		Map tmap = TreatmentManager.getInstance ().groupByReport (RepositoryContext.getEnv (),userId);
		List treatments = null;
		String itemId = null;
		for (ReportItem item: reWrittenList) {
			itemId = item.getId ();
			treatments = (List) tmap.get (itemId);
			if (treatments != null) {
				item.setTreatments (TreatmentManager.filterByType (item.getType(), treatments));
			}
		}

		return reWrittenList;
	}

	/**
	 * A report the user may not open is still returned, with its message set to license error code
	 * 7, and its child reports are loaded in both cases. The flush runs even when no report was
	 * found.
	 */
	public ReportDetails getReportDetails (String execId,String reportId) throws SQLException {
		ReportDetails details = RepositoryContext.getRepMgr ().findById (ReportDetails.class,(Object) reportId);
		if (details != null) {
			//check if the user can access this report in the parent group node
			if (!canAccess (execId,details.getGroups ())) {
				details.setMessage (LicenseKeyDAO.toLicenseErrorCode (7));
			}

			//get the child reports - composite ,drilldown,detail
			loadChildReports (details);
		}

		RepositoryContext.getRepMgr ().flush ();

		return details;

	}

	/**
	 * A null execId skips the check, and so does a group list that contains "ALL USERS". Otherwise
	 * the helper decides from the user's groups.
	 */
	private boolean canAccess (String execId,List<String> repoGroups) throws SQLException {
		if (execId != null) {
			if (!repoGroups.contains ("ALL USERS")) {
				return getHelper ().checkGroupAccess (execId,repoGroups,false);
			}
		}
		return true;
	}

	/**
	 * Composite and drilldown children are merged by appending their column lists. When both
	 * exist, the result holds six lists: ids, names and types for composite, followed by ids,
	 * names and types for drilldown. Private and template children come back as their id list
	 * only. For a detail child, only the first id is used, wrapped in a bare ReportDetails that
	 * has only its id set.
	 */
	private void loadChildReports (ReportDetails details) throws SQLException {
		List<List<String>> children = null;
		List<List<String>> listChildren = null;

		List<List<String>> mixedDrill = (List<List<String>>)getChildReports (details.getId (),"composite");
		List<List<String>> drillDown = (List<List<String>>)getChildReports (details.getId (), "drilldown");

		listChildren = new ArrayList<List<String>> ();
		if (!Utils.checkNullEmpty (mixedDrill)) {
			listChildren.addAll (mixedDrill);
		}
		if (!Utils.checkNullEmpty (drillDown)) {
			listChildren.addAll (drillDown);
		}
		details.setChildReports (listChildren);

		children = (List<List<String>>)getChildReports (details.getId (),"grex_drilldown");
		details.setGrexChildReports (children);
		children = (List<List<String>>)getChildReports (details.getId (),"inline");
		details.setInlineChildReports (children);
		details.setDataObjectChildReports ((List<String>)getChildReports (details.getId (),"private"));
		details.setTemplateChildReports ((List<String>)getChildReports (details.getId (),"template"));
		//for a detail report only the list of ids is returned
		List<String> detail = (List<String>)getChildReports (details.getId (),"detail");

		if (!Utils.checkNullEmpty (detail)) {
			String detRef = detail.get (0);
			if (detRef != null)  {
				ReportDetails childReportDetails = new ReportDetails ();
				childReportDetails.setId (detRef);
				details.setDetailReport (childReportDetails);
			}
		}

	}

	/**
	 * For composite, drilldown, grex_drilldown and inline, returns three column lists: ids, names
	 * and child types. For private, template and detail, returns only the id list, or the empty
	 * outer list when nothing matches. Any other type returns null.
	 */
	private List<?> getChildReports (String parentId,String type) throws SQLException {
		List<List<String>> children = null;

		if (Utils.checkEquals (type,"composite") || Utils.checkEquals (type, "drilldown") ||
			Utils.checkEquals (type,"grex_drilldown") || Utils.checkEquals (type, "inline")) {
			children = toStringLists (RepositoryContext.getRepMgr ().queryList (Object[].class,"select r.id, r.name, r.childType from ReportDetails r where r.id > 0 and r.deleted = false and r.parentRptId=? and r.childType = ? order by r.sequence",parentId,type));
		}
		else if (Utils.checkEquals (type, "private") || Utils.checkEquals (type, "template") ||
				 Utils.checkEquals (type, "detail")) {
			children = toStringLists (RepositoryContext.getRepMgr ().queryList (Object[].class,"select r.id, r.name, r.childType from ReportDetails r where r.id > 0 and r.deleted = false and r.parentRptId=? and r.childType = ? order by r.sequence",parentId,type));
			if (!Utils.checkNullEmpty (children)) {
				return children.get (0);
			}
		}
		return children;
	}

	/**
	 * Returns full ReportItem rows of one child type under a parent, in sequence order.
	 * getAdminReportDetails uses these as composite children.
	 */
	private List<ReportItem> getChildItems (String parentId,String type) throws SQLException {
		return RepositoryContext.getRepMgr ().queryList (ReportItem.class,"from ReportItem r where r.id > 0 and r.deleted = false and r.parentId = ? and r.childType = ? order by r.sequence",parentId,type);
	}

	/**
	 * Turns rows into columns. For example, rows (5,"A","composite") and (7,"B","composite")
	 * become [["5","7"],["A","B"],["composite","composite"]]. Null or empty input gives an empty
	 * outer list rather than three empty lists. Each tuple needs at least three elements.
	 */
	private static List<List<String>> toStringLists (List<Object[]> objs) {
		List<List<String>> lists = new ArrayList<List<String>> ();

		List<String> ids = new ArrayList<String> ();
		List<String> names = new ArrayList<String> ();
		List<String> types = new ArrayList<String> ();

		if (Utils.checkNullEmpty (objs)) {
			return lists;
		}

		for (int i = 0;i < objs.size ();i++) {
			Object[] tuple = objs.get (i);
			ids.add (Utils.getString (tuple[0]));
			names.add (Utils.getString (tuple[1]));
			types.add (Utils.getString (tuple[2]));
		}

		lists.add (ids);
		lists.add (names);
		lists.add (types);

		return lists;
	}

	public AdminReportDetails getAdminReportDetails (String execId,String reportId) throws SQLException {
		// Report id "1" is never returned here, while any other missing id throws.
		if (reportId.equals ("1")) {
			return null;
		}

		AdminReportDetails details = RepositoryContext.getRepMgr ().findById (AdminReportDetails.class,(Object) reportId);
		if (details != null) {
			// The version shown to the caller is copied from the production version.
			details.setVersion (details.getProdVersion());
		}
		else {
			throw new SQLException ("Report not found in repository");
		}

		// Status starts at 1 and drops to 0 only when a requesting user fails the group check on
		// the report's data object. A missing data object, or no execId, leaves it at 1.
		int status = 1;

		String dataObjectId = details.getDatasourceId ();
		if (!Utils.checkNullEmpty (dataObjectId)) {
			DataSource dataObject = RepositoryContext.getDatasourceDAO ().getById (dataObjectId);
			if (dataObject != null) {
				if (!Utils.checkNullEmpty (execId)) {
					if (!getHelper ().checkGroupAccess (execId,dataObject.getGroups (),true)) {
						status = 0;
					}
				}
			}
		}

		details.setDatasourceAccessStatus (status);

		//checked out ("O")
		if (Utils.checkEquals (details.getCheckoutStatus (), "O")) {
			//if the checked out by is the same as execid report can be fetched
			if (Utils.checkEqualsIgnoreNullAndCase (details.getCheckoutBy (), execId)) {
				details.setCheckoutAuthStatus (1);
			}
			else {
				details.setCheckoutAuthStatus (2);
			}
		}
		else {
			details.setCheckoutAuthStatus (0);
		}

		//Now get the children for a composite report
		details.getCompositeReportDefinition ().setCompositeChildren (getChildItems (details.getId (), "composite"));

		return details;
	}

	/**
	 * Returns a pair {error, id}, where the error is null on success. On a validation error
	 * nothing is written and the incoming id is returned. A blank owner is filled with execId
	 * before validation, so the uniqueness rules see the real owner.
	 */
	public String[] saveAdminReport (String execId,AdminReportDetails details) throws SQLException {
		String error = null;

		if (Utils.checkNullEmpty (details.getOwner ())) {
			details.setOwner (execId);
		}

		error = validateReport (details);

		if (error != null) {
				return new String[]{error,details.getId ()};
		}

		if (details.isNewReport())	{
			//add
			details.setId (null); //to comply with the add context
			details.setCheckoutStatus ("O");
			details.setCheckoutBy (execId.toUpperCase());
			details.setCheckoutDate (new Date ());
		}
		else {
			// For an existing private report, the stored UID is forced to carry the power-user
			// prefix of the owner, or of execId when there is no owner.
			if (details.getAccessType () == 1) { 
				details.setUniqueIdentifier (SMDUtils.ensurePowerUserUIDPrefix ((details.getOwner () == null ? execId : details.getOwner ()),
						details.getUniqueIdentifier ()));
			}
		}

		List<String> groups = details.getGroups ();
		List<String> normalized = getHelper ().getGroupNames (groups);
		// A report left without any resolved group is opened to "ALL USERS", so it never ends up
		// with an empty group list.
		if (normalized.size () == 0) {
			normalized.add ("ALL USERS");
		}
		details.setGroups (normalized);
		AdminReportDetails report = RepositoryContext.getRepMgr ().saveEntity (details);

		LogManager.logDebug ("Report Saved: " + report.getId ());

		if (details.isNewReport()) {
			// The new row is reloaded as an AdminReportItem to set its UID and sequence. The
			// generated default UID combines the database's UID prefix, execId, the new id and the
			// access type.
			AdminReportItem item = RepositoryContext.getRepMgr ().findById (AdminReportItem.class,(Object) report.getId ());
			String genUID = SMDUtils.createDefaultUID (SMDConfiguration.getInstance ().getDatabase (RepositoryContext.getEnv ()).getUIDPrefix (),execId,report.getId (),details.getAccessType ());

			// For a private report, the generated UID replaces a blank UID, a UID without the
			// owner's power-user prefix, and a UID that is only that prefix. Any other supplied
			// UID stays as saved. For a public report, only a blank UID is replaced.
			if (details.getAccessType () == 1) {
				if (Utils.checkNullEmpty (details.getUniqueIdentifier ())) {
					item.setUID (SMDUtils.ensurePowerUserUIDPrefix (details.getOwner (),genUID));
				}
				else {
					String powerUIDPrefix = SMDUtils.getPowerUserUIDPrefix (details.getOwner ());
					if (!details.getUniqueIdentifier ().startsWith (powerUIDPrefix) ||
						details.getUniqueIdentifier ().equals (powerUIDPrefix)) {
						item.setUID (SMDUtils.ensurePowerUserUIDPrefix (details.getOwner (),genUID));
					}
				}
			}
			else  {
				if (Utils.checkNullEmpty (details.getUniqueIdentifier ())) {
					item.setUID (genUID);
				}
			}

			// The sequence is set to the numeric value of the new id, for example 42 for id "42".
			item.setSequence (Utils.getInt (report.getId ()));
			RepositoryContext.getRepMgr ().saveEntity (item);
		}

		// Eviction comes after both saves, so later reads see the UID and sequence too.
		evictCache (report.getId ());

		return new String[]{error,report.getId ()};
	}

	/**
	 * Checks two rules and returns a localized message for the first one broken, or null. A UID
	 * held by another live report is rejected. For a private report, a UID equal to the owner's
	 * bare power-user prefix (compared without case) skips that check.
	 */
	private String validateReport (AdminReportDetails report) throws SQLException {
		String reportId = null;
		if (!Utils.checkNullEmpty (report.getUniqueIdentifier ())) {
			if (report.getAccessType () == 1) {
				//allow updation
				if (Utils.checkEqualsIgnoreNullAndCase (SMDUtils.getPowerUserUIDPrefix (report.getOwner()),report.getUniqueIdentifier ())) {
					//go to the next check
				}
				else {
					reportId = getReportOwner (report.getUniqueIdentifier ());
					if (!Utils.checkNullEmpty (reportId)) {
						//if a report with the given ownerId exists
						if (!Utils.checkEquals (reportId,report.getId ())) {
							return SMDResourceBundle.getInstance ().getServerString ("UniqueIdentifierExists.msg");
						}
					}
				}
			}
			else {
				reportId = getReportOwner (report.getUniqueIdentifier ());
				if (!Utils.checkNullEmpty (reportId)) {
					//if a report with the given ownerId exists
					if (!Utils.checkEquals (reportId,report.getId ())) {
						return SMDResourceBundle.getInstance ().getServerString ("UniqueIdentifierExists.msg");
					}
				}
			}
		}

	//Check for a circular reference, no work if this a new report
		if ( !Utils.checkNullEmpty (report.getId ()) ) {
			List<String> reports = listReportFolders (report.getId ());

			if ( reports.contains(report.getParentRptId ()) )
				return SMDResourceBundle.getInstance ().getServerString ("CircularReference.msg");
		}

		return null;
	}

	/**
	 * References from alias reports and ETL tasks are cleared first, so no row is left pointing at
	 * the removed id. The method always returns null.
	 */
	public String deleteReport(String reportId,boolean deep) throws SQLException {
		//nullify references to this report from alias reports and etl tasks
		RepositoryContext.getRepMgr ().executeUpdate ("update ReportDetails r set r.aliasReportId = null where r.aliasReportId = ?",reportId);
		RepositoryContext.getRepMgr ().executeUpdate ("update ETLTask t set t.sourceReport = null where t.sourceReport = ?",reportId);

		RepositoryContext.getRepMgr ().deleteById (ReportDetails.class,reportId);

		// Descendants are looked up by parent id after the parent row is deleted.
		// listReportFolders already returns every level, so each descendant is deleted with deep
		// set to false, and each is evicted in its own call.
		if (deep) {
		//Now recursively delete everything below this report
			List<String> children = listReportFolders (reportId);
			for (int i = 0;i < children.size ();i++) {
				String iChild = children.get (i);
				deleteReport(iChild,false);
			}
		}

		evictCache (reportId);

		return null;
	}

	/**
	 * Returns ids, not names, of the live children of a parent in sequence order. A non-null owner
	 * narrows them to that owner, compared without case.
	 */
	public List<String> listReportNames (String parentId,String owner) throws SQLException	{
		List<String> returned;

		if (owner == null) {
			returned = RepositoryContext.getRepMgr ().queryList (String.class,"select r.id from ReportDetails r where r.id > 0 and r.deleted = false and r.parentRptId = ? order by r.sequence",parentId);
		}
		else {
			returned = RepositoryContext.getRepMgr ().queryList (String.class,"select r.id from ReportDetails r where r.id > 0 and r.deleted = false and r.parentRptId = ? and upper(r.owner) = upper(?) order by r.sequence",parentId,owner);
		}

		return returned;
	}

	/**
	 * Returns all descendants, not including the report itself: first the direct children in
	 * sequence order, then each child's own descendants in turn. For example, if 10 has children
	 * 11 and 12, and 11 has child 13, the result is [11,12,13]. validateReport relies on this set
	 * to reject a parent that lies below the report.
	 */
	public List<String> listReportFolders (String reportId) throws SQLException	{
		List<String> reportFolders = new ArrayList<String> ();

		List<String> children = listReportNames (reportId,null);
		reportFolders.addAll (children);
		for (int i = 0;i < children.size ();i++) {
			String childReportId = children.get (i);
			reportFolders.addAll (listReportFolders (childReportId));
		}

		return reportFolders;
	}

	/**
	 * Reads the id and internalId pairs of all live reports; reportId plays no part in the query.
	 * When isInternalKeyed is true the map goes from id to internalId, otherwise from internalId
	 * to id. A later duplicate key overwrites an earlier one.
	 */
	public Map<String,String> getReportProperties (String reportId,boolean isInternalKeyed) throws SQLException {
		List<Object[]> props = RepositoryContext.getRepMgr ().queryList (Object[].class,"select r.id, r.internalId from ReportDetails r where r.id > 0 and r.deleted = false");

		Map<String,String> propert = new HashMap<String,String> ();
		for (Object[] obj: props) {
			if (isInternalKeyed) {
				propert.put ((String)obj[0],(String)obj[1]);
			}
			else {
				propert.put ((String)obj[1],(String)obj[0]);
			}
		}

		return propert;
	}

	public List<String> listReportIds (String name) throws SQLException {
		return RepositoryContext.getRepMgr ().queryList (String.class,"select r.id from ReportDetails r where r.id > 0 and r.deleted = false and r.aliasReportId = ?",name);
	}

	/**
	 * Returns the parents of composite child entries that alias the given report, which are the
	 * composites that include it.
	 */
	public List<String> getCompositeReports (String reportId) throws SQLException {
		return RepositoryContext.getRepMgr ().queryList (String.class,"select r.parentRptId from ReportDetails r where r.id > 0 and r.deleted = false and r.aliasReportId = ? and r.childType = 'composite'",reportId);
	}

	/**
	 * The metaData code picks the field: "G" is query designer SQL (read without the deleted
	 * filter), "1" is the parent id, "T" is the type name from the type mapping, "S" is the SQL
	 * text, "P" is the encoded parameters and "F" is the encoded format masks. A missing report or
	 * an unknown code returns null.
	 */
	public String getReportLabel (String reportId,String metaData) throws SQLException {
		if (Utils.checkEqualsIgnoreNull (metaData,"G")) {
			return (String)RepositoryContext.getRepMgr ().queryFirst ("select r.queryDesignerSQL from AdminReportDetails r where r.id = ?",reportId);
		}

		ReportDetails report = RepositoryContext.getRepMgr ().findById (ReportDetails.class,(Object) reportId);
		if (report == null) {
			return null;
		}

		if (Utils.checkEqualsIgnoreNull (metaData,"1"))	{	//rpt parent
			return report.getParentRptId ();
		}
		else if (Utils.checkEqualsIgnoreNull (metaData,"T")) { //rpt type
			return Utils.getDatabaseString (SMDMappings.getReportTypes(),String.valueOf (report.getType ()));
		}
		else if (Utils.checkEqualsIgnoreNull (metaData,"S")) {	//rpt sql
			return report.getSqlText();
		}
		else if (Utils.checkEqualsIgnoreNull (metaData,"P")) { //rpt parameters
			return Parameter.encodeParameters (report.getParameters ());
		}
		else if (Utils.checkEqualsIgnoreNull (metaData,"F")) { //rpt mask formats
			return FormatMask.encodeFormatMasks (report.getFormatMasks ());
		}
		else {
			return null;
		}
	}

	/**
	 * Despite its name, returns the id of a live report whose unique identifier equals the
	 * argument, or whatever queryFirst yields when there is none.
	 */
	public String getReportOwner (String ownerId) throws SQLException {
		return (String)RepositoryContext.getRepMgr ().queryFirst ("select r.id from ReportDetails r where r.id > 0 and r.deleted = false and r.uniqueIdentifier = ?",ownerId);
	}

	/**
	 * Mode "I" matches the id exactly. Modes "U", "N", "D" and "S" do a case-insensitive substring
	 * match on the UID, the report name, the data object name or the SQL text; for example,
	 * "sales" becomes "%sales%". Each row comes back as four strings: id, UID, name and type.
	 */
	public List<List<String>> queryReportData (String mode,String criterion) throws SQLException {
		String queryStr = null;

		if (Utils.checkEquals (mode,"I")) {//report id
			queryStr = "select r.id, r.uniqueIdentifier, r.name, r.type from ReportDetails r where r.id > 0 and r.deleted = false and r.id = ?";
		}
		else if (Utils.checkEquals (mode,"U")) { //uid
			queryStr = "select r.id, r.uniqueIdentifier, r.name, r.type from ReportDetails r where r.id > 0 and r.deleted = false and lower(r.uniqueIdentifier) like lower(?)";
			criterion = "%" + criterion + "%";
		}
		else if (Utils.checkEquals (mode,"N")) {//name of a report
			queryStr = "select r.id, r.uniqueIdentifier, r.name, r.type from ReportDetails r where r.id > 0 and r.deleted = false and lower(r.name) like lower(?)";
			criterion = "%" + criterion + "%";
		}
		else if (Utils.checkEquals (mode,"D")) {//name of a data object
			queryStr = "select r.id, r.uniqueIdentifier, r.name, r.type from ReportDetails r, DataSource d where r.datasourceId = d.id  and r.id > 0 and r.deleted = false and lower(d.name) like lower(?)";
			criterion = "%" + criterion + "%";
		}
		else if (Utils.checkEquals (mode,"S")) { //text from the SQL Text
			queryStr = "select r.id, r.uniqueIdentifier, r.name, r.type from ReportDetails r where r.id > 0 and r.deleted = false and lower(r.sqlText) like lower(?)";
			criterion = "%" + criterion + "%";
		}

		List<Object[]> objs = RepositoryContext.getRepMgr ().queryList (Object[].class,queryStr,criterion);

		List<List<String>> rows = new ArrayList<List<String>> ();

		for (Object[] objx: objs) {
			List<String> row = new ArrayList<String> ();
			for (Object obj:objx) {
				row.add (Utils.getString (obj));
			}
			rows.add (row);
		}

		return rows;
	}

	/**
	 * Returns only the report's own name, not a path through its parents.
	 */
	public String getReportPath (String id) throws SQLException {
		return (String)RepositoryContext.getRepMgr ().queryFirst ("select r.name from ReportDetails r where r.id > 0 and r.deleted = false and r.id = ?", id);
	}


	/**
	 * One row per UID in input order, holding the id and name of the first live match. A UID with
	 * no match leaves both cells null. A null list gives zero rows.
	 */
	public String[][] getReportMatrix (List<String> uids)	throws SQLException {
		if (uids == null) {
			return new String[0][];
		}

		String[][] matrix = new String[uids.size ()][2];

		for (int i = 0;i < uids.size ();i++) {
			String uid = uids.get (i);
			List<Object[]> objs = RepositoryContext.getRepMgr ().queryList (Object[].class,"select r.id, r.name from ReportDetails r where r.id > 0 and r.deleted = false and r.uniqueIdentifier = ?",uid);
			if (!Utils.checkNullEmpty (objs)) {
				matrix[i][0] = (String)(objs.get (0))[0];
				matrix[i][1] = (String)(objs.get (0))[1];
			}
		}

		return matrix;
	}

	/**
	 * The first argument is used as a report id to fetch that report's groups, and the list is
	 * compared against them. The result is true when the two share any group. buildTree calls it
	 * with an item id and the user's groups.
	 */
	public boolean checkReportAccess (String execId,List<String> reportId) throws SQLException {
		 List<String> currentReportGrps = getReportGroups (execId);
		 if ( Utils.isAnyCommon (currentReportGrps,reportId) )
			return true;
		 else
		 	return false;
	}

	/**
	 * Swaps sequence values with the neighbouring sibling in sequence order. For example, with
	 * siblings 4 (sequence 10) and 7 (sequence 20), moving 7 up gives 7 sequence 10 and 4 sequence
	 * 20. A move past either end does nothing. The method always returns null.
	 */
	public String moveReport(String reportId,boolean moveUp) throws SQLException {
		ReportItem item = RepositoryContext.getRepMgr ().findById (ReportItem.class,(Object) reportId);
		if (item != null) {
			List<String> reportIds = listReportNames (item.getParentId (),null);

			int index = reportIds.indexOf (item.getId ());

			if (moveUp) {
				if (index > 0) {
					ReportItem item2 = RepositoryContext.getRepMgr ().findById (ReportItem.class,(Object) reportIds.get (index - 1));
					//swap
					int seq = item.getSequence ();
					item.setSequence (item2.getSequence ());
					item2.setSequence (seq);
					RepositoryContext.getRepMgr ().saveEntity (item);
					RepositoryContext.getRepMgr ().saveEntity (item2);

					evictCache (item.getId ());
					evictCache (item2.getId ());
				}
			}
			else {//move down
				if (index < reportIds.size () - 1) {
					ReportItem item2 = RepositoryContext.getRepMgr ().findById (ReportItem.class,(Object) reportIds.get (index + 1));
					//swap
					int seq = item.getSequence ();
					item.setSequence (item2.getSequence ());
					item2.setSequence (seq);
					RepositoryContext.getRepMgr ().saveEntity (item);
					RepositoryContext.getRepMgr ().saveEntity (item2);

					evictCache (item.getId ());
					evictCache (item2.getId ());
				}
			}
		}

		return null;
	}

	/**
	 * Applies the group changes to every descendant of the report but not to the report itself.
	 * Removal runs after the additions, so a group listed in both ends up removed.
	 */
	public void replaceReportColumns (String reportId,List<String> adds,List<String> removes) throws SQLException {
		List<String> children = listReportFolders (reportId);

		for (String child: children) {
			ReportDetails rEB = RepositoryContext.getRepMgr ().findById (ReportDetails.class,(Object) child);
			List<String> grps = rEB.getGroups ();
			grps.addAll (adds);
			grps.removeAll (removes);
			rEB.setGroups (grps);
			RepositoryContext.getRepMgr ().saveEntity (rEB);

			evictCache (rEB.getId ());
		}
	}

	/**
	 * Counts every row of the type, with no deleted or id filter, and falls back to 0 when the
	 * result cannot be read as a number.
	 */
	public int countReportsByType (int rptType) throws SQLException {
		String rCount = Utils.getString (RepositoryContext.getRepMgr ().queryFirst ("select distinct count(r.id) from ReportDetails r where r.type = ?",rptType));
		return Utils.getInt (rCount,0);
	}

	private List<String> getReportGroups (String id) throws SQLException {
		return RepositoryContext.getRepMgr ().queryList (String.class,"select elements(r.groups) from ReportDetails r where r.id > 0 and r.deleted = false and r.id = ?",id);
	}

	/**
	* help build a tree of report nodes - sorted by sequence or by name
	*
	*/
	private <T extends AbstractReportItem> List<T> buildTree (List<T> itemList,List<String> userGroups,boolean hasReportAccess, boolean hasGroupAccess,boolean certMode) throws SQLException	{
		// When the default tree-sort-order is "name" (compared without case), siblings sort by
		// locale collation of their names; otherwise they sort by ascending sequence.
		final boolean c = Utils.checkEqualsIgnoreNullAndCase (SMDDefaults.getInstance ().getDefaltValue ("tree-sort-order"),"name");
		final Collator d = Collator.getInstance ();
		List<T> sortedList = new ArrayList<T> (itemList);
		Collections.sort (sortedList, new Comparator<T> () {
			public int compare (T o1,T o2) {
				if (c) {
					return d.compare (o1.getName (), o2.getName ());
				}
				else {
					return o1.getSequence () - o2.getSequence ();
				}
			}
		});

		// The parallel node and parent lists feed Hierarchy, and nodeLookup maps its ordered ids
		// back to items.
		List<String> nodes = new ArrayList<String> ();
		List<String> parents = new ArrayList<String> ();
		Map<String,T> nodeLookup = new HashMap<String,T> ();
		Map<String,List<String>> parentLookup = new HashMap<String,List<String>> ();
		for (T obj: sortedList) {
			nodes.add (obj.getId ());
			parents.add (obj.getParentId ());
			nodeLookup.put (obj.getId (),obj);

			if (parentLookup.get (obj.getParentId ()) == null) {
				parentLookup.put (obj.getParentId (),new ArrayList<String> ());
			}

			parentLookup.get (obj.getParentId ()).add (obj.getId ());
		}

		List<String> sortedKeys = new Hierarchy<> (nodes,parents).getOrderedKeys ();
		List<T> netSortedList = new ArrayList<T>();

		for (String key: sortedKeys) {
			netSortedList.add (nodeLookup.get (key));
		}

		List<T> rewrittenList = netSortedList;

		// A child is dropped because its parent was dropped only if the parent was already seen,
		// so this pass depends on the order from Hierarchy putting parents first.
		if (hasGroupAccess || certMode) {
			List<T> groomedList = new ArrayList<T> (rewrittenList);
			rewrittenList = new ArrayList<T> ();
			List<String> excludedNodes = new ArrayList<String> ();
			for (T item: groomedList) {
				//do the hidden check first - so a report that is a drill will get hidden too
				if ((hasGroupAccess && item.isHidden ()) || (certMode && !checkReportAccess (item.getId (),userGroups))) {
					excludedNodes.add (item.getId ());
				}
				else {
					if (item.getParentId () != null && excludedNodes.contains (item.getParentId ())) {
						excludedNodes.add (item.getId ());
					}
					else {
						rewrittenList.add (item);
					}
				}
			}
		}

		//take out folders with no visible children
		if (hasReportAccess) {
			// The lookups are rebuilt from the filtered list, so hasVisibleChild sees only
			// children that survived.
			List<T> groomedList = new ArrayList<T> (rewrittenList);
			Map<String,T> partialNodeLookup = new HashMap<String,T> ();
			Map<String,List<String>> partialParentLookup = new HashMap<String,List<String>> ();
			for (T obj: groomedList) {
				partialNodeLookup.put (obj.getId (), obj);

				if (partialParentLookup.get (obj.getParentId ()) == null) {
					partialParentLookup.put (obj.getParentId (),new ArrayList<String> ());
				}

				partialParentLookup.get (obj.getParentId ()).add (obj.getId ());
			}

			for (T node: groomedList) {
				// A folder (type 1) is removed unless some non-folder lies below it. For example,
				// folder 2 holding folder 5 holding report 9 is kept, while folder 3 holding only
				// empty folder 6 is removed.
				if (node.getType ()==1 && !hasVisibleChild (partialParentLookup,node.getId (), nodeLookup)) {
					rewrittenList.remove (node);
				}
			}
		}

		return rewrittenList;
	}

	/**
	 * Walks the children of the node: any child that is not a folder returns true at once, and
	 * folder children are searched in turn. Children missing from nodeLookup are skipped. A node
	 * with no children returns false.
	 */
	private <T extends AbstractReportItem> boolean hasVisibleChild(Map<String, List<String>> parentLookup,String nodeId, Map<String, T> nodeLookup) {
		List<String> children = parentLookup.get (nodeId);
		if (Utils.checkNullEmpty (children)) {
			return false; //it doesn't have any children at all; so any node that is a report will not have children at all - hence return false
		}
		else {
			//a folder is visible if some node below it is not a folder
			boolean childVisible = false;

			for (String child: children) {
				T childItem = nodeLookup.get (child);
				if (childItem == null) {
					continue;
				}
				if (childItem.getType () != 1) {
					return true; //there is something that's not a folder below
				}
				// The recursive call sits before the ||, so every child folder is still searched
				// after one has already shown a visible child.
				childVisible = hasVisibleChild (parentLookup,child, nodeLookup) || childVisible;
			}
			return childVisible;
		}
	}

	/**
	 * A null id does nothing. Otherwise the method evicts the four report entity classes for that
	 * id, then every cached collection owned by those classes for the same key, so reads of groups
	 * and other collections are not served from the cache.
	 */
	private void evictCache (Serializable reportId) throws SQLException {
		if (reportId == null) {
			return;
		}

		SessionFactory f = RepositoryContext.getRepMgr ().getSessionFactory ();
		f.evict (AdminReportDetails.class,reportId);
		f.evict (ReportDetails.class,reportId);
		f.evict (ReportItem.class,reportId);
		f.evict (AdminReportItem.class,reportId);

		List<String> repClasses = Utils.createList (new String[]{
				ReportDetails.class.getName (),
				AdminReportDetails.class.getName (),
				ReportItem.class.getName (),
				AdminReportItem.class.getName ()});

		//evict the cached collections owned by the report classes
		String ownerEntityName = null;
		AbstractCollectionPersister collectionMetaData = null;
		for (Object collMetaData: f.getAllCollectionMetadata ().values ()) {
			collectionMetaData = (AbstractCollectionPersister)collMetaData;
			ownerEntityName = collectionMetaData.getOwnerEntityName ();

			if (!repClasses.contains (ownerEntityName)) {
				continue;
			}
			if (collectionMetaData.hasCache ()) {
				f.evictCollection (collectionMetaData.getName (),reportId);
			}
		}
	}
}
