package com.prinonex.server.servlet;

import com.prinonex.common.RequestConstants;
import com.prinonex.common.ServerException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for the chat requests of the report client: 406 returns the messages sent since the
 * session's last fetch (waiting a while for one when there are none), 407 adds a message.
 */
public class ChatServlet extends AbstractSMDServlet {

    private static final long serialVersionUID = -2871150364982270345L;

    /**
     * session parameter for the index of the next message the session has not fetched yet
     */
    private static final String CHAT_INDEX_KEY = "ChatIndex";

    /**
     * how long a fetch waits for a new message before it returns an empty string
     */
    private static final long WAIT_TIME = 30000L;

    private final List<String> messages = new ArrayList<String>();

    @Override
    protected void processRequest(int requestType, HttpServletRequest request,
            HttpServletResponse response, ObjectInputStream in)
            throws ServletException, IOException {

        try {
            switch (requestType) {

            case RequestConstants.GET_CHAT_MESSAGE:
                getChatMessage(request, response);
                break;

            case RequestConstants.SEND_CHAT_MESSAGE:
                sendChatMessage(request, response, in);
                break;

            default:
                writeObject(response, "Request type not found");
                break;
            }
        } catch (Exception e) {
            LogManager.logError("CHAT: Error processing Request Type: " + requestType, e);
            writeObject(response, new ServerException("Request Failed\n" + e.getMessage()));
        }
    }

    /**
     * Writes back the messages sent since this session's last fetch, one a line. A session's
     * first fetch starts at the messages sent from then on.
     */
    private void getChatMessage(HttpServletRequest request,
            HttpServletResponse response) throws IOException, InterruptedException {
        if (!validateSession(request, response))
            return;
        HttpSession session = request.getSession(false);
        StringBuilder text = new StringBuilder();
        synchronized (messages) {
            Integer next = (Integer) session.getAttribute(CHAT_INDEX_KEY);
            int index = next != null ? next.intValue() : messages.size();
            if (index >= messages.size())
                messages.wait(WAIT_TIME);
            for (int i = index; i < messages.size(); i++)
                text.append(messages.get(i)).append('\n');
            session.setAttribute(CHAT_INDEX_KEY, Integer.valueOf(messages.size()));
        }
        writeObject(response, text.toString());
    }

    /**
     * Adds the message in "Data" and wakes the sessions waiting for one.
     */
    @SuppressWarnings("rawtypes")
    private void sendChatMessage(HttpServletRequest request,
            HttpServletResponse response, ObjectInputStream in) throws IOException, ClassNotFoundException {
        if (!validateSession(request, response))
            return;
        Map map = readMap(in);
        String message = (String) map.get("Data");
        synchronized (messages) {
            messages.add(message);
            messages.notifyAll();
        }
        writeObject(response, null);
    }
}
