/*
 * Reads and writes report definitions kept in an Oracle schema. Most work goes through stored
 * procedures with long positional argument lists, plus a few direct queries on rpt_mstr and
 * mstr_attr. The load methods register every output slot in order, execute, and then unpack packed
 * strings into a ReportDetails or AdminReportDetails: refresh info, colon-separated layout lists,
 * bit flags, and a type-specific definition chosen by the numeric report type. Saving runs the
 * same path in reverse, encoding those fields into upd_rpt's argument slots. Every method borrows
 * a DatabaseConnection from the inherited getConnection and hands it back in a finally block, so
 * no connection outlives a call.
 */
package com.prinonex.server.repository.oracle;

import com.prinonex.common.AdminReportDetails;
import com.prinonex.common.AdminReportItem;
import com.prinonex.common.BreakTotal;
import com.prinonex.common.CompositeLayoutInformation;
import com.prinonex.common.FormatMask;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.MasterKey;
import com.prinonex.common.Parameter;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportItem;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDMappings;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.TemplateReportDefinition;
import com.prinonex.common.Utils;
import com.prinonex.server.repository.base.ReportDAO;
import com.prinonex.server.reporter.TreatmentManager;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Manages report information in a database
 */
public class OracleReportRepository extends OracleRepository implements ReportDAO {
	public OracleReportRepository(String dataSourceId) {
		super(dataSourceId);
	}

	/**
	 * Loads a report for running by calling get_rpt_details with four inputs (report id, user name
	 * and two null placeholders) and 53 output slots, numbered 5 to 57. Values are read back by
	 * absolute slot number, so the registration order below and every getString/getInt index must
	 * stay in step. Slot 57 holds the message, and slot 49 is shared by several report types. A
	 * not-found report ends in an SQLException, raised only after the statement and connection are
	 * closed.
	 */
	@Override
	public ReportDetails getReportDetails(String userName, String reportId) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		// Created up front but filled only when the report exists; otherwise the method throws
		// instead of returning it.
		ReportDetails details = new ReportDetails();
		boolean exists = true;
		
