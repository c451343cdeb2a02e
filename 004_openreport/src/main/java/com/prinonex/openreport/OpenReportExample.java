package com.prinonex.openreport;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Does the applet container's part for OpenReportApplet: hands it its parameters (login, password
 * or smd_code, env, position, language, report, key, LVL1..5) and the server URL as code base, then
 * calls init and start in a JFrame. Like the browser did for the applet, it keeps the server's
 * session cookie for all requests.
 * <p>
 * Usage: OpenReportExample &lt;server url&gt; [name=value ...], e.g.
 * OpenReportExample http://localhost:8080/prinonex/ login=ADMIN password=admin env=1 report=R1
 */
@SuppressWarnings("deprecation")
public class OpenReportExample implements AppletStub, AppletContext {

	private final URL codeBase;
	private final Map<String, String> parameters;
	private Applet applet;

	public OpenReportExample(URL codeBase, Map<String, String> parameters) {
		this.codeBase = codeBase;
		this.parameters = parameters;
	}

	/**
	 * Puts a new applet into a frame and starts it; call on the event thread.
	 */
	public OpenReportApplet open() {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		OpenReportApplet openReport = new OpenReportApplet();
		applet = openReport;
		openReport.setStub(this);
		JFrame frame = new JFrame("Open Report");
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(openReport, BorderLayout.CENTER);
		frame.setSize(1000, 700);
		frame.setVisible(true);
		openReport.init();
		openReport.start();
		return openReport;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: OpenReportExample <server url> [name=value ...]");
			return;
		}
		String server = args[0].endsWith("/") ? args[0] : args[0] + "/";
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			int pos = args[i].indexOf('=');
			if (pos > 0) {
				parameters.put(args[i].substring(0, pos), args[i].substring(pos + 1));
			}
		}
		final OpenReportExample host = new OpenReportExample(new URL(server), parameters);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				host.open();
			}
		});
	}

	// AppletStub

	public boolean isActive() {
		return applet != null;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext: no browser page, so page links and scripts go nowhere

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
