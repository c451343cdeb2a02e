/*
 * Sends a whole batch of SMS messages in one multipart HTTP POST to the configured URL. Each
 * [phone, text] pair becomes a "phone,text" line of an in-memory file named SMS.txt, uploaded with
 * the configured user and password and mode "job". A status other than 200 raises an IOException,
 * a successful response body is only logged, and the connection is released in every case.
 */
package com.prinonex.server.external;

import com.prinonex.common.SMSConfiguration;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.LogManager;
import com.prinonex.server.servlet.SmsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class TraitelBatchSMSSender implements SmsUtils.SmsSender {

	public void sendSMS(SMSConfiguration smsConfig, String[][] messages) throws IOException {
		HttpClient httpClient = new HttpClient();
		PostMethod postMethod = new PostMethod(smsConfig.getUrl());
		try {
			List<String> groups = new ArrayList<String>();
			for (String msg[] : messages) {
				// Newlines inside a text become spaces because newlines separate records in the
				// uploaded file, so {"600111222", "Hi\nthere"} becomes the line "600111222,Hi
				// there".
				String message = Utils.replace(msg[1], "\n", " ");
				groups.add(msg[0] + "," + message);
			}
			String body = Utils.getTokenSeparatedString(groups, "\n");
			LogManager.logDebug("SMS Manager: sending file: " + body);

			// The body is turned into bytes with the platform default charset.
			ByteArrayPartSource data = new ByteArrayPartSource("SMS.txt", body.getBytes());
			Part[] parts = {new StringPart("user", smsConfig.getUser()),
							new StringPart("pass", smsConfig.getPassword()),
							new StringPart("mode", "job"),
							new StringPart("submit", "Send"),
							new FilePart("file", data)
	        };

			postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));
			int result = httpClient.executeMethod(postMethod);
			// A status other than 200 is logged and reported to the caller as an IOException.
			if (result != 200) {
				LogManager.logInfo("Sending SMS Method failed: " + postMethod.getStatusLine());
				throw new IOException("Sending SMS Method failed: " + postMethod.getStatusLine());
			}

			byte[] responseBody = postMethod.getResponseBody();
			LogManager.logDebug("SMS Result: " + new String(responseBody));

		} finally {
			// Runs after success, after a non-200 status and after an exception, so the connection
			// is always given back.
			postMethod.releaseConnection();
		}
	}

}
