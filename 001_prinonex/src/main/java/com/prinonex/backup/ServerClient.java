package com.prinonex.backup;

import com.prinonex.common.EncryptionManager;
import com.prinonex.common.ReportTemplate;
import com.prinonex.common.RequestConstants;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.dialogs.LoadingGlassPane;
import com.prinonex.ui.PreferencesStore;

import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import spin.Spin;
import spin.off.SpinOffEvaluator;
import spin.off.Starter;

/**
 * Base for clients of one servlet; subclasses supply the servlet name. Holds the session cookie
 * between requests.
 */
public abstract class ServerClient extends ContextHolder {

	/**
	 * sendRequest and KeepAliveTask go through this registered instance, so it must be set before
	 * any request is made.
	 */
	private static ServerClient instance;

	/** Address of SMD servlet server */
	protected URL serverUrl;

	protected String clientIdentifier;

	/** Cookie for the connection */
	protected String cookie;

	protected PreferencesStore uiLayer;

	/** Status of cookies in the connection */
	protected boolean cookiesEnabled;

	private LoadingGlassPane waitDialog;

	static {
		// keep HTTP connections alive
		System.setProperty("http.keepAlive", "true");
	}

	public ServerClient(URL url, ApplicationContext appContext) {
		super(appContext);
		// initializes the server information
		this.serverUrl = url;

		// run Spin's off-EDT work on the client's thread pool
		Spin.setDefaultOffEvaluator(new SpinOffEvaluator(new Starter() {
			public void start(Runnable runnable) {
				executor.execute(runnable);
			}
		}));

	}

	public static void setInstance(ServerClient sc) {
		instance = sc;
	}

