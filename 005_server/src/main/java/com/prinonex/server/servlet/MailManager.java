/*
 * Sends mail through Commons Email over a JavaMail session built from the SMTP part of the
 * database configuration, and reads messages from a POP3 inbox. The constructor and reload both
 * run configure, which caches the SMTP and POP3 settings and the session that every send uses. The
 * public send methods all lead into sendEmail. sendToRecipients and sendChecked first pass each
 * address list through normalizeAddresses, which completes bare names with the default domain and
 * applies the allowed-domain list. fetchInbox reads the configured POP3 account and returns the
 * sender and subject of each message, and the messages are removed from the server as they are
 * read.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.Pop3Configuration;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SMTPConfiguration;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;

import org.apache.commons.mail.ByteArrayDataSource;
import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;

public class MailManager {

	private SMDDatabaseConfiguration dbConfig;
	private SMTPConfiguration smtpConfig;
	private Pop3Configuration pop3Config;

	/**
	 * Built on each configure call and shared by every send; its authenticator carries the SMTP
	 * user and password.
	 */
	private Session mailSession;

	public MailManager(SMDDatabaseConfiguration dbConfig) {
		this.dbConfig = dbConfig;
		configure();
	}

	private void configure() {
		// With no email configuration, configure returns early and the SMTP, POP3 and session
		// fields keep what they held before: null on first construction, or the previous values
		// after a reload.
		if (dbConfig.getEmailConfiguration() == null) {
			LogManager.logError("Email Configuration not defined");
			return;
		}
		this.smtpConfig = dbConfig.getEmailConfiguration().getSmtpConfig();
		this.pop3Config = dbConfig.getEmailConfiguration().getPop3Config();
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", smtpConfig.getServer());
			props.put("mail.smtp.auth", String.valueOf(smtpConfig.isAuthenticate()));
			// A failure here is only logged, so construction still succeeds; mailSession then
			// keeps its earlier value while smtpConfig and pop3Config already hold the new
			// settings.
			mailSession = Session.getInstance(props,
					new DefaultAuthenticator(smtpConfig.getUser(), smtpConfig.getPassword()));
			mailSession.setDebug(smtpConfig.isDebug());
		} catch (Exception ex) {
			LogManager.logError("Unable to init mail manager", ex);
		}
	}

	/**
	 * The event is not consulted; reloading swaps the configuration and rebuilds the cached
	 * settings and session.
	 */
	public void reload(SMDDatabaseConfiguration dbConfig, ConfigReloadEvent event) throws ServerException {
		this.dbConfig = dbConfig;
		configure();
	}

	public void sendToRecipients(List<String> sendTo, List<String> cc, List<String> bcc, String title, String message,
			int mailAttachmentAsWhat, String extension, String mimeType, byte[] bytes)
			throws MessagingException, EmailException, IOException, ServerException {
		sendTo = normalizeAddresses(sendTo);
		cc = normalizeAddresses(cc);
		bcc = normalizeAddresses(bcc);
		// If every list is empty after normalization there is nothing to send, so the call returns
		// quietly. A send failure is logged and swallowed rather than thrown, but a domain
		// rejection from normalizeAddresses above still reaches the caller.
		if (sendTo.size() == 0 && cc.size() == 0 && bcc.size() == 0)
			return;
		try {
			sendEmail(null, null, sendTo, cc, bcc, title, message, mailAttachmentAsWhat, mimeType, extension, bytes);
			LogManager.logInfo("Mail " + title + " sent successfully");
		} catch (Exception ex) {
			LogManager.logError("Mail Failed", ex);
		}
	}

	public void sendChecked(String fromE, String fromName, List<String> sendTo, List<String> cc, List<String> bcc,
			String subject, String message, int mailAttachmentAsWhat, String mimeType, String attName, byte[] bytes)
			throws MessagingException, EmailException, IOException, ServerException {
		sendTo = normalizeAddresses(sendTo);
		cc = normalizeAddresses(cc);
		bcc = normalizeAddresses(bcc);
		// Unlike sendToRecipients, empty lists are an error here, and the exception carries a
		// localized message.
		if (Utils.checkNullEmpty(sendTo) && Utils.checkNullEmpty(cc) && Utils.checkNullEmpty(bcc)) {
			throw new ServerException(
					SMDResourceBundle.getInstance().getServerString("MailManager.NoValidEmail.msg"));
		}
		sendEmail(fromE, fromName, sendTo, cc, bcc, subject, message, mailAttachmentAsWhat, mimeType, attName, bytes);
	}

	private List<String> normalizeAddresses(List<String> emails) throws ServerException {

		LogManager.logDebug("Original Emails:" + emails);

		List<String> valid = new ArrayList<String>();
		String defaultDomain = dbConfig.getEmailConfiguration().getDefaultDomain();
		List<String> validDomains = dbConfig.getEmailConfiguration().getValidDomains();
		for (int i = 0; i < emails.size(); i++) {
			String email = emails.get(i);

			// Append default email domain
			if (email.indexOf("@") == -1) {
				email = email + "@" + defaultDomain;
			}
			// Filter the email based on valid domains,
			// Throw exception if configured for any invalid emails
			if (dbConfig.getEmailConfiguration().isDomainValidationEnabled()) {
				String domain = email.substring(email.indexOf("@") + 1);
				if (!Utils.containsIgnoreCase(validDomains, domain)) {
					throw new ServerException(MessageFormat.format(SMDResourceBundle.getInstance()
							.getServerString("MailManager.EmailBelongsToInvalidDomain.msg"), domain));
				} else {
					valid.add(email);
				}
			} else {
				valid.add(email);
			}
		}

		LogManager.logDebug("Filtered Emails:" + valid);
		return valid;
	}

	public void sendText(List<String> sendTo, String subject, String text)
			throws MessagingException, EmailException, IOException {
		// With mode 2 and no bytes only the body text is used; the text/html type makes sendEmail
		// build an HtmlEmail.
		sendEmail(null, null, sendTo, null, null, subject, text, 2, "text/html", null, null);
	}

	public void sendWithAttachment(List<String> sendTo, String subject, String text, String extension, byte[] attachment)
			throws MessagingException, EmailException, IOException {
		// Mode 1 with no mime type gives a plain multipart mail whose bytes go out as a regular
		// attachment named by extension.
		sendEmail(null, null, sendTo, null, null, subject, text, 1, null, extension, attachment);
	}

	public void sendEmail(String fromE, String fromName, List<String> sendTo, List<String> cc, List<String> bcc,
			String subject, String text, int mailAttachmentAsWhat, String mimeType, String extension, byte[] bytes)
					throws MessagingException, EmailException, IOException {

		MultiPartEmail email = null;
		// HtmlEmail is chosen only for a text/html mime type, and the casts to HtmlEmail further
		// down depend on this choice.
		if (Utils.checkEqualsIgnoreNullAndCase(mimeType, "text/html")) {
			email = new HtmlEmail();
		} else {
			email = new MultiPartEmail();
		}

		email.setMailSession(mailSession);

		// The sender is the configured from address, or the SMTP user if that is empty; a
		// caller-supplied fromE only becomes the Reply-To address.
		String mailFrom = !Utils.checkNullEmpty(smtpConfig.getFromEmail())?smtpConfig.getFromEmail():smtpConfig.getUser();
		email.setFrom(mailFrom, SMDResourceBundle.getInstance().getServerString("MailManager.FromMail"));
		email.setSubject(subject);

		if (!Utils.checkNullEmpty(fromE)) {
			if (fromName != null) {
				email.addReplyTo(fromE, fromName);
			} else {
				email.addReplyTo(fromE);
			}
		}

		if (sendTo != null) {
			for (int i = 0; i < sendTo.size(); i++) {
				email.addTo(sendTo.get(i));
			}
		}

		if (cc != null) {
			for (int i = 0; i < cc.size(); i++) {
				email.addCc(cc.get(i));
			}
		}

		if (bcc != null) {
			for (int i = 0; i < bcc.size(); i++) {
				email.addBcc(bcc.get(i));
			}
		}

		// Null or empty text leaves the body unset, which matters when the body comes from the
		// bytes below.
		if (!Utils.checkNullEmpty(text)) {
			email.setMsg(text);
		}

		// The mode decides what the bytes are. In mode 2, non-HTML bytes are attached inline and
		// HTML bytes become the HTML body. Mode 4 always makes them the HTML body, which needs
		// mimeType text/html so that email is an HtmlEmail. Any other mode attaches them, using
		// extension as both the file name and the description. HTML bytes are decoded with the
		// platform default charset.
		if (bytes != null) {
			ByteArrayDataSource dataSource = new ByteArrayDataSource(bytes, mimeType);
			// 2: inline, 4: HTML body, anything else: attachment
			if (mailAttachmentAsWhat == 2) {
				if (!mimeType.equalsIgnoreCase("text/html")) {
					email.attach(dataSource, extension, extension, "inline");
				} else {
					((HtmlEmail) email).setHtmlMsg(new String(bytes));
				}
			} else if (mailAttachmentAsWhat == 4) {
				((HtmlEmail) email).setHtmlMsg(new String(bytes));
			} else {
				email.attach(dataSource, extension, extension, "attachment");
			}
		}
		email.send();
	}

	public List<Map<String, String>> fetchInbox() {
		return fetchMessages(pop3Config.getServer(), pop3Config.getUser(), pop3Config.getPassword());
	}

	/**
	 * Connects to the POP3 store, reads every INBOX message into a map and flags it DELETED;
	 * returns null if any step fails.
	 */
	public static List<Map<String, String>> fetchMessages(String host, String userName, String password) {
		Store store = null;
		Folder folder = null;
		try {
			// Uses the JVM-wide default session built from system properties, not the instance's
			// SMTP session, and supplies no authenticator.
			Properties props = System.getProperties();
			Session session = Session.getDefaultInstance(props, null);
			// create the POP3 store object and connect with the pop server do not
			// support SSL.
			store = session.getStore("pop3");
			store.connect(host, userName, password);

			folder = store.getDefaultFolder();
			if (folder == null)
				throw new ServerException("No default folder");
			folder = folder.getFolder("INBOX");
			if (folder == null)
				throw new ServerException("No POP3 INBOX");
			// open the inbox folder store.
			folder.open(Folder.READ_WRITE);

			// get the messages from the server
			Message[] messArr = folder.getMessages();
			List<Map<String, String>> results = new ArrayList<Map<String, String>>();
			for (Message mess : messArr) {
				// readMessage gives null for a message it cannot read, and that null goes into the
				// list as it is.
				results.add(readMessage(mess));
				// Flagging requires the READ_WRITE open above; with close(true) in the finally
				// block the flagged messages are expunged, so each fetch removes from the server
				// what it returned.
				mess.setFlag(Flags.Flag.DELETED, true);
			}
			return results;
		} catch (Exception ex) {
			LogManager.logInfo("Unable to recieve mails", ex);
			return null;
		} finally {
			try {
				// Runs after the return value is computed, so deletions are committed on success
				// too; errors while closing are only printed.
				if (folder != null)
					folder.close(true);
				if (store != null)
					store.close();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	/**
	 * Keeps only the first From address and the trimmed subject, under the keys email and subject;
	 * any error, including a missing subject, gives null.
	 */
	public static Map<String, String> readMessage(Message message) {
		try {
			Map<String, String> msg = new HashMap<String, String>();
			msg.put("email", ((InternetAddress) message.getFrom()[0]).getAddress());
			msg.put("subject", message.getSubject().trim());
			LogManager.logDebug("EMAIL:" + msg);
			return msg;
		} catch (Exception ex) {
			LogManager.logInfo("Unable to read message", ex);
			return null;
		}
	}

	// TEST
	public static void testConnection(String[] args) {
		String host = "mail.example";
		String userName = "scheduler@mail.example";
		String password = "<password>";
		fetchMessages(host, userName, password);
	}

}
