/*
 * Single-method request contract, which lets ServerClient route the send through a Spin proxy on
 * another thread.
 */
package com.prinonex.backup;

import com.prinonex.common.ServerException;

import java.io.IOException;
import java.util.Map;

public interface RequestSender {
	 public <T,V> T sendRequest(String servletName, int requestType, Map<String,V> para, boolean object, boolean dontWait) throws IOException, ClassNotFoundException,ServerException;
}
