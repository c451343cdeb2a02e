/*
 * Runs scheduled reports and ETL jobs on the server thread pool and delivers the results.
 * scheduleReport wraps a schedule item in a job that decodes its parameters, adds the last and
 * current run times, runs either the item's ETL targets or its report, and then reports the
 * outcome to the owning scheduler through deleteScheduledReport. deliverReport picks the delivery
 * shape: per-row text messages for distribution lists, one export for plain reports, and one
 * merged export or one export per master row for master-detail reports. The createAndSendReport
 * pair exports the report and fans the bytes out to email, FTP, file and SMS recipients, which
 * splitRecipients sorts by address prefix. buildFileName and getOutputFormatCode are static
 * helpers shared by these steps.
 */
package com.prinonex.server.scheduler;

import com.prinonex.common.DateValue;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.MasterKeysData;
import com.prinonex.common.ParameterUtils;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.ScheduleReportItem;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.common.WordTemplate;
import com.prinonex.export.ReportExporter;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.server.servlet.ConfigReloadEvent;
import com.prinonex.server.servlet.EncryptionContext;
import com.prinonex.server.servlet.EnvironmentManager;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.MailManager;
import com.prinonex.server.servlet.ServerManager;
import com.prinonex.server.servlet.ServletResponseUtils;
import com.prinonex.server.servlet.SmsUtils;
import com.prinonex.server.servlet.SourceInfo;
import com.prinonex.server.servlet.UserDetails;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.text.Collator;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportDispatcher {

	/**
	 * Supplies the database name used for every environment and configuration lookup, and receives
	 * each run's outcome through deleteScheduledReport.
	 */
	private ReportScheduler owner;
	/**
	 * Looked up once at construction, so every job run by this dispatcher sends mail through the
	 * same instance.
	 */
	private MailManager mailer;

	public ReportDispatcher(ReportScheduler owner) {
		this.owner = owner;
		this.mailer = ServerManager.getInstance().getEnvironment(owner.getDatabaseName()).getConfigCache();
	}

	/**
	 * One job per scheduled item; it runs on a pool thread, so all of its work, including
	 * delivery, happens off the caller's thread.
	 */
	private class ScheduledReportJob implements Runnable {

		private ScheduleReportItem item;

		public ScheduledReportJob(ScheduleReportItem item) {
			this.item = item;
		}

		@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "REC_CATCH_EXCEPTION", justification = "All Exception needs to be carched.")
		public void run() {
			// The decoded map is the shared parameter set for the whole run: it is passed into the
			// ETL or report run, token replacement and file naming.
			Map params = SMDUtils.decodeParameterString(item.getParameterString());
			Date lastSuccessRunDate = item.getScheduleRecord().getLastSuccess();
			// The last-run parameter is added only when the schedule has a recorded success, so a
			// first run exposes SCHEDULE_THIS_RUN alone.
			if (lastSuccessRunDate != null) {
				DateValue dv = new DateValue(lastSuccessRunDate, new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
				params.put("SCHEDULE_LAST_RUN", dv);
			}
			// The same runDate is both the SCHEDULE_THIS_RUN parameter and the date handed to
			// deleteScheduledReport, so both reflect the moment the job started.
			java.util.Date runDate = new java.util.Date();
			DateValue dv = new DateValue(runDate, new SimpleDateFormat("yyyyMMdd HH:mm:ss"));
			params.put("SCHEDULE_THIS_RUN", dv);
			String userName = item.getUserName();
			try {
				UserDetails userDetails =
					ServerManager.getInstance().getEnvironment(owner.getDatabaseName()).getUserDetails(SMDConfiguration.getInstance().getLanguage(),
						userName, userName, item.getPositionCode(), null);

				SourceInfo sourceInfo = new SourceInfo("SCHEDULER");
				// A non-ETL item yields null here and takes the report branch; an ETL item with an
				// empty target throws, which lands in the catch below and is recorded as a
				// failure.
				List etlTargets = getEtlTargets(item);
				if (!Utils.checkNullEmpty(etlTargets)) {
					boolean etlSuccess = true;
					// Every target is run even after one fails; the &= only decides whether
					// success is reported at the end.
					for (Iterator iter = etlTargets.iterator(); iter.hasNext();) {
						String etl = (String) iter.next();
						etlSuccess &=
							ServerManager.getInstance().getEnvironment(owner.getDatabaseName()).runEtl(sourceInfo, userDetails, etl,
								item.getReportId(), new EncryptionContext(params, null));
					}
					// When any ETL returns false without throwing, no outcome is reported to the
					// owner at all, unlike the exception path, which reports false.
					if (etlSuccess && item.getScheduleRecord().getId() != null) {
						owner.deleteScheduledReport(item.getScheduleRecord().getId(), runDate, true);
					}
				} else {
					ReportDetails reportDetails =
						ServerManager.getInstance().getEnvironment(owner.getDatabaseName()).runReport(sourceInfo, userDetails,
							item.getReportId(), new EncryptionContext(params, null), 2, true, false,
							null, false, true, null);

					// A null result from runReport ends the run quietly, with neither delivery nor
					// an outcome passed to the owner.
					if (reportDetails != null) {
						// Delivery comes before the success report, and deliverReport rethrows its
						// errors, so a delivery failure is recorded as a failed run rather than a
						// success.
						deliverReport(sourceInfo, userDetails, item, reportDetails, params);
						if (item.getScheduleRecord().getId() != null) {
							owner.deleteScheduledReport(item.getScheduleRecord().getId(), runDate, true);
						}
					}
				}
			} catch (Exception e) {
				LogManager.logError("Scheduled report failed", e);
				// The admin notice key includes the schedule record id, so each schedule gets its
				// own notification key.
				LogManager.notifyAdmin(owner.getDatabaseName(), "SCHEDULE_FAILED." + item.getScheduleRecord().getId(),
					"Scheduled " + item.getReportName() + " failed");
				if (item.getScheduleRecord().getId() != null) {
					owner.deleteScheduledReport(item.getScheduleRecord().getId(), runDate, false);
				}
			}
		}
	}

	/**
	 * Splits the item's ETL target setting into a list of target names, or returns null when the
	 * item is not an ETL item.
	 */
	private List<String> getEtlTargets(ScheduleReportItem item)
			throws SQLException, ServerException {
		if (!item.isETLOption()) {
			return null;
		}
		String etlTarget = item.getEtlTarget();
		if (Utils.checkNullEmpty(etlTarget)) {
			throw new SQLException("No ETL Target defined");
		}
		return Utils.getValueAsList(etlTarget);
	}

	/**
	 * Chooses how the finished report reaches its recipients and does the sending; every exception
	 * is logged and rethrown as a RuntimeException so the calling job records a failed run.
	 */
	private void deliverReport(SourceInfo sourceInfo, UserDetails userDetails, ScheduleReportItem item,
			ReportDetails reportDetails, Map<String, Object> params) {

		try {
			// Reports of type 31 are never delivered from here.
			if (reportDetails.getType() == 31) {
				return;
			}

			// With send-empty turned off, a null result or one with no rows stops delivery before
			// any address is resolved.
			if (!item.isSendEmptyReport() && (reportDetails.getReportData() == null || reportDetails.getReportData().getData().size() == 0)) {
				return;
			}
			// The item's own email type wins; the report definition's type is the fallback, turned
			// into a string to match the comparisons in createAndSendReport.
			final String emailType = item.getEmailType() != null ? item.getEmailType()
					: String.valueOf(reportDetails.getGeneralReportDefinition().getEmailType());
			String emailId = item.getEmailId();
			String message = item.getMessage();
			String emailSubject = item.getSubject();

			// Distribution lists still return when there are no rows, even with send-empty set,
			// because each row supplies its own recipient.
			if (item.isForDistributionList()) {
				LogManager.logDebug("Processing distribution list");
				ReportData reportData = reportDetails.getReportData();
				if (reportData == null || reportData.getData().size() == 0) {
					return;
				}
				List data = reportData.getData();
				MasterKeysData masterKeyDetails = reportData.getMasterKeysData();
				// The three arrays run in parallel with the data rows: index i holds the address,
				// subject and message built from row i.
				String[] scheduleCodes = new String[data.size()];
				String[] scheduleSubjects = new String[data.size()];
				String[] scheduleMessages = new String[data.size()];
				Map expressionValueMap = reportDetails.getExpressionValueMap();
				for (int i = 0; i < data.size(); i++) {
					MasterKeyDetails masterKeyValues = masterKeyDetails.getMasterKeyDetails(i);
					// Each value is resolved in two passes: first with the parameters, this row's
					// master key values and the expression values, then with the row's own column
					// values via replaceMasterKeyTokens.
					scheduleCodes[i] =
						ParameterUtils.replaceParameterTokens(emailId, params, masterKeyValues, expressionValueMap);
					scheduleCodes[i] = replaceMasterKeyTokens(scheduleCodes[i], reportData, i);
					scheduleSubjects[i] =
						ParameterUtils.replaceParameterTokens(emailSubject, params, masterKeyValues, expressionValueMap);
					scheduleSubjects[i] = replaceMasterKeyTokens(scheduleSubjects[i], reportData, i);
					scheduleMessages[i] =
						ParameterUtils.replaceParameterTokens(message, params, masterKeyValues, expressionValueMap);
					scheduleMessages[i] = replaceMasterKeyTokens(scheduleMessages[i], reportData, i);
				}
				// sendEmails delivers plain text only, so distribution list recipients get the
				// resolved message but no exported report.
				sendEmails(scheduleCodes, scheduleSubjects, scheduleMessages);
			} else {
				// Outside distribution lists the tokens are resolved once with no master key
				// values, giving one set of recipients for the whole report.
				emailId = ParameterUtils.replaceParameterTokens(emailId, params, null, reportDetails.getExpressionValueMap());
				emailSubject =
					ParameterUtils.replaceParameterTokens(emailSubject, params, null, reportDetails.getExpressionValueMap());
				message =
					ParameterUtils.replaceParameterTokens(message, params, null, reportDetails.getExpressionValueMap());
				int formatCode = getOutputFormatCode(item, reportDetails);

				// Plain reports are exported once and sent to the resolved recipients in a single
				// call.
				if (!reportDetails.isMasterDetailReport()) {
					createAndSendReport(sourceInfo, userDetails, emailId, message, emailSubject, emailType, item.getExtraInfo(),
						reportDetails, params, null, formatCode, item.getAttachmentName());
				} else {
					ReportData reportData = reportDetails.getReportData();
					if (reportData == null || reportData.getData().size() == 0) {
						return;
					}
					List data = reportData.getData();
					MasterKeysData masterKeyDetails = reportData.getMasterKeysData();

					ReportDetails detailReportDetails;
					boolean deliverReport = true;
					// Only the exact string false, in any case, clears the flag; any other or
					// missing SHOW_ERROR value keeps it true, and it is passed through to every
					// runDetailReport call below.
					if ("false".equalsIgnoreCase(Utils.getString(params.get("SHOW_ERROR")))) {
						deliverReport = false;
					}

					EnvironmentManager environment = ServerManager.getInstance().getEnvironment(owner.getDatabaseName());
					String detailReportId = reportDetails.getDetailReport().getId();
					// The ALL_MD_CHILDS option merges all detail runs into one export and one
					// delivery instead of one delivery per master row.
					if (Utils.checkEqualsIgnoreNull(item.getExtraOptions(), "ALL_MD_CHILDS")) {
						// All detail reports are merged into a single output
						ReportDetails mergedReportDetails =
							environment.getReportDetails(sourceInfo, userDetails, detailReportId, false, true);
						ReportTemplate template =
							environment.getReportTemplate(mergedReportDetails.getTemplateDefinition().getTemplateId());

						// The template is stored under TEMPLATE so the exporter and, for type 32
						// reports, createAndSendReport can read it from the same map.
						Map pmap = new HashMap();
						pmap.put("TEMPLATE", template);

						List allChildReports = new ArrayList();
						// Unless the detail report sets EMPTY-REPORT-DATA, the detail report runs
						// once per master row, and each row adds a pair of its details and its own
						// render parameters built with NO_TEMPLATE.
						if (!Utils.getBoolean(Utils.getFlagValue(mergedReportDetails.getGeneralReportDefinition()
							.getAdvanceOptions(), "EMPTY-REPORT-DATA"))) {
							for (int i = 0; i < data.size(); i++) {
								MasterKeyDetails masterKeyValues = masterKeyDetails.getMasterKeyDetails(i);

								ReportDetails rdetail =
									environment.runDetailReport(sourceInfo, userDetails, detailReportId,
										new EncryptionContext(params, masterKeyValues), 2,
										true, false, deliverReport);
								Map attachment =
									environment.buildRenderParameters(sourceInfo, rdetail, userDetails, new EncryptionContext(params,
										masterKeyValues), false, "NO_TEMPLATE");

								allChildReports.add(new Object[] { rdetail, attachment });
							}
						} else {
							// With EMPTY-REPORT-DATA set, the list holds the detail report
							// definition alone and no detail report is run.
							allChildReports.add(mergedReportDetails);
						}
						pmap.put("CHILD_RECORDS", allChildReports);
						pmap.put("EXTRA_OPTIONS", "ALL_MD_CHILDS");
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// The master report is exported with the child list in pmap, and the
						// details it returns, not the master details, drive naming and sending.
						detailReportDetails =
							ReportExporter.exportDetails(reportDetails, pmap, formatCode, os);

						byte[] reportBytes = os.toByteArray();
						// This overload is given the bytes already exported, so the report is not
						// exported a second time.
						createAndSendReport(sourceInfo, userDetails, emailId, message, emailSubject, emailType,
							item.getExtraInfo(), detailReportDetails, params, null, formatCode, reportBytes, pmap,
							item.getAttachmentName());
					} else {
						// Each master row gets its own recipients, subject, message, detail run
						// and export, so N master rows mean N separate deliveries.
						for (int i = 0; i < data.size(); i++) {
							MasterKeyDetails masterKeyValues = masterKeyDetails.getMasterKeyDetails(i);
							String thisEmailAddress =
								ParameterUtils.replaceParameterTokens(emailId, params, masterKeyValues, reportDetails
									.getExpressionValueMap());
							String thisMessage = ParameterUtils.replaceParameterTokens(message, params, masterKeyValues, reportDetails.getExpressionValueMap());
							String thisEmailSubject =
								ParameterUtils.replaceParameterTokens(emailSubject, params, masterKeyValues,
									reportDetails.getExpressionValueMap());

							ReportDetails rdetail =
								environment.runDetailReport(sourceInfo, userDetails, detailReportId,
									new EncryptionContext(params, masterKeyValues), 2, true,
									false, deliverReport);
							// The format is worked out again for each detail run, since the
							// fallback reads the format from that run's details.
							int thisFormatCode = getOutputFormatCode(item, rdetail);

							// The email type falls back to the detail report's definition here,
							// not the master's as emailType does above.
							createAndSendReport(sourceInfo, userDetails, thisEmailAddress, thisMessage, thisEmailSubject,
								item.getEmailType() != null ? item.getEmailType()
										: String.valueOf(rdetail
												.getGeneralReportDefinition().getEmailType()),
								item.getExtraInfo(), rdetail, params, masterKeyValues, thisFormatCode,
								item.getAttachmentName());
						}
					}
				}
			}
		} catch (Exception e) {
			LogManager.logError("Scheduled report failed", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Fills column tokens from one data row, in both the double angle and double brace forms,
	 * matching the key without regard to case. For example, with REGION East in the row, Region
	 * <<REGION>> becomes Region East. The replacement runs only when the expression has no master
	 * key names; a missing value turns into the text null.
	 */
	private String replaceMasterKeyTokens(String expression, ReportData reportData, int row) {
		if (Utils.checkNullEmpty(SMDUtils.getMasterKeyNames(expression))) {
			List keys = SMDUtils.getParameterTokens(expression);
			if (!Utils.checkNullEmpty(keys)) {
				for (int j = 0; j < keys.size(); j++) {
					String key = (String) keys.get(j);
					String value = String.valueOf(reportData.getValueAt(row, key));
					expression = Utils.replaceIgnoreCase(expression, "<<" + key + ">>", value);
					expression = Utils.replaceIgnoreCase(expression, "{{" + key + "}}", value);
				}
			}
		}
		return expression;
	}

	/**
	 * Builds render parameters for this report and master key set, exports the report unless the
	 * email type is a link, and passes the bytes to the sending overload.
	 */
	private void createAndSendReport(SourceInfo sourceInfo, UserDetails userDetails, String emailId, String message, String emailSubject,
			String emailType, String extraInfo, ReportDetails reportDetails, Map<String, Object> params, MasterKeyDetails masterKeyDetails,
			int formatCode, String attachmentName) throws Exception {
		Map pmap =
			ServerManager.getInstance().getEnvironment(owner.getDatabaseName()).buildRenderParameters(sourceInfo, reportDetails, userDetails,
				new EncryptionContext(params, masterKeyDetails), false, null);
		byte[] reportData = null;
		// Link emails carry no report content
		if (!String.valueOf(4).equals(emailType)) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			reportDetails = ReportExporter.exportDetails(reportDetails, pmap, formatCode, os);
			LogManager.logDebug("Report Created: " + reportDetails.getName());
			reportData = os.toByteArray();
		}
		createAndSendReport(sourceInfo, userDetails, emailId, message, emailSubject, emailType, extraInfo, reportDetails, params, masterKeyDetails,
			formatCode, reportData, pmap, attachmentName);
	}

	/**
	 * Sends already exported bytes to every recipient named in emailId. Email recipients get one
	 * message in one of three shapes chosen by emailType, and then FTP, file and SMS recipients
	 * are served in that order.
	 */
	private void createAndSendReport(SourceInfo sourceInfo, UserDetails userDetails, String emailId, String message, String emailSubject,
			String emailType, String extraInfo, ReportDetails reportDetails, Map<String, Object> params, MasterKeyDetails masterKeyDetails,
			int formatCode, byte[] reportData, Map<String, Object> pmap, String attachmentName) throws Exception {
		// An export format recorded by the exporter replaces the requested one, so the mime type
		// and file extensions below match the bytes actually produced.
		if (reportDetails.getContextInformation("MODIFIED_EXPORT_FORMAT") != null) {
			formatCode = Integer.parseInt((String) reportDetails.getContextInformation("MODIFIED_EXPORT_FORMAT"));
		}
		String mimeType = ServletResponseUtils.getMimeType(formatCode);

		List emails = new ArrayList();
		List ccEmails = new ArrayList();
		List bccEmails = new ArrayList();
		List ftpAddresses = new ArrayList();
		List fileAddresses = new ArrayList();
		List smsNumbers = new ArrayList();
		// With a null emailId all six lists stay empty and nothing is sent, uploaded or saved.
		if (emailId != null) {
			List emailArray = Utils.separateEmails(emailId);
			List[] lists = splitRecipients(emailArray);
			emails = lists[0];
			ccEmails = lists[1];
			bccEmails = lists[2];
			ftpAddresses = lists[3];
			fileAddresses = lists[4];
			smsNumbers = lists[5];
		}
		if (emails.size() > 0 || ccEmails.size() > 0 || bccEmails.size() > 0) {
			String subject = emailSubject;
			// A blank subject is replaced by the bundle's subject pattern filled with the report
			// name, the current date and the user name.
			if (Utils.checkNullEmpty(subject)) {
				subject =
					MessageFormat.format(SMDResourceBundle.getInstance().getServerString("MailManager.Subject"),
						reportDetails.getName(), SMDDefaults.getInstance().getSMDDateFormat().format(new Date()),
						userDetails.getUserName());
			}
			String ini = "";
			// Send as zipped attachment
			if (String.valueOf(3).equals(emailType)) {
				String text =
					MessageFormat.format(SMDResourceBundle.getInstance().getServerString("MailManager.ReportAttached"),
						reportDetails.getName());
				if (!Utils.checkNullEmpty(message)) {
					text = message + "\n\n" + text;
				}
				// The inner zip entry keeps the exported format's name, while the outer attachment
				// uses attachmentName when one is given and the .zip default name otherwise.
				String reportFName = ReportExporter.buildFileNameForType(reportDetails, formatCode, params);
				String name =
					buildFileName(attachmentName, ReportExporter.buildFileNameWithParams(reportDetails, ".zip", params), ".zip", params, null,
						reportDetails.getExpressionValueMap());
				reportData = Utils.zipFile(reportFName, reportData);
				mailer.sendToRecipients(emails, ccEmails, bccEmails, subject, text, Integer.parseInt(emailType), name,
					"application/zip", reportData);
			}
			// Send Link
			else if (String.valueOf(4).equals(emailType)) {
				// The link body comes from the LinkReportEmail pattern filled with extraInfo, the
				// report's unique identifier and its name, and no attachment is passed.
				String entity = ServletResponseUtils.getMimeType(1);
				String text =
					MessageFormat.format(SMDResourceBundle.getInstance().getMessage("LinkReportEmail"), extraInfo,
						reportDetails.getUniqueIdentifier(), reportDetails.getName());
				if (!Utils.checkNullEmpty(message)) {
					text = message + "\n\n" + text;
				}
				mailer.sendToRecipients(emails, ccEmails, bccEmails, subject, text, Integer.parseInt(emailType), null,
					entity, null);
			}
			// Normal send
			else {
				String messageText =
					MessageFormat.format(SMDResourceBundle.getInstance().getServerString("MailManager.ReportAttached"),
						reportDetails.getName());
				String reportFName =
					buildFileName(attachmentName, ReportExporter.buildFileNameForType(reportDetails, formatCode, params),
						ReportExporter.getFileExtension(formatCode), params, null, reportDetails.getExpressionValueMap());
				if (!Utils.checkNullEmpty(message)) {
					messageText = message + "\n\n" + messageText;
				}
				// For type 32 reports the file extension comes from the WordTemplate in pmap
				// rather than from the format code, so pmap must hold a WordTemplate under
				// TEMPLATE.
				if (reportDetails.getType() == 32) {
					WordTemplate wt =
						(WordTemplate) pmap.get("TEMPLATE");
					reportFName =
						buildFileName(attachmentName, ReportExporter.buildFileNameWithParams(reportDetails, wt.getFileExt(), params),
							wt.getFileExt(), params, null, reportDetails.getExpressionValueMap());
				}
				// Normal sends pass type 1 to the mailer whatever emailType held.
				mailer.sendToRecipients(emails, ccEmails, bccEmails, subject, messageText, 1,
					reportFName, mimeType, reportData);
			}
		}
		// FTP and file targets share this one name, built from ReportExporter.buildFileName and
		// the format's extension unless attachmentName overrides it.
		String fileName =
			buildFileName(attachmentName, ReportExporter.buildFileName(reportDetails, params), ReportExporter.getFileExtension(formatCode),
				params, null, reportDetails.getExpressionValueMap());
		for (int i = 0; i < ftpAddresses.size(); i++) {
			String address = (String) ftpAddresses.get(i);
			uploadFile(address, fileName, reportData);
		}
		for (int i = 0; i < fileAddresses.size(); i++) {
			String address = (String) fileAddresses.get(i);
			saveToFile(address, fileName, reportData);
		}
		SMSConfiguration smsConfig =
			SMDConfiguration.getInstance().getDatabase(owner.getDatabaseName()).getSmsConfiguration();
		if (smsNumbers.size() > 0) {
			// The report bytes become the SMS text, decoded with the platform default charset by
			// new String(byte[]).
			SmsUtils.sendToAll(smsConfig, (String[]) smsNumbers.toArray(new String[smsNumbers.size()]), new String(reportData));
		}
	}

	/**
	 * Splits the recipients by their protocol prefix into emails, cc
	 * emails, bcc emails, ftp addresses, file paths and sms numbers.
	 * Addresses prefixed by smd:// are skipped.
	 */
	private List<String>[] splitRecipients(List<String> emailAddresses) {
		List emails = new ArrayList();
		List ccEmails = new ArrayList();
		List bccEmails = new ArrayList();
		List ftpAddresses = new ArrayList();
		List fileAddresses = new ArrayList();
		List smsAddresses = new ArrayList();
		for (int i = 0; emailAddresses != null && i < emailAddresses.size(); i++) {
			String rcpt = emailAddresses.get(i);
			String lrcpt = rcpt.toLowerCase();
			if (lrcpt.startsWith("ftp://")) {
				ftpAddresses.add(rcpt);
			} else if (lrcpt.startsWith("file://")) {
				fileAddresses.add(rcpt.substring("file://".length()));
			} else if (lrcpt.startsWith("smd://")) {

			} else if (lrcpt.startsWith("sms://")) {
				smsAddresses.add(rcpt.substring("sms://".length()));
			} else if (lrcpt.startsWith("email-cc://")) {
				ccEmails.add(rcpt.substring("email-cc://".length()));
			} else if (lrcpt.startsWith("email-bcc://")) {
				bccEmails.add(rcpt.substring("email-bcc://".length()));
			} else {
				if (lrcpt.startsWith("email://")) {
					rcpt = rcpt.substring("email://".length());
				}
				emails.add(rcpt);
			}
		}
		// The order of this array is fixed: createAndSendReport reads index 0 as to, 1 as cc, 2 as
		// bcc, 3 as FTP, 4 as file and 5 as SMS.
		return new List[] { emails, ccEmails, bccEmails, ftpAddresses, fileAddresses, smsAddresses };

	}

	/**
	 * This method receives the emails array, which can contain
	 * either emails or the SMS addresses. SMS addresses are
	 * prefixed by the sms:// protocol.
	 */
	public void sendEmails(String[] emails, String[] subject, String[] message) throws Exception {
		// The three arrays are read at the same index, so subject and message must be at least as
		// long as emails.
		List emailsToSend = new ArrayList();
		List smsToSend = new ArrayList();
		for (int i = 0; emails != null && i < emails.length; i++) {
			String addr = emails[i];
			String laddr = addr.toLowerCase();
			if (laddr.startsWith("sms://")) {
				smsToSend.add(new String[] { addr.substring("sms://".length()), message[i] });
			} else {
				if (laddr.startsWith("email://")) {
					addr = addr.substring("email://".length());
				}
				emailsToSend.add(new String[] { addr, subject[i], message[i] });
			}
		}
		// All SMS messages go out in one dispatch call before any email task is queued.
		if (smsToSend.size() > 0) {
			String[][] sms = (String[][]) smsToSend.toArray(new String[smsToSend.size()][]);
			SmsUtils.dispatch(SMDConfiguration.getInstance()
				.getDatabase(owner.getDatabaseName()).getSmsConfiguration(), sms);
		}
		for (int i = 0; i < emailsToSend.size(); i++) {
			final String args[] = (String[]) emailsToSend.get(i);
			// Blank addresses are skipped; each remaining address gets its own pooled task, so
			// sending is asynchronous and a mail error is only logged and never reaches the
			// scheduled job.
			if (!Utils.checkNullEmpty(args[0])) {
				Runnable runnable = new Runnable() {
					public void run() {
						try {
							List emailAddresses = new ArrayList();
							emailAddresses.add(args[0]);
							mailer.sendText(emailAddresses, args[1], args[2]);
						} catch (Exception e) {
							LogManager.logError("Error sending email: ", e);
						}
					}
				};
				ServerManager.getInstance().getThreadPool().execute(runnable);
			}
		}
	}

	public void uploadFile(String url, String fileName, byte[] data) throws IOException {
		LogManager.logDebug("FTP File: " + fileName);
		// If URL ends with a separator, append filename at end
		if ((url.charAt(url.length() - 1) == '/') || (url.charAt(url.length() - 1) == '\\')) {
			url += fileName;
		}
		URL urlstub = new URL(url);
		java.net.URLConnection conn = urlstub.openConnection();
		java.io.OutputStream os = conn.getOutputStream();
		os.write(data);
		os.flush();
		os.close();
	}

	/**
	 * An existing directory gets the file name appended after the platform separator; any other
	 * path, existing or not, is used as the full file name.
	 */
	public void saveToFile(String url, String fileName, byte[] data) throws IOException {
		File flstub = new File(url);
		if (flstub.exists() && flstub.isDirectory()) {
			url += File.separator + fileName;
			flstub = new File(url);
		}
		Utils.saveAsFile(flstub, data);
		LogManager.logDebug("Saving file: " + url);
	}

	public void onConfigReload(ConfigReloadEvent event) throws ServerException {
		// Nothing to reload
	}

	/**
	 * Queues the job on the shared server thread pool and returns at once; the outcome reaches the
	 * owner later, from the pool thread.
	 */
	public void scheduleReport(ScheduleReportItem item) {
		Runnable runnable = new ScheduledReportJob(item);
		ServerManager.getInstance().getThreadPool().execute(runnable);
	}

	/**
	 * A non-empty output format on the item wins; otherwise the format is taken from the report
	 * details, so the initial -1 never reaches the caller.
	 */
	public static int getOutputFormatCode(ScheduleReportItem item,
			ReportDetails reportDetails) {
		int formatCode = -1;
		String requestedOutput = item.getOutputFormat();
		if (!Utils.checkNullEmpty(requestedOutput)) {
			formatCode = Utils.getInt(requestedOutput);
		} else {
			formatCode = ReportUtils.getOutputFormatCode(reportDetails);
		}
		return formatCode;
	}

	/**
	 * Sorts the keys in place by their mapped values with a default-locale Collator, using a
	 * pairwise exchange that costs O(n squared) comparisons; the elements must be Strings, since
	 * the swap casts them.
	 */
	public static void sortByValue(Object[] data, Map<String, String> values) {
		Collator col = Collator.getInstance();
		for (int i = 0; i < data.length - 1; i++) {
			for (int j = i + 1; j < data.length; j++) {
				if (col.compare(values.get(data[i]), values.get(data[j])) > 0) {
					String temp = (String) data[i];
					data[i] = data[j];
					data[j] = temp;
				}
			}
		}
	}

	/**
	 * A blank fileName returns defaultName unchanged. Otherwise tokens are resolved, and the
	 * extension is appended only when the result contains no dot, so Sales_East with .zip becomes
	 * Sales_East.zip, while report.v2 stays report.v2.
	 */
	public static String buildFileName(String fileName, String defaultName, String defaultExt, Map<String, Object> pmap,
			MasterKeyDetails masterKeyDetails, Map<String, Object> expressionValueMap)
			throws Exception {
		if (Utils.checkNullEmpty(fileName)) {
			return defaultName;
		}
		String resolvedFileName =
			ParameterUtils.replaceParameterTokens(fileName, pmap, masterKeyDetails, expressionValueMap);
		if (resolvedFileName.indexOf(".") != -1) {
			return resolvedFileName;
		}
		return resolvedFileName + defaultExt;
	}
}
