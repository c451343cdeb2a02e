/*
 * Adapts a ServerClient to RequestSender by forwarding each call unchanged, so ServerClient can
 * wrap it with Spin.off and send requests away from the UI thread.
 */
package com.prinonex.backup;

import com.prinonex.common.ServerException;

import java.io.IOException;
import java.util.Map;

public class ClientRequestSender implements RequestSender {
	private ServerClient target;

	public ClientRequestSender(ServerClient client) {
		this.target = client;
	}

	public <T,V> T sendRequest(String servletName, int requestType, Map<String,V> para, boolean object, boolean dontWait)
			throws IOException, ClassNotFoundException, ServerException {
		return target.sendRequest(servletName, requestType, para, object,
				dontWait);
	}
}