	public static ServerClient getInstance() {
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public String getUrlString() {
		return serverUrl.toString();
	}

	protected abstract String getServletName();

	public void setCookiesEnabled(boolean cookiesEnabled) {
		this.cookiesEnabled = cookiesEnabled;
	}

	public String getClientIdentifier() {
		return clientIdentifier;
	}

	public void setClientIdentifier(String clientIdentifier) {
		this.clientIdentifier = clientIdentifier;
	}

	public PreferencesStore getUiLayer() {
		return uiLayer;
	}

	/**
	 * The reply is not read. Clearing the cookie makes the next request start without the old
	 * session.
	 */
	public void logout() throws ServerException {
		// execute the request without waiting for the response
		this.requestData(RequestConstants.LOGOUT_REQUEST, null, false, true);
		// reset the session cookie
		this.cookie = null;
	}

	public String getLanguage() throws ServerException {
		return (String) request(RequestConstants.LANGUAGE_REQUEST, null);
	}

	public String[][] getReportDatabases() throws ServerException {
		return (String[][]) request(RequestConstants.REPORT_DATABASES_REQUEST, null);
	}

	public void loadResourceBundle(String languageCode, boolean lastLogin)
			throws ServerException {
		HashMap para = new HashMap();
		// The language is sent only when non-blank, while the flag is always sent as "true" or
		// "false".
		if (languageCode != null && languageCode.trim().length() != 0) {
			para.put("language", languageCode);
		}

		para.put("flag", String.valueOf(lastLogin));

		SMDResourceBundle bundle = (SMDResourceBundle) requestObject(
				5, para, true);
		SMDResourceBundle.setInstance(bundle);
		// update the appication context with the new bundle
		ApplicationContext.getInstance().setResourceBundle(bundle);
		// update the language of the ui info
		ApplicationContext.getInstance().getSession().setName(bundle.getLanguage());
	}

	public void loadDefaults() {
		try {
			// The reply must be an array of the defaults followed by a Boolean active flag. A
			// ServerException is logged and leaves the defaults unchanged.
			Object[] values = (Object[]) request(RequestConstants.GET_SMD_DEFAULTS_REQUEST, null);
			SMDDefaults defaults = (SMDDefaults) values[0];
			SMDDefaults.setInstance(defaults);
			ApplicationContext.getInstance().setDefaults(defaults);

			ApplicationContext.getInstance().getSession().setActive(
					((Boolean) values[1]).booleanValue());
		} catch (ServerException ex) {
			ClientLogger.logException(ex);
		}

	}

	public void savePreference(String prefKey, String prefValue)
			throws ServerException {
		Map para = new HashMap();
		para.put("PrefKey", prefKey);
		para.put("PrefValue", prefValue);
		request(RequestConstants.SET_DEFAULT_PREF_REQUEST, para);
	}

	public String getPreference(String prefkey) throws ServerException {
		Map para = new HashMap();
		para.put("PrefKey", prefkey);
		return (String) request(RequestConstants.GET_DEFAULT_PREF_REQUEST, para);
	}

	public String updateReportTemplate(ReportTemplate reportTemplate,
			boolean includeDataInReportTemplate) throws ServerException {
		Map para = new HashMap();
		para.put("ReportTemplate", reportTemplate);
		para.put("ReportTemplateDataIncluded", String
				.valueOf(includeDataInReportTemplate));
		return (String) requestObject(RequestConstants.UPDATE_REPORT_TEMPLATE_REQUEST, para, true);
	}

	/**
	 * Fetches a List from the server using requestType and afterwards recasts
	 * the List to another List of the required parameterized type. Note that is
	 * responsibilty of the programmer to provide the correct requestType to
	 * salvage this operation by a class cast exception.
	 */
	public <T> List<T> fetchList(int requestType) throws ServerException {
		// An empty map is passed rather than null.
		return this.sendListRequest(requestType, new HashMap());
	}

	public <T> List<T> sendListRequest(int requestType, Map<String, String> args)
			throws ServerException {
		return request(requestType, args);
	}

	/**
	 * Returns null when the server request fails.
	 */
	public byte[][] renderText(String[] text) {
		Map para = new HashMap();
		para.put("text", text);
		try {
			return (byte[][]) requestObject(RequestConstants.GET_RESOURCE_REQUEST, para, true);
		} catch (ServerException ex) {
			ClientLogger.logException(ex);
		}
		return null;
	}

	/**
	 * Use this method to send a request whose parameters are sent to the
	 * servlet as a single string.
	 * 
	 * @param requestType
	 *            The type of request to process.
	 * @param para
	 *            The parameters necessary to fulfill the request.
	 * @return The response of the server.
	 * @throws ServerException
	 */
	protected <T> T request(int requestType, Map<String, String> para)
			throws ServerException {
		// In string mode every parameter value must be a String, because sendRequest casts each
		// one.
		return this.requestObject(requestType, para, false);
	}

	/**
	 * Sends a request to the servlet and waits for the response.
	 * 
	 * @param requestType
	 *            The type of request to process.
	 * @param para
	 *            The parameters necessary to fulfill the request.
	 * @param object
	 *            If true the parameters are sent as a serialized object.
	 * @return Object The response of the server.
	 * @throws ServerException
	 */
	protected <T, V> T requestObject(int requestType, Map<String, V> para,
			boolean object) throws ServerException {
		return this.requestData(requestType, para, object, false);
	}

	/**
	 * Use this method to choose whether the server response is read.
	 * 
	 * @param requestType
	 *            The type of request to process.
	 * @param para
	 *            The parameters necessary to fulfill the request.
	 * @param object
	 *            If true the parameters are sent as a serialized object.
	 * @param dontWait
	 *            If true then the response is not read.
	 * @return Object The response of the server.
	 * @throws ServerException
	 */
	protected <T, V> T requestData(int requestType, Map<String, V> para,
			boolean object, boolean dontWait) throws ServerException {
		// Defaults: no keep-alive, wait pane shown, sent off the EDT.
		return requestWithOptions(requestType, para, object, dontWait, false,
				true);
	}

	protected <T, V> T requestWithOptions(int requestType, Map<String, V> para,
			boolean object, boolean dontWait, boolean timeOutThread,
			boolean showWaitGlassPane) throws ServerException {
		return this.executeRequest(this.getServletName(), requestType, para,
				object, dontWait, timeOutThread, showWaitGlassPane, true);
	}

	protected <T, V> T requestWithOptions(int requestType, Map<String, V> para,
			boolean object, boolean dontWait, boolean timeOutThread,
			boolean showWaitGlassPane, boolean offEDT) throws ServerException {
		return this.executeRequest(this.getServletName(), requestType, para,
				object, dontWait, timeOutThread, showWaitGlassPane, offEDT);
	}

	/**
	 * Sends request to the servlet with the giving name. This method will block
	 * until a response from the servlet is sent back to the client.
	 * 
	 * @param servletName
	 *            The servlet's name
	 * @param requestType
	 *            The type of request to process.
	 * @param para
	 *            The parameters necessary to fulfill the request.
	 * @param object
	 *            If true the parameters are sent as a serialized object.
	 * @param dontWait
	 *            If true then the response is not read.
	 * @return The Server response
	 * @throws com.prinonex.common.ServerException
	 */
	protected <T, V> T executeRequest(String servletName, int requestType,
			Map<String, V> para, boolean object, boolean dontWait,
			boolean timeOutThread, boolean showWaitGlassPane)
			throws ServerException {
		return executeRequest(servletName, requestType, para, object, dontWait,
				timeOutThread, showWaitGlassPane, true);
	}

	protected <T, V> T executeRequest(String servletName, int requestType,
			Map<String, V> para, boolean object, boolean dontWait,
			boolean timeOutThread, boolean showWaitGlassPane, boolean offEDT)
			throws ServerException {
		// For these request types, or whenever a "pswd" key is present, a copy without the
		// password is logged. The caller's map is left intact.
		if (requestType == 101
				|| requestType == 201
				|| (para != null && para.containsKey("pswd"))) {
			Map newPara = new HashMap(para);
			newPara.remove("pswd");
			ClientLogger.logMessage("Request Type: " + requestType
					+ ",  Para Map: " + newPara + ", Object:" + object);
		} else {
			ClientLogger.logMessage("Request Type: " + requestType
					+ ",  Para Map: " + para + ", Object:" + object);
		}

		KeepAliveTask keepAliveTask = null;
		Future futureTask = null;
		try {
			// Keep-alive runs only when requested and enabled in the defaults. If it cannot start,
			// this is logged and the request still goes out.
			if (timeOutThread && SMDDefaults.getInstance().isKeepAlive()) {
				keepAliveTask = new KeepAliveTask();
				futureTask = executor.submit(keepAliveTask);
			}
		} catch (Exception e) {
			ClientLogger.logException(e);
		}

		Object op = null;

		// The spinner is created on first use and reused. It is shown only when an applet is
		// present.
		if (showWaitGlassPane && ApplicationContext.getInstance().getApplet() != null) {
			if (waitDialog == null)
				waitDialog = LoadingGlassPane.createSpinnerPanel();
			waitDialog.setVisible(true);
			Container glassPane = (Container) ApplicationContext.getInstance().getApplet().getRootPane()
			.getGlassPane();
			waitDialog.showOnGlassPane(glassPane, glassPane.getWidth() / 2,
					glassPane.getHeight() / 2);
		}

		try {
			// The request goes through Spin only once user info exists. Otherwise it is sent on
			// the calling thread.
			if (offEDT && ApplicationContext.getInstance().getUserInfo() != null)
				op = ((RequestSender) Spin
						.off(new ClientRequestSender(this))).sendRequest(
								servletName, requestType, para, object, dontWait);
			else
				op = sendRequest(servletName, requestType, para, object,
						dontWait);
		} catch (java.lang.Exception ex) {
			ClientLogger.logMessage("Error on Client");
			ClientLogger.logException(ex);
			throw new ServerException("Error on Client" + '\n' + ex.getMessage());
		} catch (Throwable e) {
			ClientLogger.logMessage("Failed while getting data on Client: " + e);
			throw new ServerException("Critical Error on Client" + '\n'
					+ e.toString());
		} finally {
			// The flag stops further pings, and cancel(true) interrupts the task's sleep.
			if (keepAliveTask != null)
				keepAliveTask.setRunning(false);

			if (futureTask != null && !futureTask.isDone())
				futureTask.cancel(true);
			if (showWaitGlassPane && waitDialog != null) {
				waitDialog.setVisible(false);
				((Container) ApplicationContext.getInstance().getApplet().getRootPane().getGlassPane())
				.setVisible(false);
			}

		}

		// The server can return a ServerException as the response object; it is thrown here.
		if (op instanceof ServerException) {
			throw (ServerException) op;
		}
		return (T) op;
	}

	/**
	 * Pings the server every frequency seconds, up to maxTime/frequency + 1 times. For example,
	 * 1800 and 60 give 31 pings. A frequency of 0 throws ArithmeticException before the loop
	 * starts.
	 */
	private static class KeepAliveTask implements Runnable {
		private boolean running = true;

		private int count = 0;

		public KeepAliveTask() {

		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		public boolean isRunning() {
			return running;
		}

		public void run() {
			ClientLogger.logMessage("Keep-Alive started");
			// get how many times I have asked for keep_alive
			int defaultSessTime = SMDDefaults.getInstance()
					.getKeepAliveMaxTime()
					/ SMDDefaults.getInstance().getKeepAliveFrequency();
			try {
				while (count <= defaultSessTime) {
					Thread.sleep(SMDDefaults.getInstance()
							.getKeepAliveFrequency() * 1000);
					if (isRunning()) {
						ClientLogger.logMessage("Keep Alive Setting Status");
						// Pings take the normal request path, so they are logged and also show the
						// wait pane.
						ServerClient.getInstance().request(RequestConstants.PING_REQUEST, null);
						ClientLogger.logMessage("Keep-Alive Status Set done");
						count++;
					}
				}
			} catch (InterruptedException ex) {
				ClientLogger.logMessage("Exception:" + ex);
			} catch (Exception ex) {
				ClientLogger.logMessage("Exception:" + ex);
			}
			ClientLogger.logMessage("Keep-Alive Finished");
		}
	};

	/**
	 * With a SynchronousQueue nothing waits in line. Once 10 threads are busy, further submissions
	 * are rejected with RejectedExecutionException.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 10, 300L,
			TimeUnit.SECONDS, new SynchronousQueue());

	public <T, V> T sendRequest(String servletName, int requestType,
			Map<String, V> para, boolean object, boolean dontWait)
			throws IOException, ClassNotFoundException, ServerException {

		// The connection and cookie come from the registered instance, not necessarily from this
		// object.
		URLConnection serverConnection = getInstance().openConnection(
				servletName);

		Object serverResp = null;
		ObjectOutputStream out = null;
		// send the request to the server
		if (object) {
			// send the string and the object
			serverConnection.setRequestProperty("Content-Type",
			"application/x-java-serialized-object");
			// Object mode writes two objects: the request type as a String, then the parameter
			// map.
			out = new ObjectOutputStream(serverConnection.getOutputStream());
			out.writeObject(String.valueOf(requestType));
			out.writeObject(para);
		} else {
			// send a unipart string
			out = new ObjectOutputStream(serverConnection.getOutputStream());

			// create the inputString to send to the servlet
			StringBuffer buffer = new StringBuffer();
			// String mode writes one String such as "&RequestType=7&key=value". Values are not
			// encoded and null values are left out.
			buffer.append("&").append("RequestType").append(
			"=").append(requestType);

			if (para != null) {
				Iterator iter = para.entrySet().iterator();
				Map.Entry entry = null;
				String key = null;
				String value = null;

				while (iter.hasNext()) {
					entry = (Map.Entry) iter.next();
					key = (String) entry.getKey();
					value = (String) entry.getValue();

					if (value != null) {
						buffer.append("&").append(key).append("=").append(value);
					}
				}

			}
			out.writeObject(buffer.toString());
		}

		out.close();
		out.flush();

		// capture the cookie if exists
		getInstance().captureCookie(serverConnection);

		// get the server response back
		InputStream responseObject = serverConnection.getInputStream();

		if (!dontWait) {
			ObjectInputStream in = new ObjectInputStream(responseObject);
			serverResp = in.readObject();

			// check for compression
			if (serverResp instanceof String
					&& (Utils.checkEquals(serverResp,
							"SMD_COMPRESSED_STREAM") || Utils
							.checkEquals(serverResp,
									"SMD_COMPRESSED_ENCRYPTED_STREAM"))) {

				// decompress any compressed object received
				byte[] bytes = (byte[]) in.readObject();
				if (Utils.checkEquals(serverResp,
						"SMD_COMPRESSED_ENCRYPTED_STREAM")) {
					// Requires user info holding the encryption key.
					bytes = EncryptionManager.getInstance().decryptData(bytes,
							ApplicationContext.getInstance().getUserInfo().getEncryptKey());
				}
				ObjectInputStream bIn = new ObjectInputStream(
						new ByteArrayInputStream(Utils.decompress(bytes)));
				serverResp = bIn.readObject();
				bIn.close();
			} else if (serverResp instanceof String
					&& Utils.checkEquals(serverResp,
							"SMD_ENCRYPTED_STREAM")) {
				byte[] bytes = (byte[]) in.readObject();
				// data was encrypetd on the server so decrypt it
				byte[] b = EncryptionManager.getInstance().decryptData(bytes,
						ApplicationContext.getInstance().getUserInfo().getEncryptKey());
				ObjectInputStream bIn = new ObjectInputStream(
						new ByteArrayInputStream(b));
				serverResp = bIn.readObject();
				bIn.close();
			}

			in.close();
		}

		responseObject.close();

		// Null when dontWait is set.
		return (T) serverResp;
	}

	/**
	 * This method opens a URL connection to the given servlet address.
	 * 
	 * @param servletName
	 *            The servlet's name
	 * @return URLConnection The connection with the servlet.
	 * @throws IOException
	 */
	protected URLConnection openConnection(String servletName)
			throws IOException {

		URLConnection servletConnection = new URL(servletName)
		.openConnection();

		servletConnection.setDoInput(true);
		servletConnection.setDoOutput(true);
		servletConnection.setUseCaches(false);
		// This changes the default for connections created later; this connection already has
		// caching off.
		servletConnection.setDefaultUseCaches(true);

		// give the cookie back to the server if needed
		if (this.cookiesEnabled && this.cookie != null)
			servletConnection.setRequestProperty("Cookie", this.cookie);

		return servletConnection;
	}

	/**
	 * Captures the cookie out of the given connection.
	 */
	protected void captureCookie(URLConnection servletConnection) {
		// capture the cookie if asked for
		if (cookiesEnabled) {
			// Retrieve a cookie from the server's response header.
			String keyName = null;
			// Index 0 is skipped, and the loop ends at the first null key.
			for (int j = 1; (keyName = servletConnection.getHeaderFieldKey(j)) != null; j++) {
				// If a cookie was sent, save it for later use.
				if (keyName.equals("Set-Cookie") && this.cookie == null) {
					this.cookie = servletConnection.getHeaderField(j);
					break;
				}
			}
		}
	}

	/**
	 * Sets the cookie to reuse in future requests.
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
