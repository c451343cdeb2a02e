package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This represents the execution details of a report which are designed to be a snapshot 
 * of the information required to run a report at the current moment
 * and supply the resultant report and report information when requested. 
 * It also include derived information such as the formatting masks.
 * It also holds the table properties for the report.
 *
 */
@Entity
@Table(name="rpt_mstr")
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class ReportDetails extends AbstractReportDetails implements Serializable, Cloneable {
	private static final long serialVersionUID = 5355981679565109662L;
	@Transient private ReportData reportData;
	@Transient private ReportData originalReportData;
	@Transient private ReportDetails detailReport;
	@Transient private Object drillDownParent;
	@Transient private Object compositeParent;
	@Transient private Map<String, ReportDetails> childReportMap;
	@Transient private Map<String, Object> parameterValueMap;
	@Transient private Map<String, Object> expressionValueMap;
	@Transient private ReportComment comments;
	@Transient private MasterKeyDetails masterKeyDetails;
	@Transient private int[] compatibleDisplayTypes;
	@Transient private int originalType;
	@Transient private String language;
	@Transient private Map<String, Object> initialConfig;
	@Transient private boolean autoRefresh;
	@Transient private boolean pivot;
	@Transient private List<DrilldownReportData> drilldownReports;
	@Transient private boolean dataIncluded;
	@Transient private List<DrilldownReportData> drillthroughReports;
	@Transient private List<ReportTreatment> treatments;
	@Transient private boolean treatmentApplied;
	@Transient private TableLayoutProperties tableProperties;
	@Transient private ReportTreatment currentTreatment;
	@Transient private boolean offline;
	@Transient private boolean notesAttached;
	
	@Transient private List<List<String>> childReports;
	@Transient private List<String> templateChildReports;
	@Transient private List<String> dataObjectChildReports;
	@Transient private List<List<String>> grexChildReports;
	@Transient private List<List<String>> inlineChildReports;
	
	//this is initial config key used to store the GREX config before a change is made in the pivot table for later use.
	public static final String PRE_GREX_CONFIG = "PRE_GREX_CONFIG";
	//this is initial config key used to store the PIVOT config before a change is made in the pivot table for later use.
	public static final String PRE_PIVOT_CONFIG = "PRE_PIVOT_CONFIG";
	//this is initial config key used to store the original report info before a change is made in the pivot table for later use.
	public static final String ORIGINAL_REPORT_INFO = "ORIGINAL_REPORT_INFO";
	//this is the key that is used to store the original report details in the details report
	public static final String ORIGINAL_REPORT_DETAILS = "ORIGINAL_REPORT_DETAILS";
	//this is initial config key used to store the JIDE PIVOT TABLE config before a change is made in the pivot table for later use.
	public static final String PRE_JIDE_PIVOT_CONFIG = "PRE_JIDE_PIVOT_CONFIG";

	/**
	 * @return Returns the reportData.
	 */
	public ReportData getReportData() {
		return reportData;
	}

	/**
	 * @param reportData The reportData to set.
	 */
	public void setReportData(ReportData reportData) {
		this.reportData = reportData;
		// Installing new data discards any stripped copy kept for treatments, so
		// getOriginalReportData falls back to this data until setOriginalReportData is called
		// again.
		this.originalReportData = null;
		// Setting data through this method always marks the data as included; use
		// setReportDataNoReset to keep the flag and the original data untouched.
		setDataIncluded(true);
	}
	
	/**
	 * Set the report data object but do not reset the data included flag.
	 * @param reportData
	 */
	public void setReportDataNoReset(ReportData reportData){
		// Unlike setReportData, this leaves originalReportData and the dataIncluded flag as they
		// were.
		this.reportData = reportData;
	}
	
	/**
	 * Return the original report data. This is report data that has certain formatting settings stripped away from it.
	 * This is done at the point of execution and can be used for report treatments, whereby you need to access the
	 * original un-formatted data.
	 */
	public ReportData getOriginalReportData(){
		// When no stripped copy was stored the current report data is returned, so callers always
		// get the formatted data rather than null while data is present.
		if(this.originalReportData != null){
			return originalReportData;
		}else{
			return this.reportData;
		}
	}
	
	/**
	 * Set the original report data. This is report data that has certain formatting settings stripped away from it.
	 * This is done at the point of execution and can be used for report treatments, whereby you need to access the
	 * original un-formatted data.
	 */
	public void setOriginalReportData(ReportData reportData){
		this.originalReportData = reportData;
	}
	
	/**
	 * @return Returns the drillDownParent.
	 */
	public Object getDrillDownParent() {
		return drillDownParent;
	}

	/**
	 * @param drillDownParent The drillDownParent to set.
	 */
	public void setDrillDownParent(Object parent) {
		this.drillDownParent = parent;
	}
	
	/**
	 * Returns true for a master / detail report
	 * @return
	 */
	public boolean isMasterDetailReport(){
		// Master / detail is decided only by whether a detail report is attached.
		return (getDetailReport()!=null);
	}

	/**
	 * @return Returns the detailReport.
	 */
	public ReportDetails getDetailReport() {
		return detailReport;
	}

	/**
	 * @param detailReport The detailReport to set.
	 */
	public void setDetailReport(ReportDetails detailsReport) {
		this.detailReport = detailsReport;
	}

	/**
	 * Return a parent object for a composite report
	 * @return
	 */
	public Object getCompositeParent() {
		return compositeParent;
	}

	/**
	 * @param compositeParent The compositeParent to set.
	 */
	public void setCompositeParent(Object compositeParent) {
		this.compositeParent = compositeParent;
	}

	public Map<String, Object> getParameterValueMap() {
		return parameterValueMap;
	}

	public void setParameterValueMap(Map<String, Object> parameterValueMap) {
		this.parameterValueMap = parameterValueMap;
	}

	public Map<String, Object> getExpressionValueMap() {
		return expressionValueMap;
	}

	public void setExpressionValueMap(Map<String, Object> expressionValueMap) {
		this.expressionValueMap = expressionValueMap;
	}

	public ReportComment getComments() {
		return comments;
	}

	public void setComments(ReportComment comments) {
		this.comments = comments;
	}

	public MasterKeyDetails getMasterKeyDetails() {
		return masterKeyDetails;
	}

	public void setMasterKeyDetails(MasterKeyDetails masterKeyDetails) {
		this.masterKeyDetails = masterKeyDetails;
	}

	public int[] getCompatibleDisplayTypes() {
		// The array is copied on the way out and in, so callers cannot change the stored display
		// types through a shared reference.
		return compatibleDisplayTypes == null ? null : compatibleDisplayTypes.clone();
	}

	public void setCompatibleDisplayTypes(int[] compatibleDisplayTypes) {
		this.compatibleDisplayTypes = compatibleDisplayTypes == null ? null : compatibleDisplayTypes.clone();
	}

	public int getOriginalType() {
		return originalType;
	}

	public void setOriginalType(int originalType) {
		this.originalType = originalType;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Map<String, Object> getInitialConfig() {
		// This getter creates and keeps an empty map on first use, so callers can put entries
		// straight into the returned map.
		if(this.initialConfig == null){
			this.initialConfig = new HashMap<String, Object>();
		}
		return this.initialConfig;
	}
	
	/**
	 * Unlike the no-argument getter, a lookup here never creates the map and returns null when
	 * nothing was stored.
	 */
	public Object getInitialConfig(String key){
		if(this.initialConfig == null){
			return null;
		}else{
			return this.initialConfig.get(key);
		}
		
	}
	
	public void setInitialConfig(String key, Object object){
		if(this.initialConfig == null){
			this.initialConfig = new HashMap<String, Object>();
		}
		this.initialConfig.put(key, object);
	}

	/**
	 * The map passed in is kept as is, so later changes made through it show up here; passing null
	 * is allowed and the next getter call replaces it with an empty map.
	 */
	public void setInitialConfig(Map<String, Object> parameters) {
		this.initialConfig = parameters;
	}

	public boolean isCachingEnabled(){
		// Caching counts as enabled when either a retain period other than zero or an expiry
		// frequency is set.
		return this.getRetainDays() != 0 || this.getExpireFrequency() != null;
	}

	public Map<String, ReportDetails> getChildReportMap() {
		return childReportMap;
	}

	public void setChildReportMap(Map<String, ReportDetails> childReportMap) {
		this.childReportMap = childReportMap;
	}
	
	/** Return the dataobject child reports */
	public final List<String> getDataObjectChildReports(){
		return this.dataObjectChildReports;
	}
	
	/** Set the dataobject child reports */
	public final void setDataObjectChildReports(List<String> dataObjectChildReports){
		this.dataObjectChildReports = dataObjectChildReports;
	}

	/** Return the child reports as a list of aliases held as the first element in the lists of two */
	public final List<List<String>> getChildReports(){
		return this.childReports;
	}

	public final void setChildReports(List<List<String>> childReports){
		this.childReports = childReports;
	}
	
	/** Return the grex child reports as a list of aliases held as the first element in the lists of two */
	public final List<List<String>> getGrexChildReports(){
		return this.grexChildReports;
	}

	public final void setGrexChildReports(List<List<String>> grexChildReports){
		this.grexChildReports = grexChildReports;
	}
	
	/** Return the inline child reports as a list of aliases held as the first element in the lists of two */
	public final List<List<String>> getInlineChildReports(){
		return this.inlineChildReports;
	}

	public final void setInlineChildReports(List<List<String>> grexChildReports){
		this.inlineChildReports = grexChildReports;
	}

	/** Return the template child reports */
	public final List<String> getTemplateChildReports(){
		return this.templateChildReports;
	}
	
	/** Set the template child reports */
	public final void setTemplateChildReports(List<String> templateChildReports){
		this.templateChildReports = templateChildReports;
	}
	
	/** Parse a child reports string into three pairs of lists: the regular child reports,
	 * the grex drill down child reports and the inline child reports. In each pair the
	 * first list holds the aliases and the second list the revisions.
	 * The child reports information is encoded in the following fashion
	 * alias>revision or alias>kind>revision
	 * @param childReportsString
	 */
	public final void parseChildReportsString(String childReportsString){
		// Each call replaces all three result lists, so entries from a previous parse are never
		// kept.
		childReports = new ArrayList<List<String>>();
		
		grexChildReports = new ArrayList<List<String>>();
		inlineChildReports = new ArrayList<List<String>>();
		
		List<String> reports = new ArrayList<String>();
		List<String> reportRevisions = new ArrayList<String>();
		List<String> grexReports = new ArrayList<String>();
		List<String> grexReportRevisions = new ArrayList<String>();
		List<String> inlineReports = new ArrayList<String>();
		List<String> inlineReportRevisions = new ArrayList<String>();
		
		// Entries are split on ":~" and each entry on ">". For example
		// "a>1:~b>grex_drilldown>2:~c>inline>3" gives childReports [[a],[1]], grexChildReports
		// [[b],[2]] and inlineChildReports [[c],[3]].
		List<?> childList = Utils.getValueAsList(childReportsString, ":~", true);
		for(int i=0; i<childList.size(); i++){
			List<?> tempList = Utils.getValueAsList((String)childList.get(i), ">");
			// Entries with neither two nor three parts are skipped silently.
			if(tempList.size() == 2){
				reports.add((String)tempList.get(0));
				reportRevisions.add((String)tempList.get(1));
			}else if(tempList.size() == 3){
				if("grex_drilldown".equals(tempList.get(1))){
					grexReports.add((String)tempList.get(0));
					grexReportRevisions.add((String)tempList.get(2));
				}else if("inline".equals(tempList.get(1))){
					inlineReports.add((String)tempList.get(0));
					inlineReportRevisions.add((String)tempList.get(2));
				}else{
					reports.add((String)tempList.get(0));
					reportRevisions.add((String)tempList.get(2));
				}
			}	
		}

		// Each result is always a list of exactly two parallel lists, aliases first and revisions
		// second, even when no entries matched.
		childReports.add(reports);
		childReports.add(reportRevisions);
		grexChildReports.add(grexReports);
		grexChildReports.add(grexReportRevisions);
		inlineChildReports.add(inlineReports);
		inlineChildReports.add(inlineReportRevisions);
	}

	/**
	 * @return Returns the autoRefresh.
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	/**
	 * @param autoRefresh The autoRefresh to set.
	 */
	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public boolean isPivot() {
		return pivot;
	}

	public void setPivot(boolean pivot) {
		this.pivot = pivot;
	}

	public List<FormatMask> getAllFormatMasks(){
		return getAllFormatMasks(getReportData(), getFormatMasks());
	}
	
	public static List<FormatMask> getAllFormatMasks(ReportData reportData, List<FormatMask>reportDetailsFormatMasks){
		// With report data present a new list is built, so the report-level masks are never
		// changed; without it the report-level list itself is returned.
		if(reportData != null){
			// The report-level masks come first and the masks held in the report data follow.
			List<FormatMask> formatMasks = new ArrayList<FormatMask>(reportDetailsFormatMasks);
			if(reportData.getFormatMasks() != null){
				formatMasks.addAll(reportData.getFormatMasks());
			}
			return formatMasks;
		}else{
			return reportDetailsFormatMasks ;
		}
	}

	/**
	 * Returns a list of all reports which are drillable from the data in this report
	 * @return
	 */
	public List<DrilldownReportData> getDrilldownReports() {
		return drilldownReports;
	}

	/**
	 * Set a list of all reports which are drillable from the data in this report
	 * @param drilldownReports
	 */
	public void setDrilldownReports(List<DrilldownReportData> drilldownReports) {
		this.drilldownReports = drilldownReports;
	}

	/**
	 * Returns a list of all reports which are drillable through from the data in this report.
	 * These are reports which can drill into this report from the data from another report
	 * @return
	 */
	public List<DrilldownReportData> getDrillthroughReports() {
		return drillthroughReports;
	}

	/**
	 * Set a list of all reports which are drillable through from the data in this report
	 * These are reports which can drill into this report from the data from another report
	 * @param drillthroughReports
	 */
	public void setDrillthroughReports(List<DrilldownReportData> drillthroughReports) {
		this.drillthroughReports = drillthroughReports;
	}

	/**
	 * Returns a list of all of the current supported treatments for this report
	 * @return
	 */
	public List<ReportTreatment> getTreatments() {
		return treatments;
	}

	/**
	 * Sets a list of all of the current supported treatments for this report
	 * @param treatments
	 */
	public void setTreatments(List<ReportTreatment> treatments) {
		this.treatments = treatments;
	}
	
	/**
	 * This gets the current report treatment for this report . Not to be confused with treatments.
	 * This is only relevant if a treatment has actually been specified which is the case when a saved
	 * treatment is run or a personal treatment is used.
	 * @return ReportTreatment
	 * @see ReportTreatment
	 */
	public ReportTreatment getCurrentTreatment() {
		return currentTreatment;
	}
	
	/**
	 * This sets the current report treatment for this report . Not to be confused with treatments.
	 * This is only relevant if a treatment has actually been specified which is the case when a saved
	 * treatment is run or a personal treatment is used.
	 * @param reportTreatment ReportTreatment
	 * @see ReportTreatment
	 */
	public void setCurrentTreatment(ReportTreatment reportTreatment) {
		this.currentTreatment = reportTreatment;
	}

	public boolean isDataIncluded() {
		return dataIncluded;
	}

	public void setDataIncluded(boolean dataIncluded) {
		this.dataIncluded = dataIncluded;
	}

	public boolean isTreatmentApplied() {
		return treatmentApplied;
	}

	public void setTreatmentApplied(boolean treatmentApplied) {
		this.treatmentApplied = treatmentApplied;
	}
	
	public TableLayoutProperties getTableLayoutInformation(){
		return this.tableProperties;
	}
	
	public void setTableLayoutInformation(TableLayoutProperties tableProperties){
		this.tableProperties = tableProperties;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isNotesAttached() {
		return notesAttached;
	}

	public void setNotesAttached(boolean notesAttached) {
		this.notesAttached = notesAttached;
	}
	
	@Override
	public ReportDetails clone(){
		// The copy is made by the superclass clone, so the maps, lists and report data fields are
		// shared with the original, not copied.
		return (ReportDetails) super.clone();
	}
	
	/**
	 * Merges the details required to run the report from a link report with the details
	 * of which report it is linking to
	 * @param linkReport
	 */
	public void mergeLinkReport(ReportDetails linkReport){
		
		//set the actual report id from the original report as detailsReport initially contains
		//the seq of the link report.
		setId(linkReport.getId());
		setName(linkReport.getName());
		setUniqueIdentifier(linkReport.getUniqueIdentifier());
		//type 22 is kept from this report rather than taken from the link report
		if(linkReport.getType() != SMDConstants.REPORT_TYPE_ALIAS){
			setType(linkReport.getType());
			// The original type is taken from the type just copied, so it follows the link report.
			setOriginalType(getType());
		}
		setInternalId(linkReport.getInternalId());
		setAliasReportId(linkReport.getAliasReportId());
		setOwner(linkReport.getOwner());
		setMessage(linkReport.getMessage());
		setAccessType(linkReport.getAccessType());
		
		//the child reports must also be from the link report not the original report
		setChildReports(linkReport.getChildReports());
		setGrexChildReports(linkReport.getGrexChildReports());
		setInlineChildReports(linkReport.getInlineChildReports());
		setDetailReport(linkReport.getDetailReport());
		
		//now set to stored groups for the link report.
		setGroups(linkReport.getGroups());

		setHidden(linkReport.isHidden());
		
		//the following report properties are only taken from the link report when they are set there,
		//otherwise this report keeps its own values.
		if(!Utils.checkNullEmpty(linkReport.getDatasourceId())){
			setDatasourceId(linkReport.getDatasourceId());
		}

		if(!Utils.checkNullEmpty(linkReport.getReportInfo())){
			setReportInfo(linkReport.getReportInfo());
			//these reportinfo settings are only set if there is also report info set.
			getGeneralReportDefinition().setLayoutStyle(linkReport.getGeneralReportDefinition().getLayoutStyle());
			getGeneralReportDefinition().setOutputScale(linkReport.getGeneralReportDefinition().getOutputScale());

			getTableReportDefinition().setInfoPageHeader(linkReport.getTableReportDefinition().isInfoPageHeader());
		}
		
		if(!Utils.checkNullEmpty(linkReport.getTitle())){
			setTitle(linkReport.getTitle());
			//the following report definitions are only set of there is an overriding title
			getGeneralReportDefinition().setShowRecordCount(linkReport.getGeneralReportDefinition().isShowRecordCount());
			getGeneralReportDefinition().setShowTime(linkReport.getGeneralReportDefinition().isShowTime());
			getGeneralReportDefinition().setTitleHeight(linkReport.getGeneralReportDefinition().getTitleHeight());
			getGeneralReportDefinition().setTitleAlignment(linkReport.getGeneralReportDefinition().getTitleAlignment());
			getGeneralReportDefinition().setTitleVisible(linkReport.getGeneralReportDefinition().isTitleVisible());
		}
		
		if(!Utils.checkNullEmpty(linkReport.getHelpText())){
			setHelpText(linkReport.getHelpText());
		}
		
		if(!Utils.checkNullEmpty(linkReport.getSqlText())){
			setSqlText(linkReport.getSqlText());
		}
	}
}
