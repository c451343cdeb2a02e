package com.prinonex.server.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * Describes where a request comes from (reporter, scheduler, static report...), its session and,
 * for client requests, the response the keep-alive writes to.
 */
public class SourceInfo {

    private final String source;
    private final String sessionId;
    private final HttpServletResponse response;
    private final Map<String, Object> infoMap = new HashMap<String, Object>();

    public SourceInfo(String source) {
        this(source, null, null);
    }

    public SourceInfo(String source, String sessionId, HttpServletResponse response) {
        this.source = source;
        this.sessionId = sessionId;
        this.response = response;
    }

    public String getSource() {
        return source;
    }

    public String getSessionId() {
        return sessionId;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

    @Override
    public String toString() {
        return source + (sessionId == null ? "" : ":" + sessionId);
    }
}
