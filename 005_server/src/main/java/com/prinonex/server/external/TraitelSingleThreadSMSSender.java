/*
 * Sends SMS messages one at a time, with one HTTP request each. The configured URL is a template
 * whose {{USER}}, {{PASSWORD}}, {{REPLY_TO}}, {{MESSAGE}} and {{PHONE}} placeholders are filled
 * for every message. The response text is only logged, and an IOException from any request
 * propagates at once, so the messages after it are not sent.
 */
package com.prinonex.server.external;

import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.SmsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class TraitelSingleThreadSMSSender implements SmsUtils.SmsSender {

	public void sendSMS(SMSConfiguration smsConfig, String[][] messages) throws IOException {
		for (String msg[] : messages) {
			// fill the placeholders of the configured URL template
			String url = smsConfig.getUrl();
			url = Utils.replace(url, "{{USER}}", smsConfig.getUser());
			url = Utils.replace(url, "{{PASSWORD}}", smsConfig.getPassword());
			url = Utils.replace(url, "{{REPLY_TO}}", smsConfig.getReplyTo());
			// Only the message text is URL-encoded as UTF-8; user, password, reply-to and phone
			// are inserted exactly as they are.
			url = Utils.replace(url, "{{MESSAGE}}", URLEncoder.encode(msg[1], "UTF-8"));
			url = Utils.replace(url, "{{PHONE}}", msg[0]);
			String result = fetchUrl(url);
			LogManager.logDebug("Sending SMS To: " + msg[0] + " Result: " + result);
		}
	}

	/**
	 * Reads the whole response as text in the platform default charset and puts a newline before
	 * every line, so a one-line response "OK" returns "\nOK" and an empty response returns "".
	 */
	private static String fetchUrl(String urlPath) throws IOException {
		URL url = new URL(urlPath);
		URLConnection connection = url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		
		InputStream is = connection.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		StringBuffer result = new StringBuffer();
		String line;
		while ((line = br.readLine()) != null) {
			result.append("\n").append(line);
		}
		
		br.close();
		isr.close();
		is.close();
		return result.toString();
	}

}
