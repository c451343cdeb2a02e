/*
 * Keeps a process-wide registry of database functions defined in configuration XML, and runs them
 * by id. loadFunctions reads each "function" child element of the given node through parseFunction
 * and stores it in a map keyed by its id attribute. executeFunction looks up that entry and passes
 * it, with the caller's parameters, to the function DAO of the named environment. The map is
 * shared by all callers of the single eagerly created instance, so functions must be loaded before
 * they can be executed.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.XMLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CallableFunctionRegistry {
	private static CallableFunctionRegistry instance = new CallableFunctionRegistry();

	private Map<String, CallableFunction> functions = new HashMap<String, CallableFunction>();

	private CallableFunctionRegistry() {
	}

	public static CallableFunctionRegistry getInstance() {
		return instance;
	}

	public void loadFunctions(Node docNode) {
		try {
			NodeList alNodes = docNode.getChildNodes();

			for (int i = 0; i < alNodes.getLength(); i++) {
				Node actNode = alNodes.item(i);
				String nodeName = actNode.getNodeName();

				if (nodeName.equals("function")) {
					CallableFunction actFunction = parseFunction(actNode);
					// A later definition with the same id replaces an earlier one. Text and other
					// non-function child nodes are skipped.
					functions.put(actFunction.getId(), actFunction);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.logError("CALLABLE FUNCTIONS", e);
		}
	}

	private CallableFunction parseFunction(Node docNode) {
		String id = ((Element) docNode).getAttribute("id");
		// Boolean.valueOf is true only for "true" in any case. A missing attribute gives an empty
		// string from the DOM and so false.
		boolean enabled = Boolean.valueOf(((Element) docNode).getAttribute("enable")).booleanValue();
		NodeList alNodes = docNode.getChildNodes();

		String oracleFuncName = null;
		List<String> arguments = new ArrayList<String>();

		for (int i = 0; i < alNodes.getLength(); i++) {
			Node actNode = alNodes.item(i);
			String nodeName = actNode.getNodeName();

			// If the function-name element repeats, the last one wins. If it is absent, the name
			// stays null.
			if (nodeName.equals("oracle-func-name")) {
				oracleFuncName = XMLUtils.getNodeValue(actNode);
			} else if (nodeName.equals("argument")) {
				// Argument values are kept in document order.
				arguments.add(XMLUtils.getNodeValue(actNode));
			}
		}

		return new CallableFunction(id, oracleFuncName, arguments, enabled);
	}

	/**
	 * Returns the DAO result, or null when the id is unknown or the call throws SQLException, so
	 * callers cannot tell those two cases apart from a null result.
	 */
	public String executeFunction(String env, String function, Map<String, Object> paraMap) {
		LogManager.logDebug("Function: " + function + " Para Map: " + paraMap);
		CallableFunction func = functions.get(function);

		if (func == null) {
			LogManager.logInfo("CALLABLE FUNC: Function " + function + " not found");
			return null;
		}

		// invoke dao
		try {
			return ServerManager.getInstance().getEnvironment(env).getDaoFactory().getFunctionDAO().executeFunction(func, paraMap);
		} catch (SQLException e) {
			LogManager.logError("CALLABLE FUNC:", e);
		}

		return null;
	}

	public static final class CallableFunction {
		private boolean enabled = true;
		private String id;
		private String oracleFuncName;
		private List<String> arguments;

		public CallableFunction(String id, String oracleFuncName, List<String> arguments, boolean enabled) {
			this.id = id;
			this.oracleFuncName = oracleFuncName;
			this.arguments = arguments;
			this.enabled = enabled;
		}

		public String getId() {
			return id;
		}

		public String getOracleFuncName() {
			return oracleFuncName;
		}

		public List<String> getArguments() {
			return arguments;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}
}