		try {
			// begin get_rpt_details(..); end;
			cs = connection.getOrOpenConnection().prepareCall("begin get_rpt_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;");
			// Each set or register call advances indx, so a slot's number is its position in this
			// sequence. Adding or removing a registration shifts every later read index in the
			// unpacking code below.
			int indx = 1;
			cs.setString(indx++, reportId);
			cs.setString(indx++, userName);
			cs.setNull(indx++, Types.VARCHAR);
			cs.setNull(indx++, Types.VARCHAR);
			cs.registerOutParameter(indx++, Types.VARCHAR); // rpt_name
			cs.registerOutParameter(indx++, Types.VARCHAR); // unique id
			cs.registerOutParameter(indx++, Types.VARCHAR); // sql text
			cs.registerOutParameter(indx++, Types.VARCHAR); // report type
			cs.registerOutParameter(indx++, Types.VARCHAR); // groups
			cs.registerOutParameter(indx++, Types.VARCHAR); // parameters
			cs.registerOutParameter(indx++, Types.VARCHAR); // child reports
			cs.registerOutParameter(indx++, Types.INTEGER); // suppressed duplicate columns / index columns
			cs.registerOutParameter(indx++, Types.VARCHAR); // detail report id
			cs.registerOutParameter(indx++, Types.VARCHAR); // totals
			cs.registerOutParameter(indx++, Types.VARCHAR); // breaks
			cs.registerOutParameter(indx++, Types.VARCHAR); // format masks
			cs.registerOutParameter(indx++, Types.INTEGER); // template id
			cs.registerOutParameter(indx++, Types.VARCHAR); // field mappings
			cs.registerOutParameter(indx++, Types.VARCHAR);
			cs.registerOutParameter(indx++, Types.VARCHAR); // retain days
			cs.registerOutParameter(indx++, Types.VARCHAR); // layout style
			cs.registerOutParameter(indx++, Types.VARCHAR); // report sequence
			cs.registerOutParameter(indx++, Types.VARCHAR); // output format
			cs.registerOutParameter(indx++, Types.VARCHAR); // output orientation
			cs.registerOutParameter(indx++, Types.VARCHAR); // output scale percentage
			cs.registerOutParameter(indx++, Types.VARCHAR); // page flags
			cs.registerOutParameter(indx++, Types.VARCHAR); // data source
			cs.registerOutParameter(indx++, Types.VARCHAR); // report info
			cs.registerOutParameter(indx++, Types.VARCHAR); // report title
			cs.registerOutParameter(indx++, Types.VARCHAR); // template child reports
			cs.registerOutParameter(indx++, Types.VARCHAR); // theme id
			cs.registerOutParameter(indx++, Types.VARCHAR); // master keys
			cs.registerOutParameter(indx++, Types.VARCHAR);
			cs.registerOutParameter(indx++, Types.VARCHAR); // layout data
			cs.registerOutParameter(indx++, Types.INTEGER); // layout parms
			cs.registerOutParameter(indx++, Types.VARCHAR); // hidden flag
			cs.registerOutParameter(indx++, Types.VARCHAR); // help text
			cs.registerOutParameter(indx++, Types.VARCHAR); // pivot data
			// These two loops register slots 39 to 43 as integers and slots 44 to 53 as varchars.
			// Slot 39 carries the int options, slot 44 the general definition, and slots 45 to 51
			// the type-specific definitions and UI data read further down.
			for (int i = 0; i < 5; i++) // ints for boolean options
					{
				cs.registerOutParameter(indx++, Types.INTEGER);
			}
			for (int i = 0; i < 10; i++) // varchars for other options
					{
				cs.registerOutParameter(indx++, Types.VARCHAR);
			}
			// Slots 54 to 57 are owner, access type, alias report id and message, matching the
			// reads near the end of the method.
			cs.registerOutParameter(indx++, Types.VARCHAR); // report owner
			cs.registerOutParameter(indx++, Types.INTEGER); // access type
			cs.registerOutParameter(indx++, Types.VARCHAR); // alias report id
			cs.registerOutParameter(indx++, Types.VARCHAR); // error messages
			
			cs.execute();
			
			// a 499 message means the report was not found
			String message = cs.getString(57);
			// Only the "499:" prefix marks a missing report. Any other non-empty message still
			// counts as found and is copied into details.setMessage at the end.
			if (Utils.checkNullEmpty(message) == false && message.startsWith("499:")) {
				exists = false;
			}
			
			// Every read below runs only for a found report, so the default values in a fresh
			// ReportDetails are what the caller sees for any slot left untouched.
			if (exists) {
				details.setId(reportId);
				details.setName(cs.getString(5));
				details.setUniqueIdentifier(cs.getString(6));
				details.setSqlText(cs.getString(7));
				// The database stores the type as a string; the report type mapping table turns it
				// into the display value, which is then read as an int. nType, read back just
				// below, drives every type-specific branch in the rest of the method.
				details.setType(Utils.getInt(Utils.getDisplayString(SMDMappings.getReportTypes(),
						cs.getString(8))));
				// Groups travel as one ":~"-separated string, the same separator saveAdminReport
				// and checkReportAccess use when joining them.
				details.setGroups(Utils.getValueAsList(cs.getString(9), ":~"));
				details.setParameters(Parameter.decodeParameters(cs.getString(10)));
				details.parseChildReportsString(cs.getString(11));
				int nType = details.getType();
				// Slot 12 means different things per type. For table reports it is the suppressed
				// duplicate column count; the data-object branch further down reads the same slot
				// as an index column count.
				if (SMDUtils.isTableReport(nType)) {
					details.getTableReportDefinition().setSuppressDuplicateColumnCount(cs.getInt(12));
				}
				String detailReportId = cs.getString(13);
				// Only the id of the detail report is set here; its other details are not loaded
				// by this call.
				if (detailReportId != null) {
					ReportDetails detail = new ReportDetails();
					detail.setId(detailReportId);
					details.setDetailReport(detail);
				}
				// Totals and breaks arrive in two slots and are decoded together, mirroring the
				// two-element array encodeTotalsOracle produces when saving.
				details.setTotals(BreakTotal.decodeTotalOracle(cs.getString(14), cs.getString(15)));
				details.setFormatMasks(FormatMask.decodeFormatMasks(cs.getString(16)));
				details.getTemplateDefinition().setTemplateId(cs.getString(17));
				details.getTemplateDefinition().setTemplateFieldMappings(
						TemplateReportDefinition.decodeTemplateFields(cs.getString(18)));
				// The refresh string is one flag character, then the retain days, then optionally
				// "#" and an expire frequency. For example, "U30#X" turns user caching on, with
				// retain days "30" and frequency "X". "G5" gives retain days "5" and no frequency.
				// Null or blank becomes "0". Any first character other than "U" is dropped without
				// turning caching on.
				String refreshInfo = cs.getString(20);
				if (refreshInfo == null || refreshInfo.trim().length() == 0) {
					details.setRetainDaysString("0");
				} else {
					if ("U".equals(refreshInfo.substring(0, 1))) {
						details.setUserCaching(true);
					}
					int pos = refreshInfo.indexOf("#");
					if (pos == -1) {
						details.setRetainDaysString(refreshInfo.substring(1));
					} else {
						details.setRetainDaysString(refreshInfo.substring(1, pos));
						details.setExpireFrequency(refreshInfo.substring(pos + 1));
					}
				}
				details.getGeneralReportDefinition()
						.setLayoutStyle(cs.getString(21) == null ? null : cs.getString(21).trim());
				// The sequence must be numeric text; anything else throws NumberFormatException
				// out of the method, while null gives 0.
				details.setSequence(cs.getString(22) == null ? 0 : Integer.parseInt(cs.getString(22)));
				details.getGeneralReportDefinition().setOutputFormat(cs.getString(23));
				details.getGeneralReportDefinition()
						.setOutputOrientation(cs.getString(24) == null ? null : cs.getString(24).trim());
				// The string is checked first because JDBC getInt returns 0 for SQL NULL, which
				// would otherwise replace the default scale with 0.
				if (cs.getString(25) != null) {
					details.getGeneralReportDefinition().setOutputScale(cs.getInt(25));
				}
				// Page flags are one integer tested at fixed flag positions. Type 4 uses positions
				// 0, 1, 2 and 5 for its composite settings. Table reports use positions 3 and 4,
				// with position 5 going to the chart definition. Other types ignore the flags. A
				// non-numeric value is swallowed, leaving the defaults.
				String pageFlags = cs.getString(26) == null ? null : cs.getString(26).trim();
				if (pageFlags != null) {
					try {
						int nFlags = Integer.parseInt(pageFlags);
						if (nType == 4) {
							details.getCompositeReportDefinition()
									.setShowEmptyReport(Utils.isBitTrue(nFlags, 0));
							details.getCompositeReportDefinition()
									.setShowTOC(Utils.isBitTrue(nFlags, 1));
							details.getCompositeReportDefinition()
							.setPageBreaks(Utils.isBitTrue(nFlags, 2));
							details.getCompositeReportDefinition()
							.setShowScrollPane(Utils.isBitTrue(nFlags, 5));
						} else if (SMDUtils.isTableReport(nType)) {
							details.getTableReportDefinition()
									.setPageHeader(Utils.isBitTrue(nFlags, 3));
							details.getTableReportDefinition()
									.setInfoPageHeader(Utils.isBitTrue(nFlags, 4));
							details.getChartReportDefinition()
							.setShowScrollPane(Utils.isBitTrue(nFlags, 5));
						}
					} catch (NumberFormatException ignored) {
					}
				}
				details.setDatasourceId(cs.getString(27));
				details.setReportInfo(cs.getString(28));
				details.setTitle(cs.getString(29));
				// Template child reports use ">" as their separator, unlike the ":~" used for
				// groups.
				details.setTemplateChildReports(Utils.getValueAsList(cs.getString(30), ">"));
				details.setThemeId((cs.getString(31)));
				details.setMasterKeys(MasterKey.decodeMasterKeysOracle(cs.getString(32)));
				int chartDataType = 0;
				// Layout data is a colon-separated list. For example, "2:3:1:60" on a type 4
				// report gives chartDataType 2, 2 layout rows, 3 layout columns, email type 1 and
				// refresh time 60. Item 0 is parsed as the chart data type for every type; items 2
				// and 3 are used only when present.
				String layoutData = cs.getString(34);
				if (layoutData != null && layoutData.trim().length() != 0) {
					List layoutItems = Utils.getValueAsList(layoutData, ":");
					if (layoutItems.size() > 0) {
						chartDataType = Integer.parseInt((String) layoutItems.get(0)); // first item holds the chart data type
					}
					if (nType == 4) {
						// handle the layout information
						details.getCompositeReportDefinition()
								.setLayoutRowCount(Integer.parseInt((String) layoutItems.get(0)));
						details.getCompositeReportDefinition()
								.setLayoutColumnCount(Integer.parseInt((String) layoutItems.get(1)));
					}
					// handle the email type and refresh time
					if (layoutItems.size() > 2) {
						details.getGeneralReportDefinition()
								.setEmailType(Integer.parseInt((String) layoutItems.get(2)));
					}
					if (layoutItems.size() > 3) {
						details.getGeneralReportDefinition()
								.setRefreshTime(Integer.parseInt((String) layoutItems.get(3)));
					}
				}
				// A NULL layout parameter slot reads as 0, so every flag tested on it below comes
				// out false.
				int layoutParms = cs.getInt(35);
				if (SMDUtils.isChartReport(nType)) {
					// With flag 0 set, the chart data type becomes 3 when the first layout item
					// was 1 and 2 otherwise. With flag 0 clear, the chart definition keeps its
					// default data type.
					if (Utils.isBitTrue(layoutParms, 0)) {
						if (chartDataType == 1) {
							details.getChartReportDefinition().setDataType(3);
						} else {
							details.getChartReportDefinition().setDataType(2);
						}
					}
					details.getChartReportDefinition()
							.setShowValueLabels(Utils.isBitTrue(layoutParms, 1));
					details.getChartReportDefinition()
							.setShowNameLabels(Utils.isBitTrue(layoutParms, 3));
					details.getChartReportDefinition().setShowPercentLabels(
							Utils.isBitTrue(layoutParms, 5));
				}
				// These two general settings are applied for every report type. The int options
				// handled next may replace both.
				details.getGeneralReportDefinition().setShowAllParaInOneDialog(
						Utils.isBitTrue(layoutParms, 2));
				details.getGeneralReportDefinition()
						.setUserRefresh(Utils.isBitTrue(layoutParms, 4));
				// The report is hidden only when slot 36, trimmed, equals "Y" ignoring case; any
				// other text leaves it visible.
				details.setHidden("Y".equalsIgnoreCase((Utils.getString(cs.getString(36)).trim())));
				details.setHelpText(cs.getString(37));
				details.setPivotConfig(PivotConfiguration.decodePivot(cs.getString(38)));
				// int options
				int intOptions = cs.getInt(39);
				// intOptions comes from slot 39, the first integer option slot. A zero keeps the
				// dialog setting taken from the layout parameters, and any nonzero value replaces
				// it with flag 0 of this value. User refresh, by contrast, is always replaced by
				// flag 1, so a zero here turns it off.
				if (intOptions != 0) { // only override the dialog option if any option has been set
					details.getGeneralReportDefinition().setShowAllParaInOneDialog(
							Utils.isBitTrue(intOptions, 0));
				}
				details.getGeneralReportDefinition()
						.setUserRefresh(Utils.isBitTrue(intOptions, 1));
				// The general definition is decoded after the flag-based settings, so any value it
				// sets replaces what was set above.
				details.getGeneralReportDefinition().decode(cs.getString(44));
				// Each type reads its own slot: 45 for table, 46 for chart, 47 for type 4, 48 for
				// type 3, and 49 shared by types 31, 35, the graph types and 39. Empty slots leave
				// the defaults. The helper checks come first, so a type they accept never reaches
				// the numeric branches after them.
				if (SMDUtils.isTableReport(nType)) {
					String tableReport = cs.getString(45);
					if (!Utils.checkNullEmpty(tableReport)) {
						details.getTableReportDefinition().decode(tableReport);
					}
				} else if (SMDUtils.isChartReport(nType)) {
					String chartDefinition = cs.getString(46);
					if (!Utils.checkNullEmpty(chartDefinition)) {
						details.getChartReportDefinition().decode(chartDefinition);
					}
				} else if (4 == nType) {
					String compositeDefinition = cs.getString(47);
					if (!Utils.checkNullEmpty(compositeDefinition)) {
						details.getCompositeReportDefinition().decode(compositeDefinition);
					}
				} else if (3 == nType) {
					String dataObjectDefinition = cs.getString(48);
					if (!Utils.checkNullEmpty(dataObjectDefinition)) {
						details.getDataObjectReportDefinition().decode(dataObjectDefinition);
					}
					// The slot 12 count is used only when the decoded data-object definition
					// reports zero index columns, so a decoded nonzero value wins.
					int iIndexCount = cs.getInt(12);
					if (iIndexCount > 0 && details.getDataObjectReportDefinition().getIndexColumns() == 0) {
						details.getDataObjectReportDefinition().setIndexColumns(iIndexCount);
					}
				} else if (31 == nType) {
					String linkDefinition = cs.getString(49);
					if (!Utils.checkNullEmpty(linkDefinition)) {
						details.getExternalLinkDefinition().decode(linkDefinition);
					}
				} else if (35 == nType) {
					String mapDefinition = cs.getString(49);
					if (!Utils.checkNullEmpty(mapDefinition)) {
						details.getMapDefinition().decode(mapDefinition);
					}
				} else if (SMDUtils.isGraphReport(nType)) {
					String graphDefinition = cs.getString(49);
					if (!Utils.checkNullEmpty(graphDefinition)) {
						details.getGraphDefinition().decode(graphDefinition);
					}
				} else if (39 == nType) {
					String wbDefinition = cs.getString(49);
					if (!Utils.checkNullEmpty(wbDefinition)) {
						details.getWritebackDatasetDefinition().decode(wbDefinition);
					}
				}
				
				// Slot 50 carries the encoded graphical explorer configuration.
				String uiInfo = cs.getString(50);
				if (Utils.checkNullEmpty(uiInfo) == false) { // only set if it
																// has data, so
																// that we don't
																// overwrite the
																// default value
					details.setGraphicalExplorerConfig(
							Utils.decode(uiInfo, GraphicalExplorerConfig.class));
				}
				// For type 4, slot 51 holds the composite layout as compressed Base64. It is
				// decompressed before being decoded into CompositeLayoutInformation, which
				// reverses the encoding saveAdminReport applies to slot 56.
				if (4 == nType) {
					details.getCompositeReportDefinition().setLayoutInformation(Utils
							.decode(ServerManager.decodeCompressedBase64(cs.getString(51)), CompositeLayoutInformation.class));
				}
				// Slots 52, 54, 55 and 56 give the internal id, owner, access type and alias
				// report id.
				details.setInternalId(cs.getString(52));
				details.setOwner(cs.getString(54));
				details.setAccessType(cs.getInt(55));
				details.setAliasReportId(cs.getString(56));
				// get any error messages
				details.setMessage(message);
			}
		}
		finally {
			// Resources are closed before the not-found check below, so throwing for a missing
			// report does not leave the statement or connection open.
			ServletResponseUtils.closeResources(null, cs, connection);
		}
		if (exists == false) {
			// The resource bundle text is used as a MessageFormat pattern with the report id as
			// argument {0}.
			throw new SQLException(MessageFormat.format(SMDResourceBundle.getInstance()
					.getServerString("ReportNotFound.msg"), reportId));
		}
		return details;
	}

	/**
	 * Loads the editable form of a report through get_adm_rpt. It passes four inputs (report id,
	 * an empty string, language "en" and user name) and registers 60 output slots, numbered 5 to
	 * 64, with slot 64 holding the message. Unpacking follows getReportDetails but with different
	 * slot numbers, plus version, checkout, comment and query designer fields. A missing report
	 * returns null here instead of throwing.
	 */
	@Override
	public AdminReportDetails getAdminReportDetails(String userName, String reportId) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		// Stays null unless the procedure reports the report as found, which makes null the
		// caller's not-found signal.
		AdminReportDetails details = null;
		
		try {
			// begin get_adm_rpt(..); end;
			cs = connection.getOrOpenConnection().prepareCall("begin get_adm_rpt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;");
			int indx = 1;
			cs.setString(indx++, reportId); // report id
			cs.setString(indx++, "");
			cs.setString(indx++, "en"); // lang id
			cs.setString(indx++, userName); // login name of user
			cs.registerOutParameter(indx++, Types.VARCHAR); // report name
			cs.registerOutParameter(indx++, Types.VARCHAR); // unique id
			cs.registerOutParameter(indx++, Types.INTEGER); // parent report id
			cs.registerOutParameter(indx++, Types.INTEGER); // production version
			cs.registerOutParameter(indx++, Types.VARCHAR); // report type
			cs.registerOutParameter(indx++, Types.INTEGER); // suppressed duplicate columns / index columns
			cs.registerOutParameter(indx++, Types.INTEGER); // alias report id
			cs.registerOutParameter(indx++, Types.VARCHAR); // child type
			cs.registerOutParameter(indx++, Types.VARCHAR); // groups
			cs.registerOutParameter(indx++, Types.VARCHAR); // sql
			cs.registerOutParameter(indx++, Types.VARCHAR); // parameters
			cs.registerOutParameter(indx++, Types.VARCHAR); // totals
			cs.registerOutParameter(indx++, Types.VARCHAR); // breaks
			cs.registerOutParameter(indx++, Types.VARCHAR); // format masks
			cs.registerOutParameter(indx++, Types.INTEGER); // template id
			cs.registerOutParameter(indx++, Types.VARCHAR); // field mappings
			cs.registerOutParameter(indx++, Types.VARCHAR); // retain days
			cs.registerOutParameter(indx++, Types.VARCHAR); // layout style
			cs.registerOutParameter(indx++, Types.INTEGER); // report sequence
			cs.registerOutParameter(indx++, Types.VARCHAR); // output format
			cs.registerOutParameter(indx++, Types.VARCHAR); // output orientation
			cs.registerOutParameter(indx++, Types.INTEGER); // output scale
			cs.registerOutParameter(indx++, Types.VARCHAR); // page flags
			cs.registerOutParameter(indx++, Types.VARCHAR); // data source
			cs.registerOutParameter(indx++, Types.VARCHAR); // report info
			cs.registerOutParameter(indx++, Types.VARCHAR); // report title
			cs.registerOutParameter(indx++, Types.VARCHAR); // theme id
			cs.registerOutParameter(indx++, Types.VARCHAR); // master keys
			cs.registerOutParameter(indx++, Types.VARCHAR); // layout data
			cs.registerOutParameter(indx++, Types.INTEGER); // layout parms
			cs.registerOutParameter(indx++, Types.VARCHAR); // hidden flag
			cs.registerOutParameter(indx++, Types.VARCHAR); // developer comments
			cs.registerOutParameter(indx++, Types.VARCHAR); // help text
			cs.registerOutParameter(indx++, Types.VARCHAR); // last updated by
			cs.registerOutParameter(indx++, Types.DATE); // last updated
			cs.registerOutParameter(indx++, Types.VARCHAR); // checkout status
			cs.registerOutParameter(indx++, Types.DATE); // checkout date
			cs.registerOutParameter(indx++, Types.VARCHAR); // checked out by
			cs.registerOutParameter(indx++, Types.VARCHAR); // checkout authorization status
			cs.registerOutParameter(indx++, Types.VARCHAR); // pivot data
			cs.registerOutParameter(indx++, Types.VARCHAR); // data source access status
			// Slots 46 to 50 are integers and 51 to 60 varchars. Slots 61 to 64 are owner, access
			// type, query designer SQL and message.
			for (int i = 0; i < 5; i++) { // ints for boolean options
				cs.registerOutParameter(indx++, Types.INTEGER);
			}
			for (int i = 0; i < 10; i++) { // varchars for other options
				cs.registerOutParameter(indx++, Types.VARCHAR);
			}
			cs.registerOutParameter(indx++, Types.VARCHAR); // owner
			cs.registerOutParameter(indx++, Types.INTEGER); // access type
			cs.registerOutParameter(indx++, Types.VARCHAR); // query designer sql
			cs.registerOutParameter(indx++, Types.VARCHAR); // error messages
			
			cs.execute();
			String message = cs.getString(64);
			boolean exists = true;
			
			// The same "499:" prefix rule as in getReportDetails; any other message is kept and
			// returned on the details.
			if (Utils.checkNullEmpty(message) == false && message.startsWith("499:")) {
				exists = false;
			}
			
			if (exists) {
				details = new AdminReportDetails();
				details.setId(reportId);
				details.setName(cs.getString(5));
				details.setUniqueIdentifier(cs.getString(6));
				details.setParentRptId(cs.getString(7));
				details.setProdVersion(cs.getInt(8));
				// The working version starts equal to the production version read from slot 8.
				details.setVersion(details.getProdVersion());
				// Integer.parseInt here throws NumberFormatException if the mapped type value is
				// not numeric.
				details.setType(Integer.parseInt(Utils.getDisplayString(SMDMappings
						.getReportTypes(), cs.getString(9))));
				int nType = details.getType();
				if (SMDUtils.isTableReport(nType)) {
					details.getTableReportDefinition().setSuppressDuplicateColumnCount(cs.getInt(10));
				}
				details.setAliasReportId(cs.getString(11));
				details.setChildType(cs.getString(12));
				details.setGroups(Utils.getValueAsList(cs.getString(13),
						":~"));
				details.setSqlText(cs.getString(14));
				details.setParameters(Parameter.decodeParameters(cs.getString(15)));
				details.setTotals(BreakTotal.decodeTotalOracle(cs.getString(16), cs.getString(17)));
				details.setFormatMasks(FormatMask.decodeFormatMasks(cs.getString(18)));
				details.getTemplateDefinition().setTemplateId(cs.getString(19));
				details.getTemplateDefinition().setTemplateFieldMappings(TemplateReportDefinition.decodeTemplateFields(cs.getString(20)));
				// Slot 21 uses the same refresh format as in getReportDetails: a flag character,
				// the retain days, and optionally "#" plus an expire frequency.
				String refreshInfo = cs.getString(21);
				if (refreshInfo == null || refreshInfo.trim().length() == 0) {
					details.setRetainDaysString("0");
				} else {
					if ("U".equals(refreshInfo.substring(0, 1))) {
						details.setUserCaching(true);
					}
					int pos = refreshInfo.indexOf("#");
					if (pos == -1) {
						details.setRetainDaysString(refreshInfo.substring(1));
					} else {
						details.setRetainDaysString(refreshInfo.substring(1, pos));
						details.setExpireFrequency(refreshInfo.substring(pos + 1));
					}
				}
				details.getGeneralReportDefinition().setLayoutStyle(cs.getString(22) == null ? null : cs.getString(22).trim());
				details.setSequence(cs.getString(23) == null ? 0 : Integer.parseInt(cs.getString(23)));
				details.getGeneralReportDefinition().setOutputFormat(cs.getString(24));
				details.getGeneralReportDefinition().setOutputOrientation(cs.getString(25) == null ? null : cs.getString(25).trim());
				// The string is checked first because getInt would turn a NULL scale into 0.
				if (cs.getString(26) != null) {
				    details.getGeneralReportDefinition().setOutputScale(cs.getInt(26));
				}
				String pageFlags = cs.getString(27) == null ? null : cs.getString(27).trim();
				if (pageFlags != null) {
					try {
						int nFlags = Integer.parseInt(pageFlags);
						if (nType == 4) {
							details.getCompositeReportDefinition().setShowEmptyReport(Utils.isBitTrue(nFlags, 0));
							details.getCompositeReportDefinition().setShowTOC(Utils.isBitTrue(nFlags, 1));
							details.getCompositeReportDefinition().setPageBreaks(Utils.isBitTrue(nFlags, 2));
							details.getCompositeReportDefinition().setShowScrollPane(Utils.isBitTrue(nFlags, 5));
						} else if (SMDUtils.isTableReport(nType)) {
							details.getTableReportDefinition().setPageHeader(Utils.isBitTrue(nFlags, 3));
							details.getTableReportDefinition().setInfoPageHeader(Utils.isBitTrue(nFlags, 4));
							details.getChartReportDefinition().setShowScrollPane(Utils.isBitTrue(nFlags, 5));
						}
					} catch (NumberFormatException ignored) {
					}
				}
				details.setDatasourceId(cs.getString(28));
				details.setReportInfo(cs.getString(29));
				details.setTitle(cs.getString(30));
				details.setThemeId((cs.getString(31)));
				details.setMasterKeys(MasterKey.decodeMasterKeysOracle(cs.getString(32)));
				int chartDataType = 0;
				// Slot 33 holds the colon-separated layout list, parsed exactly as in
				// getReportDetails.
				String layoutData = cs.getString(33);
				if (layoutData != null && layoutData.trim().length() != 0) {
					List layoutItems = Utils.getValueAsList(layoutData, ":");
					if (layoutItems.size() > 0) {
						chartDataType = Integer.parseInt((String) layoutItems.get(0)); // first item holds the chart data type
					}
					if (nType == 4) {
						// handle the layout information
						details.getCompositeReportDefinition().setLayoutRowCount(Integer.parseInt((String) layoutItems.get(0)));
						details.getCompositeReportDefinition().setLayoutColumnCount(Integer.parseInt((String) layoutItems.get(1)));
					}
					// handle the email type and refresh time
					if (layoutItems.size() > 2) {
						details.getGeneralReportDefinition().setEmailType(Integer.parseInt((String) layoutItems.get(2)));
					}
					if (layoutItems.size() > 3) {
						details.getGeneralReportDefinition().setRefreshTime(Integer.parseInt((String) layoutItems.get(3)));
					}
				}
				int layoutParms = cs.getInt(34);
				if (SMDUtils.isChartReport(nType)) {
					if (Utils.isBitTrue(layoutParms, 0)) {
						if (chartDataType == 1) {
							details.getChartReportDefinition().setDataType(3);
						} else {
							details.getChartReportDefinition().setDataType(2);
						}
					}
					details.getChartReportDefinition().setShowValueLabels(Utils.isBitTrue(layoutParms, 1));
					details.getChartReportDefinition().setShowNameLabels(Utils.isBitTrue(layoutParms, 3));
					details.getChartReportDefinition().setShowPercentLabels(Utils.isBitTrue(layoutParms, 5));
				}
				details.getGeneralReportDefinition().setShowAllParaInOneDialog(	Utils.isBitTrue(layoutParms, 2));
				details.getGeneralReportDefinition().setUserRefresh(Utils.isBitTrue(layoutParms, 4));
				details.setHidden("Y".equalsIgnoreCase((Utils.getString(cs.getString(35)).trim())));
				details.setDeveloperComment(cs.getString(36));
				details.setHelpText(cs.getString(37));
				details.setLastUpdatedBy(cs.getString(38));
				// The two DATE slots are read with getTimestamp, so each value comes back as a
				// Timestamp object.
				details.setLastUpdated(cs.getTimestamp(39));
				details.setCheckoutStatus(cs.getString(40));
				details.setCheckoutDate(cs.getTimestamp(41));
				details.setCheckoutBy(cs.getString(42));
				details.setCheckoutAuthStatus(cs.getInt(43));
				details.setPivotConfig(PivotConfiguration.decodePivot(cs.getString(44)));
				// Slot 45 must hold numeric text; null or non-numeric text throws
				// NumberFormatException.
				details.setDatasourceAccessStatus(Integer.parseInt(cs.getString(45)));
				
				// Slot 46 follows the same int option rule as getReportDetails: the dialog flag is
				// replaced only when the value is nonzero, while user refresh is always replaced.
				int intOptions = cs.getInt(46);
				if (intOptions != 0) {
					details.getGeneralReportDefinition().setShowAllParaInOneDialog(	Utils.isBitTrue(intOptions, 0));
				}
				details.getGeneralReportDefinition().setUserRefresh(Utils.isBitTrue(intOptions, 1));
				
				details.getGeneralReportDefinition().decode(cs.getString(51));
				
				// The type-specific slots here are 52 for table, 53 for chart, 54 for type 4, 55
				// for type 3, and 56 shared by the remaining types.
				if (SMDUtils.isTableReport(nType)) {
					String tableReport = cs.getString(52);
					if (!Utils.checkNullEmpty(tableReport)) {
						details.getTableReportDefinition().decode(tableReport);
					}
				} else if (SMDUtils.isChartReport(nType)) {
					String chartDefinition = cs.getString(53);
					if (!Utils.checkNullEmpty(chartDefinition)) {
						details.getChartReportDefinition().decode(chartDefinition);
					}
				} else if (4 == nType) {
					String compositeDefinition = cs.getString(54);
					if (!Utils.checkNullEmpty(compositeDefinition)) {
						details.getCompositeReportDefinition().decode(compositeDefinition);
					}
				} else if (3 == nType) {
					String dataObjectDefinition = cs.getString(55);
					if (!Utils.checkNullEmpty(dataObjectDefinition)) {
						details.getDataObjectReportDefinition().decode(dataObjectDefinition);
					}
					int iIndexCount = cs.getInt(10);
					if (iIndexCount > 0 && details.getDataObjectReportDefinition().getIndexColumns() == 0) {
						details.getDataObjectReportDefinition().setIndexColumns(iIndexCount);
					}
				} else if (31 == nType) {
					String linkDefinition = cs.getString(56);
					if (!Utils.checkNullEmpty(linkDefinition)) {
						details.getExternalLinkDefinition().decode(linkDefinition);
					}
				} else if (35 == nType) {
					String mapDefinition = cs.getString(56);
					if (!Utils.checkNullEmpty(mapDefinition)) {
						details.getMapDefinition().decode(mapDefinition);
					}
				} else if (SMDUtils.isGraphReport(nType)) {
					String graphDefinition = cs.getString(56);
					if (!Utils.checkNullEmpty(graphDefinition)) {
						details.getGraphDefinition().decode(graphDefinition);
					}
				} else if (39 == nType) {
					String wbDefinition = cs.getString(56);
					if (!Utils.checkNullEmpty(wbDefinition)) {
						details.getWritebackDatasetDefinition().decode(wbDefinition);
					}
				}
								
				String uiInfo = cs.getString(57);
				if (Utils.checkNullEmpty(uiInfo) == false) { // only set if it has data, so that we don't overwrite
															// the default value
					details.setGraphicalExplorerConfig(Utils.decode(uiInfo, GraphicalExplorerConfig.class));
				}
				if (4 == nType) {
					details.getCompositeReportDefinition().setLayoutInformation(Utils
							.decode(ServerManager.decodeCompressedBase64(cs.getString(58)), CompositeLayoutInformation.class));
					// Composite children are loaded through getCompositeChildren, which borrows
					// its own connection and runs a query on rpt_mstr. The list is set to null
					// when the composite has no children.
					details.getCompositeReportDefinition().setCompositeChildren(getCompositeChildren(details.getId()));
				}
				details.setInternalId(cs.getString(59));
				details.setOwner(cs.getString(61));
				details.setAccessType(cs.getInt(62));

				// get the query designer sql
				String _queryDesignerSQL = cs.getString(63);
				// Values saved longer than 20000 characters arrive as "#BASE64#" plus compressed
				// Base64. The eight-character prefix is stripped before decompressing; shorter
				// values pass through unchanged.
				if (_queryDesignerSQL != null && _queryDesignerSQL.startsWith("#BASE64#")) {
					_queryDesignerSQL = ServerManager.decodeCompressedBase64(_queryDesignerSQL.substring(8));
				}
				details.setQueryDesignerSQL(_queryDesignerSQL);

				// get any error messages
				details.setMessage(cs.getString(64));
			}
		}
		finally {
			ServletResponseUtils.closeResources(null, cs, connection);
		}
		return details;
	}

	/**
	 * Inserts or updates a report through upd_rpt and returns a two-element array: the message
	 * from slot 62 and the report id. New reports take their id from rpt_id_seq before the call,
	 * so the returned id is the one callers must use afterwards.
	 */
	@Override
	public String[] saveAdminReport(String userName, AdminReportDetails details) throws SQLException {
		// For an existing report, getVersionId(id, "1") is compared with the requested parent id.
		// A match sets the sequence to -1, which is passed unchanged as p_rpt_seq.
		if (details.isNewReport() == false) {
			// we have to determine if we're moving the report to a different
			// parent
			String _curparent = getEnvironmentManager().getVersionId(details.getId(), "1");
			if (Utils.checkEquals(details.getParentRptId(), _curparent)) {
				// no change in the parent: keep the current sequence
				details.setSequence(-1);
			}
		}
		
		if (details.isNewReport()) {
			// insert a new row
			details.setId(getNextReportId());
			// A uid is generated when it is blank or equal to the placeholder "USER-" plus the
			// upper-cased user name plus "-". For user "ann" that placeholder is "USER-ANN-". The
			// new uid is built from the configured database's UID prefix, the user, the new id and
			// the access type.
			if (Utils.checkNullEmpty(details.getUniqueIdentifier())
					|| Utils.checkEqualsIgnoreNull(details.getUniqueIdentifier(), "USER-"
							+ userName.toUpperCase() + "-")) {
				details.setUniqueIdentifier(SMDUtils.createDefaultUID(SMDConfiguration.getInstance().getDatabase(sourceId).getUIDPrefix(),
						userName, details.getId(), details.getAccessType()));
			}
		}
		
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		Connection dbConnection = null;
		
		try {
			dbConnection = connection.getOrOpenConnection();
			cs = dbConnection.prepareCall("begin upd_rpt(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?); end;");
			int indx = 1;
			cs.setInt(indx++, Integer.parseInt(details.getId())); // p_rpt_id
			cs.setInt(indx++, details.getProdVersion()); // p_prod_version
			cs.setNull(indx++, Types.VARCHAR); // p_work_version
			cs.setString(indx++, details.getName()); // p_rpt_name
			String uid = details.getUniqueIdentifier();
			// For access type 1, the uid is passed through ensurePowerUserUIDPrefix with the
			// owner, or the saving user when there is no owner.
			if (details.getAccessType() == 1) {
				String compareUserName = details.getOwner() == null ? userName : details.getOwner();
				uid = SMDUtils.ensurePowerUserUIDPrefix(compareUserName, uid);
			}
			cs.setString(indx++, uid); // p_unique_id
			cs.setString(indx++, details.getParentRptId()); // p_parent_rpt_id
			cs.setString(indx++, Utils.getTokenSeparatedString(details.getGroups(),	":~")); // p_groups
			// The numeric type is mapped back to its database string, the reverse of the lookup
			// the loaders perform.
			cs.setString(indx++, Utils.getDatabaseString(SMDMappings.getReportTypes(),
					String.valueOf(details.getType()))); // p_type
			cs.setString(indx++, details.getChildType()); // p_child_type
			cs.setString(indx++, details.getAliasReportId()); // p_alias_rpt_id
			cs.setNull(indx++, Types.INTEGER);
			// This is the reverse of the loaders' refresh parsing. Retain days 30 with frequency
			// "X" and user caching on is stored as "U30#X", or "G30#X" with caching off. Retain
			// days 0 with no frequency stores NULL, which the loaders read back as "0".
			if (details.getRetainDays() == 0 && (details.getExpireFrequency() == null || details.getExpireFrequency().length() == 0)) {
				cs.setString(indx++, null); // p_rpt_retain
			} else {
				String refreshData = details.getRetainDaysString();
				if (details.getExpireFrequency() != null && details.getExpireFrequency().length() != 0) {
					refreshData += "#" + details.getExpireFrequency();
				}
				if (details.isUserCaching()) {
					cs.setString(indx++, "U" + refreshData); // save the refresh value with a U prefix
				} else {
					cs.setString(indx++, "G" + refreshData); // save the refresh value with a G prefix
				}
			}
			cs.setString(indx++, details.getSqlText()); // p_sql
			// Element 0 of the array carries totals and element 1 carries breaks; a null array
			// sends NULL for both slots.
			String[] sTotals = BreakTotal.encodeTotalsOracle(details.getTotals());
			if (sTotals != null) {
				cs.setString(indx++, sTotals[0]); // p_totals
				cs.setString(indx++, sTotals[1]); // p_breaks
			} else {
				cs.setString(indx++, null); // p_totals
				cs.setString(indx++, null); // p_breaks
			}
			cs.setString(indx++, Parameter.encodeParameters(details.getParameters())); // p_params
			cs.setString(indx++, FormatMask.encodeFormatMasks(details.getFormatMasks())); // p_masks
			// template id has to handle special case here: -1 for template, null if blank
			if ("template".equals(details.getChildType())) {
				cs.setInt(indx++, -1); // p_template
			} else if (details.getTemplateDefinition().getTemplateId() == null
					|| details.getTemplateDefinition().getTemplateId().length() == 0) {
				cs.setNull(indx++, Types.INTEGER);
			} else {
				cs.setString(indx++, details.getTemplateDefinition().getTemplateId()); // p_template
			}
			cs.setString(indx++, TemplateReportDefinition.encodeTemplateFields(details
					.getTemplateDefinition().getTemplateFieldMappings())); // p_field_mappings
			// "N" or "U" tells the procedure whether to insert or update, and "Y" or "N" whether
			// to create a new version.
			cs.setString(indx++, details.isNewReport() ? "N" : "U"); // p_rpt_flag
			cs.setString(indx++, details.isNewVersion() ? "Y" : "N"); // p_new_version
			cs.setString(indx++, details.getGeneralReportDefinition().getLayoutStyle()); // p_layout_style
			// This is -1 when an existing report keeps its parent; otherwise it is whatever
			// sequence the caller set.
			cs.setInt(indx++, details.getSequence()); // p_rpt_seq
			cs.setString(indx++, details.getGeneralReportDefinition().getOutputFormat()); // p_outp_format
			cs.setString(indx++, details.getGeneralReportDefinition().getOutputOrientation()); // p_outp_orientation
			// The scale is always sent as an int, even when it was never set.
			cs.setInt(indx++, details.getGeneralReportDefinition().getOutputScale()); // p_outp_scale
			cs.setNull(indx++, Types.VARCHAR); // p_pag_flags
			cs.setString(indx++, details.getDatasourceId()); // data source id
			cs.setString(indx++, details.getReportInfo()); // report info
			cs.setString(indx++, details.getTitle());
			// A null theme id is sent as an INTEGER-typed NULL rather than a string.
			if (details.getThemeId() != null) { // handle the special case of no theme id
				cs.setString(indx++, details.getThemeId());
			} else {
				cs.setNull(indx++, Types.INTEGER);
			}
			cs.setString(indx++, MasterKey.encodeMasterKeysOracle(details.getMasterKeys()));
			cs.setNull(indx++, Types.VARCHAR); // p_table_layoutdata
			// Only data-object reports send the resolve-as-inline-view setting: 1 when it is on,
			// NULL otherwise. All other types send NULL.
			if (Utils.getDatabaseString(SMDMappings.getReportTypes(), String.valueOf(details.getType())).equals(
					"data-object")) {
				if (details.getDataObjectReportDefinition().isResolveAsInlineView()) {
					cs.setInt(indx++, details.getDataObjectReportDefinition().isResolveAsInlineView() ? 1 : 0); // p_refresh_adm_rpt
				} else {
					cs.setNull(indx++, Types.INTEGER); // p_refresh_adm_rpt
				}
			} else {
				cs.setNull(indx++, Types.INTEGER); // p_refresh_adm_rpt
			}
			cs.setString(indx++, details.isHidden() ? "Y" : "N"); // p_hidden
			cs.setString(indx++, details.getDeveloperComment()); // p_devel_comments
			cs.setString(indx++, details.getHelpText()); // p_help_text
			cs.setNull(indx++, Types.VARCHAR); // p_co_when
			cs.setNull(indx++, Types.VARCHAR); // p_co_by
			cs.setNull(indx++, Types.VARCHAR); // p_co_secs
			cs.setNull(indx++, Types.VARCHAR); // p_co_accs
			cs.setString(indx++, userName); // p_save_user
			cs.setString(indx++, PivotConfiguration.encodePivot(details.getPivotConfig())); // p_pivot_data
			// Slots 44 to 48, the five integer option slots, are always sent as NULL on save.
			for (int i = 0; i < 5; i++) {
				cs.setNull(indx++, Types.INTEGER); // int values (5) for boolean options
			}

			// Slot 49 carries the encoded general definition, which the loaders decode first among
			// the definition slots.
			cs.setString(indx++, details.getGeneralReportDefinition().encode()); // Report Definition
			// Binds slots 50 to 58 to NULL so every slot has a value. The absolute-index calls
			// below then overwrite only the ones this report needs, and slot 58 always stays NULL.
			for (int i = 0; i < 9; i++) {
				cs.setNull(indx++, Types.VARCHAR); // default nulls; the type-specific values are set below
			}
			int nType = details.getType();
			// These slot numbers must match the NULL block above, and the branch order matches the
			// loaders, so a type accepted by a helper check never reaches the numeric branches.
			if (SMDUtils.isTableReport(nType)) {
				cs.setString(50, details.getTableReportDefinition().encode());
			} else if (SMDUtils.isChartReport(nType)) {
				cs.setString(51, details.getChartReportDefinition().encode());
			} else if (4 == nType) {
				cs.setString(52, details.getCompositeReportDefinition().encodeOracle());
			} else if (3 == nType) {
				cs.setString(53, details.getDataObjectReportDefinition().encode());
			} else if (31 == nType) {
				cs.setString(54, details.getExternalLinkDefinition().encode());
			} else if (35 == nType) {
				cs.setString(54, details.getMapDefinition().encode());
			} else if (SMDUtils.isGraphReport(nType)) {
				cs.setString(54, details.getGraphDefinition().encode());
			} else if (39 == nType) {
				cs.setString(54, details.getWritebackDatasetDefinition().encode());
			}
			// Slot 55 stays NULL when there is no configuration; the loaders then keep the default
			// configuration.
			if (details.getGraphicalExplorerConfig() != null) {
				cs.setString(55, Utils.encode(details.getGraphicalExplorerConfig())); // UI information
			}
			// The composite layout is encoded and then compressed to Base64 in slot 56, the form
			// the loaders decompress before decoding.
			if (4 == nType) {
				cs.setString(56, ServerManager.encodeCompressedBase64(Utils.encode(details.getCompositeReportDefinition().getLayoutInformation()))); // composite
			}
			cs.setString(57, details.getInternalId());
			// owner, falling back to the saving user
			cs.setString(59, details.getOwner() != null ? details.getOwner() : userName);
			cs.setInt(60, details.getAccessType()); // access type
			// process the query designer sql
			String _queryDesignerSQL = details.getQueryDesignerSQL();
			// SQL longer than 20000 characters is stored as "#BASE64#" plus compressed Base64; for
			// example, a 25000-character query is stored in that form. The loader strips those
			// eight characters and decompresses. Shorter SQL is stored as is.
			if (_queryDesignerSQL != null && _queryDesignerSQL.length() > 20000) {
				String theBase64Value = ServerManager.encodeCompressedBase64(details.getQueryDesignerSQL());
				// The capacity is sized for the encoded text plus the eight-character prefix.
				StringBuilder sb = new StringBuilder(theBase64Value.length() + 8);
				sb.append("#BASE64#").append(theBase64Value);
				_queryDesignerSQL = sb.toString();
			}
			cs.setString(61, _queryDesignerSQL);
			// error information
			cs.registerOutParameter(62, Types.VARCHAR); // error messages
			cs.execute();
			// The message can be null. The id is returned either way, so callers learn the
			// sequence-assigned id for new reports.
			String error = cs.getString(62);
			return new String[] { error, details.getId() };
		}
		finally {
			// Both the raw connection and its wrapper are passed so closeResources can release
			// each of them.
			ServletResponseUtils.closeResources(null, cs, dbConnection, connection);
		}
	}

	/**
	 * Returns the direct children whose child_type is 'composite', ordered by comp_seq and then
	 * rpt_id. It returns null rather than an empty list when there are none. reportId must be
	 * numeric, because Integer.valueOf throws NumberFormatException otherwise.
	 */
	private List<ReportItem> getCompositeChildren(String reportId) throws SQLException {
		DatabaseConnection connection = getConnection();
		try {
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			Connection dbConnection = connection.getOrOpenConnection();
			String sql = "select rpt_id, unique_id, rpt_name,attribi,type from rpt_mstr where parent_rpt_id = ? and child_type = 'composite' order by comp_seq, rpt_id";
			return (List<ReportItem>) runner.query(dbConnection, sql, Integer.valueOf(reportId), new ResultSetHandler() {
				public Object handle(ResultSet rs) throws SQLException {
					List<ReportItem> details = new ArrayList<ReportItem>();
					while ((rs != null) && rs.next()) {
						ReportItem detail = new ReportItem();
						// setting the values now
						detail.setId(rs.getString(1));
						detail.setUID(rs.getString(2));
						detail.setName(rs.getString(3));
						// The attribi column is the internal id, the same column refreshReports
						// fills for reports that lack one.
						detail.setInternalId(rs.getString(4));
						detail.setType(Utils.getInt(
								Utils.getDisplayString(SMDMappings.getReportTypes(), rs.getString(5)), 0));
						details.add(detail);
					}
					return Utils.checkNullEmpty(details) ? null : details;
				}
			});
		}
		finally {
			releaseConnection(connection);
		}
	}

	/**
	 * Each call draws a new value from rpt_id_seq. Oracle does not give a drawn value back, so a
	 * failed save still leaves a gap in the ids. Returns null if the query yields no row.
	 */
	private String getNextReportId() throws SQLException {
		DatabaseConnection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.getOrOpenConnection().prepareStatement("select rpt_id_seq.nextval from dual");
			rs = ps.executeQuery();
			String rptId = null;
			while (rs.next()) {
				rptId = rs.getString(1);
			}
			return rptId;
		}
		finally {
			ServletResponseUtils.closeResources(rs, ps, connection);
		}
	}

	/**
	 * Builds the run-time report list from get_login_rpt. It takes the group name, the ":~"-joined
	 * groups and the access type, and reads the returned cursor row by row. The treatment map is
	 * fetched before a connection is borrowed and is keyed by report id.
	 */
	@Override
	public List<ReportItem> listReportItems(String userName, String groupName, List<String> groups, int accessType) throws SQLException {
		LogManager.logTest("Get All report data start");
		Map reportInfoMap = TreatmentManager.getInstance().groupByReport(sourceId, userName);
		DatabaseConnection connection = getConnection();
		Connection dbConnection = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			dbConnection = connection.getOrOpenConnection();
			cs = dbConnection.prepareCall("{? = call get_login_rpt(?,?,?)}"); 
			cs.registerOutParameter(1, -10); // Oracle cursor
			cs.setString(2, groupName);
			cs.setString(3, Utils.getTokenSeparatedString(groups, ":~"));
			cs.setInt(4, accessType);
			cs.execute();
			String[][] reportTypes = SMDMappings.getReportTypes();
			rs = (ResultSet) cs.getObject(1);
			List<ReportItem> reports = new ArrayList<ReportItem>();
			while (rs.next()) {
				ReportItem item = new ReportItem();
				item.setId(rs.getString(1));
				item.setName(rs.getString(2));
				item.setParentId(rs.getString(3));
				item.setType(Integer.parseInt(Utils.getDisplayString(reportTypes, rs.getString(4))));
				item.setUID(rs.getString(5));
				// Treatments are matched by report id and then filtered down to those valid for
				// the item's type. Items with no map entry keep their default treatments.
				List treatmentEntry = (List) reportInfoMap.get(item.getId());
				if (treatmentEntry != null) {
					item.setTreatments(TreatmentManager.filterByType(item.getType(), treatmentEntry));
				}
				reports.add(item);
			}
			LogManager.logTest("Get All report data end" + reports.size());
			return reports;
		}
		finally {
			ServletResponseUtils.closeResources(rs, cs, dbConnection, connection);
		}
	}

	/**
	 * Lists reports for administration from get_login_adm. Each item's access type is copied from
	 * the argument rather than read from the cursor.
	 */
	@Override
	public List<AdminReportItem> listAdminReportItems(String userName, int accessType) throws SQLException {
		DatabaseConnection connection = getConnection();
		Connection dbConnection = null;
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			dbConnection = connection.getOrOpenConnection();
			cs = dbConnection.prepareCall("{? = call get_login_adm(?,?)}");
			cs.registerOutParameter(1, -10); // Oracle cursor
			cs.setString(2, userName);
			cs.setInt(3, accessType);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			List<AdminReportItem> reports = new ArrayList<AdminReportItem>();
			String[][] reportTypes = SMDMappings.getReportTypes();
			while (rs.next()) {
				AdminReportItem item = new AdminReportItem();
				item.setId(rs.getString(1));
				item.setName(rs.getString(2));
				item.setParentId(rs.getString(3));
				item.setType(Utils.getInt(Utils.getDisplayString(reportTypes, rs.getString(4)), 0));
				item.setChildType(rs.getString(5));
				item.setUID(rs.getString(6));
				item.setAccessType(accessType);
				item.setOwner(rs.getString(8));							
				reports.add(item);
			}
			return reports;
		}
		finally {
			ServletResponseUtils.closeResources(rs, cs, dbConnection, connection);
		}
	}

	/**
	 * Returns true only when ok_to_delete returns "Y"; null or any other value gives false.
	 */
	@Override
	public boolean reportExists(String reportId) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		
		try {
			cs = connection.getOrOpenConnection().prepareCall("{? = call ok_to_delete(?)}");
			cs.registerOutParameter(1, Types.VARCHAR);
			cs.setString(2, reportId);
			cs.execute(); 
			String result = cs.getString(1);
			boolean exists = false;
			if (result != null && Utils.checkEquals(result, "Y")) {
				exists = true;
			}
			return exists;
		}
		finally {
			ServletResponseUtils.closeResources(null, cs, connection);
		}
	}

	/**
	 * deleteHierarchy selects between the cascading and the single-report procedure. Both return a
	 * status string in slot 2, which is passed back to the caller unchanged.
	 */
	@Override
	public String deleteReport(String reportId, boolean deleteHierarchy) throws SQLException {
		DatabaseConnection connection = getConnection();
		Connection dbConnection = null;
		CallableStatement cs = null;
		
		try {
			dbConnection = connection.getOrOpenConnection();
			String call = null;
			if (deleteHierarchy) {
				call = "{call del_rpt_cascade(?,?)}"; // delete report and reports under it
			} else {
				call = "{call del_rpt(?,?)}"; // delete report only
			}
			cs = dbConnection.prepareCall(call);
			cs.setString(1, reportId);
			cs.registerOutParameter(2, Types.VARCHAR);
			cs.execute();
			// return status information
			return cs.getString(2);
		}
		finally {
			ServletResponseUtils.closeResources(null, cs, dbConnection, connection);
		}
	}

	/**
	 * The direction is sent as "U" or "D", and the procedure's status string from slot 3 is
	 * returned unchanged.
	 */
	@Override
	public String moveReport(String reportId, boolean up) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		
		try {
			cs = connection.getOrOpenConnection().prepareCall("{call rpt_moveupdown(?,?,?)}");
			cs.setString(1, reportId);
			cs.setString(2, up ? "U" : "D");
			cs.registerOutParameter(3, Types.VARCHAR);
			cs.execute();
			// return status information
			return cs.getString(3);
		}
		finally {
			ServletResponseUtils.closeResources(null, cs, connection);
		}
	}

	/**
	 * Each cursor row becomes a list of four strings: the first three columns as returned, and the
	 * fourth mapped from the stored type to its display value. No matches give an empty list.
	 */
	@Override
	public List<List<String>> queryReportData(String searchKey, String searchValue) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		ResultSet rs = null;
		try {
			cs = connection.getOrOpenConnection().prepareCall("{? = call rpt_search(?,?)}");
			cs.registerOutParameter(1, -10); // Oracle cursor
			cs.setString(2, searchKey);
			cs.setString(3, searchValue);
			cs.execute();
			rs = (ResultSet) cs.getObject(1);
			List<List<String>> result = new ArrayList<List<String>>();
			String[][] reportTypes = SMDMappings.getReportTypes();
			while (rs.next()) {
				List<String> entry = new ArrayList<String>();
				entry.add(rs.getString(1));
				entry.add(rs.getString(2));
				entry.add(rs.getString(3));
				entry.add(Utils.getDisplayString(reportTypes, rs.getString(4)));
				result.add(entry);
			}
			return result;
		}
		finally {
			ServletResponseUtils.closeResources(rs, cs, connection);
		}
	}

	/**
	 * The groups are joined with ":~". Access is granted only when rpt_can_run returns exactly 1;
	 * any other value, including NULL read as 0, denies it.
	 */
	@Override
	public boolean checkReportAccess(String reportId, List<String> groups) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		try {
			cs = connection.getOrOpenConnection().prepareCall("{? = call rpt_can_run(?,?)}");
			cs.registerOutParameter(1, Types.INTEGER);
			cs.setString(2, reportId);
			cs.setString(3, Utils.getTokenSeparatedString(groups, ":~"));
			cs.execute();
			return cs.getInt(1) == 1;
		}
		finally {
			ServletResponseUtils.closeResources(null, cs, connection);
		}
	}

	/**
	 * Returns the rpt_id of the first row whose unique_id matches uid ignoring case, or null when
	 * none matches.
	 */
	@Override
	public String getReportOwner(String uid) throws SQLException {
		DatabaseConnection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.getOrOpenConnection().prepareStatement("select rpt_id, rpt_name from rpt_mstr where upper(unique_id) = upper(?)");
			ps.setString(1, uid);
			rs = ps.executeQuery();
			String rid = null;
			if (rs.next()) {
				rid = rs.getString(1);
			}
			return rid;
		}
		finally {
			ServletResponseUtils.closeResources(rs, ps, connection);
		}
	}

	/**
	 * Row i of the result holds {rpt_id, rpt_name} for uid i, matched ignoring case, and stays
	 * {null, null} when nothing matches. One prepared statement is re-executed for each uid; an
	 * empty list gives a zero-row array.
	 */
	@Override
	public String[][] getReportMatrix(List<String> uid) throws SQLException {
		DatabaseConnection connection = getConnection();
		PreparedStatement ps = null;
		
		try {
			ps = connection.getOrOpenConnection().prepareStatement( "select rpt_id, rpt_name from rpt_mstr where upper(unique_id) = upper(?)");
			String[][] data = new String[uid.size()][2];
			for ( int i=0; i < uid.size(); i++) {
				ps.setString(1, uid.get(i));
				ResultSet rs = ps.executeQuery();
				try {
					if (rs.next()) {
						data[i][0] = rs.getString(1);
						data[i][1] = rs.getString(2);					
					}
				}
				finally {
					// Each result set is closed before the next execution of the shared statement,
					// so at most one is open at a time.
					DbUtils.closeQuietly(rs);
				}
			}
			return data;
		}
		finally {
			ServletResponseUtils.closeResources(null, ps, connection);
		}
	}

	/**
	 * For type "G", the gqd CLOB is read from mstr_attr for the report's production version, and
	 * "#BASE64#" values are decompressed. Every other type is looked up through get_suppl, whose
	 * third slot is returned as is.
	 */
	public String getReportLabel(String reportId, String type) throws SQLException {
		if (Utils.checkEqualsIgnoreNull(type, "G")) {
			DatabaseConnection connection = getConnection();
			try {
				QueryRunner runner = ServerManager.getInstance().createQueryRunner();
				Connection dbConnection = connection.getOrOpenConnection();
				String sql = "select A.gqd from mstr_attr A, rpt_mstr B where A.rpt_id = B.rpt_id and A.vers =   B.prod_vers and A.rpt_Id = ?";
				String gqd = (String) runner.query(dbConnection, sql, new Object[] { reportId }, new ResultSetHandler() {
					public Object handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							Clob gqdData = rs.getClob(1);
							// Clob.getSubString is 1-based, so starting at 1 with the full length
							// returns the whole text. The cast limits this to Integer.MAX_VALUE
							// characters.
							return (gqdData == null || gqdData.length() < 0) ? (String) null : gqdData.getSubString(1,
									(int) gqdData.length());
						}
						return (String) null;
					}
				});
				dbConnection.commit();
				if (gqd != null && gqd.startsWith("#BASE64#")) {
					gqd = ServerManager.decodeCompressedBase64(gqd.substring(8));
				}
				return gqd;
			}
			finally {
				releaseConnection(connection);
			}
		} else {
			DatabaseConnection connection = getConnection();
			CallableStatement cs = null;
			try {
				cs = connection.getOrOpenConnection().prepareCall("begin get_suppl(?,?,?); end;");
				cs.setString(1, reportId);
				cs.setString(2, type);
				cs.registerOutParameter(3, Types.VARCHAR);
				cs.execute();
				return cs.getString(3);
			}
			finally {
				ServletResponseUtils.closeResources(null, cs, connection);
			}
		}
	}

	/**
	 * Returns the ids of the direct children of reportId, ordered by comp_seq and then rpt_id.
	 * When userName is not null, only rows whose rpt_owner matches it ignoring case are returned.
	 */
	public List<String> listReportNames(String reportId, String userName) throws SQLException {
		DatabaseConnection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			Connection dbConnection = connection.getOrOpenConnection();
			String sql = null;
			if (userName != null) {
				sql = "select rpt_id from rpt_mstr where parent_rpt_id = ? and upper(rpt_owner) = upper(?) order by comp_seq, rpt_id";
				ps = dbConnection.prepareStatement(sql);
				ps.setString(1, reportId);
				ps.setString(2, userName);
			} else {
				sql = "select rpt_id from rpt_mstr where parent_rpt_id = ? order by comp_seq, rpt_id";
				ps = dbConnection.prepareStatement(sql);
				ps.setString(1, reportId);
			}
			rs = ps.executeQuery();
			List<String> result = new ArrayList<String>();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			return result;
		}
		finally {
			ServletResponseUtils.closeResources(rs, ps, connection);
		}
	}

	/**
	 * Oracle's connect by walks the tree from parentId downward, so the result holds parentId
	 * itself plus every descendant, all ordered by comp_seq and then rpt_id.
	 */
	public List<String> listReportFolders(String parentId) throws SQLException {
		DatabaseConnection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			Connection dbConnection = connection.getOrOpenConnection();
			String sql = "select rpt_id from rpt_mstr connect by prior rpt_id=parent_rpt_id start with rpt_id = ? order by comp_seq, rpt_id";
			ps = dbConnection.prepareStatement(sql);
			ps.setString(1, parentId);
			rs = ps.executeQuery();
			List<String> result = new ArrayList<String>();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			return result;
		}
		finally {
			ServletResponseUtils.closeResources(rs, ps, connection);
		}
	}

	/**
	 * Returns the ids of all reports whose link_to equals linkId, or an empty list when none do.
	 */
	public List<String> listReportIds(String linkId) throws SQLException {
		DatabaseConnection connection = getConnection();
		try {
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			Connection dbConnection = connection.getOrOpenConnection();
			String sql = "select rpt_id from rpt_mstr where link_to = ?";
			return (List<String>) runner.query(dbConnection, sql, linkId, new ResultSetHandler() {
				public Object handle(ResultSet rs) throws SQLException {
					List<String> result = new ArrayList<String>();
					while ((rs != null) && rs.next()) {
						result.add(rs.getString(1));
					}
					return result;
				}
			});
		}
		finally {
			releaseConnection(connection);
		}
	}

	/**
	 * Returns only the rpt_name of the given report, or null when no row has that id.
	 */
	public String getReportPath(String reportId) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		ResultSet rs = null;
		
		try {
			cs = connection.getOrOpenConnection().prepareCall("Select rpt_name from rpt_mstr where rpt_id = ?");
			cs.setString(1, reportId);
			rs = cs.executeQuery();
			String root = null;
			if (rs.next()) {
				root = rs.getString(1);
			}
			return root;
		}
		finally {
			ServletResponseUtils.closeResources(rs, cs, connection);
		}
	}

	/**
	 * Gives every report with a non-negative id and a blank attribi a fresh internal id. Rows are
	 * updated one at a time, and the single commit at the end applies them together.
	 */
	public void refreshReports() throws SQLException {
		DatabaseConnection connection = getConnection();
		
		try {
			Connection dbConnection = connection.getOrOpenConnection();
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			String sql = "select  to_char(rpt_id) from rpt_mstr where rpt_id >= 0 and (attribi is null OR length(trim(attribi)) = 0)";
			List<String> reports = (List<String>) runner.query(dbConnection, sql, new ResultSetHandler() {
				public Object handle(ResultSet rs) throws SQLException {
					List<String> result = new ArrayList<String>();
					while ((rs != null) && rs.next()) {
						result.add(rs.getString(1));
					}
					return result;
				}
			});
			if (Utils.checkNullEmpty(reports) == false) {
				LogManager.logDebug("ENV_MGR: Updating internal ids");
				// give every report without one a new internal id
				for (int i = 0; i < reports.size(); i++) {
					String rid = reports.get(i);
					// Each report gets its own call to Utils.getUniqueInternalId.
					runner.update(dbConnection, "update rpt_mstr set attribi = ? where rpt_id = ?", new Object[] {
							Utils.getUniqueInternalId(), rid });
				}
			}
			dbConnection.commit();
		}
		finally {
			releaseConnection(connection);
		}
	}

	/**
	 * Maps the direct children of rootReport either from report id to internal id or the reverse,
	 * depending on the flag. Rows missing either value are skipped, and a repeated key keeps the
	 * last row's value. rootReport must be numeric, because Integer.valueOf throws
	 * NumberFormatException otherwise.
	 */
	public Map<String, String> getReportProperties(String rootReport, boolean reportId2InternalId) throws SQLException {
		DatabaseConnection connection = getConnection();
		try {
			QueryRunner runner = ServerManager.getInstance().createQueryRunner();
			Connection dbConnection = connection.getOrOpenConnection();
			String sql = "select rpt_id, attribi from rpt_mstr where parent_rpt_id = ?";
			return (Map<String, String>) runner.query(dbConnection, sql, Integer.valueOf(rootReport), new ResultSetHandler() {
				public Object handle(ResultSet rs) throws SQLException {
					Map<String, String> result = new HashMap<String, String>();
					while ((rs != null) && rs.next()) {
						String theReportId = rs.getString(1);
						String theInternalId = rs.getString(2);
						if (!Utils.checkNullEmpty(theReportId) && !Utils.checkNullEmpty(theInternalId)) {
							if (reportId2InternalId) {
								result.put(theReportId, theInternalId);
							} else {
								result.put(theInternalId, theReportId);
							}
						}
					}
					return result;
				}
			});
		}
		finally {
			releaseConnection(connection);
		}
	}

	/**
	 * One statement is reused for every call, with all inserts ("I") sent before all deletes
	 * ("D"). Each list element becomes its own group_upd_cascade call, and a null or empty list
	 * sends nothing.
	 */
	public void replaceReportColumns(String targetId, List<String> inserts, List<String> deletes) throws SQLException {
		DatabaseConnection connection = getConnection();
		CallableStatement cs = null;
		try {
			cs = connection.getOrOpenConnection().prepareCall("{call group_upd_cascade(?,?,?)}");
			if (Utils.checkNullEmpty(inserts) == false) {
				for (int i = 0; i < inserts.size(); i++) {
					cs.setString(1, targetId);
					cs.setString(2, "I");
					cs.setString(3, inserts.get(i));
					cs.execute();
				}
			}
			if (Utils.checkNullEmpty(deletes) == false) {
				for (int i = 0; i < deletes.size(); i++) {
					cs.setString(1, targetId);
					cs.setString(2, "D");
					cs.setString(3, deletes.get(i));
					cs.execute();
				}
			}
		}
		finally {
			ServletResponseUtils.closeResources(null, cs, connection);
		}
	}
	
	/**
	 * Throws UnsupportedOperationException for every type.
	 */
	public int countReportsByType(int type) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Composite members are rows of the composite that link to the report; their parents are the
	 * composites.
	 */
	public List<String> getCompositeReports(String reportId) throws SQLException {
		DatabaseConnection connection = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			// Returns one parent id per matching row; the query has no distinct, so a composite
			// that links to the report twice appears twice.
			ps = connection.getOrOpenConnection().prepareStatement("select parent_rpt_id from rpt_mstr where link_to = ? and child_type = 'composite'");
			ps.setString(1, reportId);
			rs = ps.executeQuery();
			List<String> result = new ArrayList<String>();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
			return result;
		}
		finally {
			ServletResponseUtils.closeResources(rs, ps, connection);
		}
	}
}
