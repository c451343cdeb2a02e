package com.prinonex.reporter.dialogs.export;

import com.prinonex.common.ReportDetails;
import com.prinonex.reporter.dialogs.ReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The field values of a template report for each record of an "all master-detail children"
 * export: a record is either the details of one child run with its render parameters
 * (Object[]{ReportDetails, Map} whose CHILD_REPORTS holds the template child reports) or plain
 * details.
 */
final class TemplateValues {
	private TemplateValues() {
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> ofRecords(ReportDetails details, List<?> childRecords) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if (childRecords == null || childRecords.isEmpty()) {
			result.add(ReportUtils.getTemplateFieldValues(details));
			return result;
		}
		for (Object record : childRecords) {
			if (record instanceof Object[]) {
				Object[] pair = (Object[]) record;
				Map<String, Object> render = (Map<String, Object>) pair[1];
				result.add(ReportUtils.getTemplateValues((ReportDetails) pair[0],
						render == null ? null : (Map<String, ReportDetails>) render.get("CHILD_REPORTS")));
			} else {
				result.add(ReportUtils.getTemplateFieldValues((ReportDetails) record));
			}
		}
		return result;
	}
}
