/*
 * Holds a report definition's general settings for refresh, dialogs, email, layout, title,
 * drilldown, notes and output, and converts them to and from one delimited string. encode() writes
 * each setting as an "id^^value" pair, joins the pairs with "~#" and puts a fixed key in front.
 * decode() checks for that key and splits the rest back into id/value pairs with
 * SMDUtils.decodeTokens. It then passes each known id to its setter. Fields whose pair is missing
 * or blank keep whatever value the receiving instance already had, such as the initializer
 * defaults on a new object. clone() is Object's shallow copy, so the list fields are shared
 * between a copy and its source.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeneralReportDefinition implements Serializable,Cloneable, PersistableObject<GeneralReportDefinition> {

	private static final long serialVersionUID = -6226525303830485621L;
	
	/**
	 * decode() accepts only text that starts with this prefix; encode() follows it with "~#"
	 * before the first pair.
	 */
	private static final String ENCODE_KEY = ":REPORT_DEFINITION:GENERAL";
	/**
	 * These numbers are the ids stored in every encoded string, and decode() switches on them.
	 * Each must stay unique and unchanged, or previously stored strings would set the wrong field.
	 * They are not in declaration order, for example DRILLDOWN_TYPE is 36 while the output
	 * settings use 41 to 44.
	 */
	private static final int USER_REFRESH = 11;
	private static final int SHOW_ALL_PARA_IN_ONE = 12;
	private static final int EMAIL_TYPE = 13;
	private static final int REFRESH_TIME = 14; 
	private static final int INTERNAL_DB = 15;
	private static final int SQL_GQD_SYNCH = 16;
	private static final int HEIGHT = 17;
	private static final int WIDTH = 18;
	private static final int DETAIL_PORTION_PERCENTAGE = 19;
	private static final int DETAIL_PORTION_LAYOUT = 20;
	private static final int SHOW_PARA_ON_REPORT = 21;
	private static final int SHOW_RECORD_COUNT = 22;
	private static final int SHOW_TIME = 23;
	private static final int TITLE_VISIBLE = 24;
	private static final int ADVANCE_OPTIONS = 25;
	private static final int GLOBAL_EXPRESSIONS = 26;
	private static final int AUTO_RUN_DEFAULT_PARA_VALUES = 27;
	private static final int SHOW_ALL_BUTTON = 28;
	private static final int SHOW_ALL_DETAILS_COMBINED = 29;
	private static final int TITLE_HEIGHT = 30;
	private static final int TITLE_ALIGN = 31;
	private static final int GROUP_CHANGES_CASCADE = 32;
	/**
	 * Only decode() reads this id; encode() never writes it and stores the drilldown as
	 * DRILLDOWN_TYPE instead.
	 */
	private static final int POPUP_DRILLDOWN = 33;
	private static final int NOTES_PARA_DEPENDENT = 34;
	private static final int PARA_NOTES_LIST = 35;
	private static final int LAYOUT_STYLE = 41;
	private static final int OUTPUT_FORMAT = 42;
	private static final int OUTOUT_ORIENT = 43;
	private static final int OUTPUT_SCALE = 44;
	private static final int DRILLDOWN_TYPE = 36;
	
	
	private String layoutStyle = "N";
	/**
	 * Defaults to the string "9", not a number, because the value is kept and encoded as text.
	 */
	private String outputFormat = String.valueOf(9);
	private String outputOrientation;
	private int outputScale = 1;
	
	private boolean userRefresh = true;
	private boolean showAllParaInOneDialog;
	private boolean showParaOnReport;
	private boolean autoRunWithDefaultParaValues;
	private boolean showAllButton;
	
	/**
	 * Starts at 1, and decode() also turns a stored 2 into 1.
	 */
	private int emailType = 1;
	private int refreshTime;
	private int internalDatabase = 1;
	private boolean sqlQueryBuilderInSynch;
	private int height;
	private int width;
	
	/**
	 * Both detail settings are written on every encode. The percentage starts at 50 when no stored
	 * value overrides it.
	 */
	private int detailLayout = 1;
	private int detailPortionPercentage = 50;
	
	private boolean showRecordCount = false;
	private boolean showTime = false;
	
	private boolean titleVisible = true;//Is Title visible
	
	/**
	 * A list of string rows. encode() flattens it with Utils.encodeList using "^~" and "^:" as
	 * separators, and decode() rebuilds it with Utils.decodeList using the same two separators.
	 */
	private List<List<String>> advanceOptions;
	private List<String> globalExpressions;
	
	private boolean showAllDetailsCombined;
	
	private int titleHeight = 1;//Single line title not multi line
	/**
	 * The initial value is 2, while decode() passes 0, not 2, as the second argument to
	 * Utils.getInt for this field.
	 */
	private int titleAlignment = 2;
	
	private boolean groupChangesCascade;
		
	
	/**
	 * Set either directly from a DRILLDOWN_TYPE pair or from a POPUP_DRILLDOWN flag, where true
	 * gives 2 and false gives 1.
	 */
	private int drilldownType = 1;
	
	private boolean notesParaDependent;
	/**
	 * Written as one comma-separated value and read back with Utils.getValueAsList.
	 */
	private List<String> parasForNotes;
	
	public final String getLayoutStyle() {
		return layoutStyle;
	}
	public final void setLayoutStyle(String layoutStyle) {
		this.layoutStyle = layoutStyle;
	}
	public final String getOutputFormat() {
		return outputFormat;
	}
	public final void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
	public final String getOutputOrientation() {
		return outputOrientation;
	}
	public final void setOutputOrientation(String outputOrientation) {
		this.outputOrientation = outputOrientation;
	}
	public final int getOutputScale() {
		return outputScale;
	}
	public final void setOutputScale(int outputScale) {
		this.outputScale = outputScale;
	}
	
	public int getEmailType() {
		return emailType;
	}
	public void setEmailType(int emailType) {
		this.emailType = emailType;
	}
	public int getRefreshTime() {
		return refreshTime;
	}
	public void setRefreshTime(int refreshTime) {
		this.refreshTime = refreshTime;
	}
	public int getInternalDatabase() {
		return internalDatabase;
	}
	public void setInternalDatabase(int internalDatabase) {
		this.internalDatabase = internalDatabase;
	}
	
	public boolean isUserRefresh() {
		return userRefresh;
	}
	public void setUserRefresh(boolean userRefresh) {
		this.userRefresh = userRefresh;
	}
	public boolean isShowAllParaInOneDialog() {
		return showAllParaInOneDialog;
	}
	public void setShowAllParaInOneDialog(boolean showAllParaInOneDialog) {
		this.showAllParaInOneDialog = showAllParaInOneDialog;
	}
	public boolean isShowParaOnReport() {
		return showParaOnReport;
	}
	public void setShowParaOnReport(boolean showParaOnReport) {
		this.showParaOnReport = showParaOnReport;
	}
	public boolean isSqlQueryBuilderInSynch() {
		return sqlQueryBuilderInSynch;
	}
	public void setSqlQueryBuilderInSynch(boolean sqlQueryBuilderInSynch) {
		this.sqlQueryBuilderInSynch = sqlQueryBuilderInSynch;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getTitleHeight() {
		return titleHeight;
	}
	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
	}
	public int getTitleAlignment() {
		return titleAlignment;
	}
	public void setTitleAlignment(int titleAlignment) {
		this.titleAlignment = titleAlignment;
	}
	public int getDetailLayout() {
		return detailLayout;
	}
	public void setDetailLayout(int detailLayout) {
		this.detailLayout = detailLayout;
	}
	public int getDetailPortionPercentage() {
		return detailPortionPercentage;
	}
	public void setDetailPortionPercentage(int detailPortionPercentage) {
		this.detailPortionPercentage = detailPortionPercentage;
	}
	public boolean isTitleVisible() {
		return titleVisible;
	}
	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}
	public boolean isShowTime() {
		return showTime;
	}
	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}
	public boolean isShowRecordCount() {
		return showRecordCount;
	}
	public void setShowRecordCount(boolean showRecordCount) {
		this.showRecordCount = showRecordCount;
	}
	public List<List<String>> getAdvanceOptions() {
		return advanceOptions;
	}
	public void setAdvanceOptions(List<List<String>> advanceOptions) {
		this.advanceOptions = advanceOptions;
	}
	public List<String> getGlobalExpressions() {
		return globalExpressions;
	}
	public void setGlobalExpressions(List<String> globalExpressions) {
		this.globalExpressions = globalExpressions;
	}
	
	public boolean isAutoRunWithDefaultParaValues() {
		return autoRunWithDefaultParaValues;
	}
	public void setAutoRunWithDefaultParaValues(
			boolean autoRunWithDefaultParaValues) {
		this.autoRunWithDefaultParaValues = autoRunWithDefaultParaValues;
	}
	
	public boolean isShowAllButton() {
		return showAllButton;
	}
	public void setShowAllButton(boolean showAllButton) {
		this.showAllButton = showAllButton;
	}
	
	public boolean isShowAllDetailsCombined() {
		return showAllDetailsCombined;
	}
	public void setShowAllDetailsCombined(boolean showAllDetailsCombined) {
		this.showAllDetailsCombined = showAllDetailsCombined;
	}
	
	public boolean isGroupChangesCascade() {
		return groupChangesCascade;
	}
	public void setGroupChangesCascade(boolean groupChangesCascade) {
		this.groupChangesCascade = groupChangesCascade;
	}
	public int getDrilldownType() {
		return drilldownType;
	}
	public void setDrilldownType(int drilldownType) {
		this.drilldownType = drilldownType;
	}
	public boolean isNotesParaDependent() {
		return notesParaDependent;
	}
	public void setNotesParaDependent(boolean notesParaDependent) {
		this.notesParaDependent = notesParaDependent;
	}
	public List<String> getParasForNotes() {
		return parasForNotes;
	}
	public void setParasForNotes(List<String> parasForNotes) {
		this.parasForNotes = parasForNotes;
	}
	
	/**
	 * Pairs are added in a fixed order that is not sorted by id; decode() does not depend on that
	 * order. For example, a new object's first pair is "11^^true", since userRefresh starts as
	 * true.
	 */
	public String encode() {
		List encodeInfo = new ArrayList();
		encodeInfo.add(USER_REFRESH + "^^" + isUserRefresh());
        encodeInfo.add(SHOW_ALL_PARA_IN_ONE + "^^" + isShowAllParaInOneDialog());
        encodeInfo.add(EMAIL_TYPE+ "^^" + getEmailType());
        encodeInfo.add(REFRESH_TIME+ "^^" + getRefreshTime());
        
        encodeInfo.add(DETAIL_PORTION_PERCENTAGE+ "^^" + getDetailPortionPercentage());
        encodeInfo.add(DETAIL_PORTION_LAYOUT+ "^^" + getDetailLayout());
        
        encodeInfo.add(INTERNAL_DB+ "^^" + getInternalDatabase());
        encodeInfo.add(SQL_GQD_SYNCH+ "^^" + isSqlQueryBuilderInSynch());
        // Height and width are written only when Utils.checkNullEmpty reports the autoboxed int as
        // not empty. When a pair is left out, the decoding object keeps its own height or width.
        if(!Utils.checkNullEmpty(height))
        	encodeInfo.add(HEIGHT+ "^^" + getHeight());//Height
        if(!Utils.checkNullEmpty(width))
        	encodeInfo.add(WIDTH+ "^^" + getWidth());//Width
        
        encodeInfo.add(SHOW_PARA_ON_REPORT+ "^^" + isShowParaOnReport());
        encodeInfo.add(SHOW_TIME+ "^^" + isShowTime());
        encodeInfo.add(SHOW_RECORD_COUNT+ "^^" + isShowRecordCount());
		
        encodeInfo.add(TITLE_VISIBLE+ "^^" + isTitleVisible());
        // The nested list is flattened first and then passed through Utils.getString before being
        // written as the value.
        encodeInfo.add(ADVANCE_OPTIONS+ "^^" + Utils.getString(Utils.encodeList(getAdvanceOptions(),"^~","^:")));
        encodeInfo.add(GLOBAL_EXPRESSIONS+ "^^" + Utils.getCommaSeparatedString(getGlobalExpressions()));
		
        encodeInfo.add(AUTO_RUN_DEFAULT_PARA_VALUES+ "^^" + isAutoRunWithDefaultParaValues());
        
        encodeInfo.add(SHOW_ALL_BUTTON+ "^^" + isShowAllButton());
        encodeInfo.add(SHOW_ALL_DETAILS_COMBINED+ "^^" + isShowAllDetailsCombined());
        
        encodeInfo.add(TITLE_HEIGHT+ "^^" + String.valueOf(getTitleHeight()));
        encodeInfo.add(TITLE_ALIGN+ "^^" + String.valueOf(getTitleAlignment()));
		
        encodeInfo.add(GROUP_CHANGES_CASCADE+ "^^" + isGroupChangesCascade());
        // Written from the field directly rather than through the getter, under id 36.
        encodeInfo.add(DRILLDOWN_TYPE+ "^^" + drilldownType);
        encodeInfo.add(NOTES_PARA_DEPENDENT+ "^^" + isNotesParaDependent());
        encodeInfo.add(PARA_NOTES_LIST+ "^^" + Utils.getString(Utils.getCommaSeparatedString(getParasForNotes())));
		
		// The three string settings go through Utils.getString so that each is written as a string
		// value. A value that decodes as blank is then skipped by decode(), leaving the field's
		// default in place.
		encodeInfo.add(LAYOUT_STYLE+ "^^" + Utils.getString(getLayoutStyle()));
		encodeInfo.add(OUTPUT_FORMAT+ "^^" + Utils.getString(getOutputFormat()));
		encodeInfo.add(OUTOUT_ORIENT+ "^^" + Utils.getString(getOutputOrientation()));
		encodeInfo.add(OUTPUT_SCALE+ "^^" + getOutputScale());
		// Result shape: the key, then "~#", then the pairs joined by "~#".
		return ENCODE_KEY+"~#"+Utils.getTokenSeparatedString(encodeInfo,"~#");
	}
	
	
	/**
	 * Fills this instance in place and returns it. Call it on a fresh object so that settings
	 * absent from the text keep their initializer defaults.
	 */
	public GeneralReportDefinition decode(String data) {
		// When the prefix does not match, the method returns null before any setter runs, so this
		// object is left unchanged.
		if(!Utils.getString(data).startsWith(ENCODE_KEY))
			return null;
		// Only the part after the key is passed on for splitting, using "~#" between pairs and
		// "^^" between id and value.
		data = data.substring(ENCODE_KEY.length());
		List<String[]> tokens = SMDUtils.decodeTokens(data,"~#","^^");
		for (int i = 0; i < tokens.size(); i++) {
			String[] nameValue = tokens.get(i);
			// Integer.parseInt throws NumberFormatException if a pair's id is not a decimal
			// integer, which stops decoding part way through.
			int id = Integer.parseInt(nameValue[0]);
			String valueStr = nameValue[1];
			// A null or whitespace-only value is skipped, so the matching field keeps its current
			// value instead of being reset.
			if(valueStr == null || valueStr.trim().length() == 0)
				continue;
			
			switch (id) {
			case USER_REFRESH:
				setUserRefresh(Utils.getBoolean(valueStr));
				break;
			case SHOW_ALL_PARA_IN_ONE:
				setShowAllParaInOneDialog(Utils.getBoolean(valueStr));
				break;
			case EMAIL_TYPE:
				// A stored email type of 2 is read as 1. For example, "13^^2" sets emailType to 1,
				// so a 2 never survives an encode/decode round trip.
				int emailType = Utils.getInt(valueStr);
				if(emailType == 2)
					emailType = 1;
				setEmailType(emailType);
				break;
			case REFRESH_TIME:
				setRefreshTime(Utils.getInt(valueStr));
				break;
			case INTERNAL_DB:
				setInternalDatabase(Utils.getInt(valueStr));
				break;
			case SQL_GQD_SYNCH:
				setSqlQueryBuilderInSynch(Utils.getBoolean(valueStr));
				break;
			case WIDTH:
				setWidth(Utils.getInt(valueStr));
				break;
			case HEIGHT:
				setHeight(Utils.getInt(valueStr));
				break;
			case DETAIL_PORTION_PERCENTAGE:
				setDetailPortionPercentage(Utils.getInt(valueStr));
				break;
			case DETAIL_PORTION_LAYOUT:
				setDetailLayout(Utils.getInt(valueStr));
				break;
			case SHOW_PARA_ON_REPORT:
				setShowParaOnReport(Utils.getBoolean(valueStr));
				break;
			case SHOW_RECORD_COUNT:
				setShowRecordCount(Utils.getBoolean(valueStr));
				break;
			case SHOW_TIME:
				setShowTime(Utils.getBoolean(valueStr));
				break;
			case TITLE_VISIBLE:
				setTitleVisible(Utils.getBoolean(valueStr));
				break;
			case ADVANCE_OPTIONS:
				setAdvanceOptions(Utils.decodeList(valueStr,"^~","^:"));
				break;
			case GLOBAL_EXPRESSIONS:
				setGlobalExpressions(Utils.getValueAsList(valueStr));
				break;
			case AUTO_RUN_DEFAULT_PARA_VALUES:
				setAutoRunWithDefaultParaValues(Utils.getBoolean(valueStr));
				break;
			case SHOW_ALL_BUTTON:
				setShowAllButton(Utils.getBoolean(valueStr));
				break;
				
			case SHOW_ALL_DETAILS_COMBINED:
				setShowAllDetailsCombined(Utils.getBoolean(valueStr));
				break;
			case TITLE_HEIGHT :
				// Unlike most int fields, the title settings use the two-argument Utils.getInt,
				// with 1 for height and 0 for alignment.
				setTitleHeight(Utils.getInt(valueStr, 1));
				break;
			case TITLE_ALIGN :
				setTitleAlignment(Utils.getInt(valueStr, 0));
				break;
			case GROUP_CHANGES_CASCADE :
				setGroupChangesCascade(Utils.getBoolean(valueStr));
				break;
			// If a string held both this pair and a DRILLDOWN_TYPE pair, whichever comes later in
			// the text would set the final drilldownType.
			case POPUP_DRILLDOWN:
				// legacy boolean flag: true maps to drilldown type 2
				setDrilldownType(Utils.getBoolean(valueStr) ? 2 : 1);
				break;
			case DRILLDOWN_TYPE:
				setDrilldownType(Utils.getInt(valueStr));
				break;
			case NOTES_PARA_DEPENDENT:
				setNotesParaDependent(Utils.getBoolean(valueStr));
				break;
			case PARA_NOTES_LIST:
				setParasForNotes(Utils.getValueAsList(valueStr));
				break;
			
				
				
				
			// The output strings are stored exactly as read; trim() is used only in the blank
			// check above and does not change valueStr.
			case LAYOUT_STYLE:
				 setLayoutStyle(valueStr);
				 break;
			case OUTPUT_FORMAT:
				 setOutputFormat(valueStr);
				 break;
			case OUTOUT_ORIENT:
				 setOutputOrientation(valueStr);
				 break;
			case OUTPUT_SCALE:
				 setOutputScale(Utils.getInt (valueStr));
				 break;
				
			// Ids with no case here are ignored, so strings containing ids this class does not
			// handle still decode.
			default:
				break;
			}
		}
		// Returns this same instance, not a new one.
		return this;
	}
	
	/**
	 * Object.clone copies field values, so the advanceOptions, globalExpressions and parasForNotes
	 * lists are the same objects in both the clone and the original.
	 */
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
}
