package com.prinonex.openreport;

import com.prinonex.b.g;
import com.prinonex.common.LicenseValidityResult;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDDatabaseConfiguration;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserInfo;
import com.prinonex.common.Utils;
import com.prinonex.reporter.b.ab;
import com.prinonex.reporter.b.q;
import com.prinonex.reporter.c;
import com.prinonex.reporter.data.d;
import com.prinonex.ui.SMDApplet;
import com.prinonex.ui.gd;
import com.prinonex.ui.xc;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.border.LineBorder;

/**
 * OpenReport Main Action
 * This applet download and shows a report data based on unique information
 */
public class OpenReportApplet extends SMDApplet {
	private static final long serialVersionUID = 7476147746265296709L;
	private c reporter;
	private String language;

	protected void initApplet() {
		super.initApplet();
		this.reporter = c.b(this, this);
		g.c();
		g.d("Init Started");
		updateProgress(60);
		d dataSource = new d(getCodeBase(), this.reporter);
		d.b(dataSource);
		this.reporter.b(dataSource);
		dataSource.vl();
		updateProgress(70);
		reporter.f().ib("OPEN_REPORT");
		q reportManager = q.c(this.reporter);
		this.reporter.b(reportManager);
		reporter.b().b(this);
		reportManager.n(2);		
		reportManager.b((Component) this);
		com.prinonex.ui.g.c().b();
		try {
			language = getParameter("language");
			reporter.f().e(language, false);
		} catch (Exception e) {
			g.b(e);
		}
		updateProgress(90);
		hideLoadingMsg();
		showReport();
	}

	protected void destroyApplet() {
		this.reporter.h().removeAllListners();
		try {
			if (this.reporter.k() != null) {
				d.bm().tl();
			}
		} catch (ServerException e) {
			g.b(e);
		}
		q.fj();
		super.destroyApplet();
	}

	protected void showReport() {
		try {
			if (!checkMultipleWindow()) {
				return;
			}
			if (!checkLogin()) {
				return;
			}
			String reportCode = getParameterDecoded("report");
			if (reportCode == null) {
				reportCode = chooseReport();
			}
			if (reportCode == null) {
				return;
			}
			ab reportPanel = new ab(reporter);
			this.getContentPane().add(reportPanel.kj());
			reporter.b().b(reportPanel);
			reportPanel.kj().setBorder(LineBorder.createBlackLineBorder());
			this.validate();
			String key = getParameterDecoded("key");
			Map<String, Object> parameters = new HashMap<String, Object>();
			if (key != null) {
				parameters.put("EXTERNAL_KEY", key);
			}
			ReportDetails details = reporter.b().b(reportCode, null, true, null, parameters);
			reporter.b().m(details);
			g.d("After ShowReport");
		} catch (ServerException e) {
			g.b(e);
			xc.e(this, e.getMessage());
		}
	}

	private boolean checkLogin() throws ServerException {
		UserInfo user;
		SMDDatabaseConfiguration configuration;
		String userName = getParameterDecoded("login");
		String orgId = getParameterDecoded("position");
		String appName = getParameterDecoded("env");
		String password = getParameterDecoded("password");
		Object[] result;
		if (Utils.checkNullEmpty(password)) {
			String errMsg = d.bm().d(appName, userName, getParameterDecoded("smd_code"));
			if (errMsg != null) {
				xc.e(this, errMsg);
				return false;
			}
			LicenseValidityResult licenseValidity = d.bm().h(appName, userName);
			errMsg = licenseValidity.getValidityMsg();
			c.n().b(licenseValidity.getLicenseRestrictions());			
			if (!q.xi().u(errMsg)) {
				return false;
			}
			result = (Object[]) d.bm().b(userName, "", appName, language, false);
		} else {
			result = (Object[]) d.bm().b(userName, password, appName, language, true);
			LicenseValidityResult licenseValidity = d.bm().h(appName, userName);
			String licenseMessage = licenseValidity.getValidityMsg();
			c.n().b(licenseValidity.getLicenseRestrictions());
			if (!q.xi().u(licenseMessage)) {
				return false;
			}
		}
		user = (UserInfo) result[0];
        user.setPositionCode(orgId);
        reporter.b(user);
		configuration = (SMDDatabaseConfiguration) result[1];
		reporter.b(configuration);
		reporter.r().b(language);
		reporter.r().b(new Date());
		return true;
	}

	private Map<String, String> collectLevels() {
		Map<String, String> levels = new HashMap<String, String>();
		String valLvl[] = new String[] { "LVL", "lvl", "Lvl", "LEVEL", "Level", "level" };
		for (int i = 1; i <= 5; i++) {
			String val = null;
			for (int j = 0; j < valLvl.length; j++) {
				val = getParameterDecoded(valLvl[j] + i);
				if (val != null) {
					break;
				}
			}
			if (val == null) {
				continue;
			}
			levels.put("LVL" + (i), val);
		}
		return levels;
	}

	private String chooseReport() throws ServerException {
		Map<String, String> levels = collectLevels();
		List result = d.bm().d(levels);
		if (result.size() == 0) {
			xc.e(this, SMDResourceBundle.getInstance().getMessage("OpenReport.NoReportFound"));
			return null;
		}
		if (result.size() == 1) {
			return (String) ((List) result.get(0)).get(0);
		}
		List reportIds = new ArrayList();
		List reportNames = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			reportIds.add(((List) result.get(i)).get(0));
			reportNames.add(((List) result.get(i)).get(1));
		}
		gd selectReportDlg = new gd(this, SMDResourceBundle.getInstance().getTitle("OpenReport.selectReport"), null, reportIds.toArray(), reportNames.toArray(),
				(String) ((List) result.get(0)).get(0));
		selectReportDlg.h();
		return (String) selectReportDlg.f();
	}
}
