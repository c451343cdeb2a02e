/*
 * Manages saved report "treatments": named snapshots of parameter values, pivot, graphical
 * explorer, filter, group, customise-view and layout settings, each tied to a report id and user.
 * Every save method first calls findTreatmentOfType, which opens a save dialog and records in
 * controlType whether the server call should insert or update. It then fills the returned
 * treatment from the container, sends it through ReportDataAccess and reloads the report's
 * treatment list. Apply methods either let the user pick one treatment or collect automatic ones,
 * fetch full copies by id, sort them with orderTreatments, and hand each to
 * applyTreatmentInternal, which switches on the numeric treatment type.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.CustomiseViewTreatment;
import com.prinonex.common.Filter;
import com.prinonex.common.FilterTreatment;
import com.prinonex.common.FilterTreatmentData;
import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.common.GraphicalExplorerConfigTreatment;
import com.prinonex.common.GroupTreatment;
import com.prinonex.common.JidePivotLayoutTreatment;
import com.prinonex.common.JideTableLayoutTreatment;
import com.prinonex.common.Parameter;
import com.prinonex.common.ParameterTreatment;
import com.prinonex.common.PivotConfiguration;
import com.prinonex.common.PivotTreatment;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.TableLayoutProperties;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.table.PivotTableView;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.ui.IconLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TreatmentManager {

    /**
     * Lazily created single instance; getInstance creates it on first call and returns the same
     * object afterwards.
     */
    private static TreatmentManager instance = null;
    /**
     * Shared between calls: fetchTreatmentControl writes it when a save dialog is confirmed, and
     * every save method reads it through getControlType. A cancelled dialog leaves the previous
     * value in place.
     */
    private String controlType = "InsertControlType";
    /**
     * Treatment type codes. Only these two have names; the other types are numeric literals (3, 4,
     * 6, 7, 11, 12) used in both the save and apply paths.
     */
    public static final int PARAMETER_TREATMENT = 1;
    public static final int PIVOT_TREATMENT = 2;

    private TreatmentManager() {
    }

    public static TreatmentManager getInstance() {
        if (instance == null) {
            instance = new TreatmentManager();
        }
        return instance;
    }

    /**
     * Saves the report's current parameter values as a parameter treatment. Returns without saving
     * when the dialog is cancelled or yields no ReportTreatment.
     */
    public void saveParameters(ReportComponent container) {
        Object control = findTreatmentOfType(container, PARAMETER_TREATMENT);
        if (control == null) {
            return;
        }
        ReportDetails reportDetails = container.getReportDetails();
        // Narrows the full value map to the report's declared parameters so that only their values
        // get stored.
        Map valueMap = reportDetails.getParameterValueMap();
        List parameters = reportDetails.getParameters();
        valueMap = filterParameterValues(valueMap, parameters);
        // Stamps the treatment with the current user and report id before sending it. The server
        // call uses the insert-or-update choice just recorded by findTreatmentOfType.
        ParameterTreatment treatment = (ParameterTreatment) control;
        treatment.setValueMap(valueMap);
        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());
        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        refreshTreatments(reportDetails);
    }

    /**
     * Builds a new map keyed by each parameter name in upper case, copying only non-null values
     * found under that upper-case key. For example, parameters "region" and "year" with input
     * {REGION: "North", YEAR: null} give {REGION: "North"}. Keys in the input that are not listed
     * parameters are dropped, and a lower-case key in the input is never matched.
     */
    public Map<String, Object> filterParameterValues(Map<String, Object> inputValues, List<Parameter> parameters) {
        Map<String, Object> outputValues = new HashMap<String, Object>();
        for (int i = 0; i < parameters.size(); i++) {
            String parameter = parameters.get(i).getName();
            parameter = parameter.toUpperCase();
            Object value = inputValues.get(parameter);
            if (value != null) {
                outputValues.put(parameter, value);
            }
        }
        return outputValues;
    }

    /**
     * Saves the report's current PivotConfiguration as a pivot treatment. It follows the same save
     * sequence as saveParameters.
     */
    public void savePivotConfig(ReportComponent container) {
        Object control = findTreatmentOfType(container, PIVOT_TREATMENT);
        if (control == null) {
            return;
        }
        ReportDetails reportDetails = container.getReportDetails();
        PivotConfiguration pivotConfig = container.getReportDetails().getPivotConfig();
        PivotTreatment treatment = (PivotTreatment) control;
        treatment.setPivotConfigration(pivotConfig);
        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());
        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        refreshTreatments(reportDetails);
    }

    /**
     * Saves the pivot grid layout as XML under type 12. The container must be a
     * SimpleReportContainer whose view is a PivotTableView; otherwise the casts below throw
     * ClassCastException.
     */
    public void savePivotLayout(ReportComponent container) {
        Object control = findTreatmentOfType(container, 12);
        if (control == null) {
            return;
        }
        AbstractReportView view = ((SimpleReportContainer) container).getView();
        String layoutXML = ((PivotTableView) view).getLayoutXml();

        ReportDetails reportDetails = container.getReportDetails();

        JidePivotLayoutTreatment treatment = (JidePivotLayoutTreatment) control;
        treatment.setLayout(layoutXML);

        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());

        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        refreshTreatments(reportDetails);
    }

    /**
     * Saves the GraphicalExplorerConfig from the report details as a type 3 treatment.
     */
    public void saveGraphicalConfig(ReportComponent container) {

        Object control = findTreatmentOfType(container, 3);
        if (control == null) {
            return;
        }
        ReportDetails reportDetails = container.getReportDetails();
        GraphicalExplorerConfig config = container.getReportDetails().getGraphicalExplorerConfig();

        GraphicalExplorerConfigTreatment treatment = (GraphicalExplorerConfigTreatment) control;
        treatment.setGREXConfigration(config);
        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());

        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        refreshTreatments(reportDetails);
    }

    /**
     * Saves the filter stored in the report's context under "CONTAINER_FILTER" as a type 4
     * treatment. It wraps the filter in a new FilterTreatmentData, copying its text and hidden
     * columns alongside it.
     */
    public void saveFilter(ReportComponent container) {
        Object control = findTreatmentOfType(container, 4);
        if (control == null) {
            return;
        }

        ReportDetails reportDetails = container.getReportDetails();
        Filter report_filter = (Filter) reportDetails.getContextInformation("CONTAINER_FILTER");
        FilterTreatment treatment = (FilterTreatment) control;
        FilterTreatmentData treatmentData = new FilterTreatmentData();
        treatmentData.setFilter(report_filter);
        treatmentData.setFilterText(report_filter.getFilterText());
        treatmentData.setHiddenColumns(report_filter.getHiddenColumns());
        treatment.setFilterTreatmentData(treatmentData);

        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());

        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        refreshTreatments(reportDetails);
    }

    /**
     * Saves the table preference string of a TableReportView as a type 11 treatment. The container
     * must be a SimpleReportContainer holding that view class.
     */
    public void saveTableLayout(ReportComponent container) {

        Object control = findTreatmentOfType(container, 11);
        if (control == null) {
            return;
        }
        AbstractReportView view = ((SimpleReportContainer) container).getView();
        String layoutXML = ((TableReportView) view).getTablePreference();

        ReportDetails reportDetails = container.getReportDetails();

        JideTableLayoutTreatment treatment = (JideTableLayoutTreatment) control;
        treatment.setLayout(layoutXML);

        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());

        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        this.refreshTreatments(reportDetails);
    }

    /**
     * Saves customise-view table layout properties as a type 7 treatment. The properties are read
     * from the report details of the TableReportView2 view, not from the container's own details.
     */
    public void saveCustomiseView(ReportComponent container) {
        Object control = findTreatmentOfType(container, 7);
        if (control == null) {
            return;
        }

        AbstractReportView reportView = ((SimpleReportContainer) container).getView();
        TableLayoutProperties tableLayout =
                ((TableReportView2) reportView).getReportDetails().getTableLayoutInformation();
        ReportDetails reportDetails = container.getReportDetails();


        CustomiseViewTreatment treatment = (CustomiseViewTreatment) control;
        treatment.setTableLayoutProperties(tableLayout);

        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());

        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        this.refreshTreatments(reportDetails);
    }

    /**
     * Saves a group treatment (type 6) that stores only the ids of the given treatments, in array
     * order. Returns false only when no treatment came back from the dialog. It returns true even
     * if the server save failed, because that failure is only logged and shown.
     */
    public boolean saveGroup(ReportComponent container, ReportTreatment[] treatments) {
        Object control = findTreatmentOfType(container, 6);
        if (control == null) {
            return false;
        }

        List treatmentIDS = new ArrayList();
        for (ReportTreatment t : treatments) {
            treatmentIDS.add(t.getTreatmentId());
        }

        ReportDetails reportDetails = container.getReportDetails();

        GroupTreatment treatment = (GroupTreatment) control;
        treatment.setTreatments(treatmentIDS);

        treatment.setUser(ApplicationContext.getInstance().getUserInfo().getUserName());
        treatment.setReportId(reportDetails.getId());

        try {
            ReportDataAccess.getInstance().setReportTreatment(getControlType(), reportDetails.getId(), treatment);
        } catch (Exception e) {

            ClientLogger.logException(e);
            ReportPeer.getInstance().showMessage(e.getMessage());

        }
        this.refreshTreatments(reportDetails);
        return true;
    }

    /**
     * Collects treatments whose treatment type is in appTypes, then, when treatmentType is
     * non-empty, keeps only those whose application type is in treatmentType. Results are appended
     * per listed value, so a repeated value in either array adds the matching treatments again.
     * The user then chooses one through chooseTreatment.
     */
    private ReportTreatment selectTreatments(ReportDetails reportDetails, int appTypes[],
            int[] treatmentType, boolean showDialog) {

        List allTreatments = new ArrayList();
        for (int i = 0; i < appTypes.length; i++) {
            List temp = getTreatmentsOfType(reportDetails, appTypes[i]);
            if (!Utils.checkNullEmpty(temp)) {
                allTreatments.addAll(temp);
            }
        }

        if (treatmentType != null && treatmentType.length != 0) {
            List temp = new ArrayList();
            for (int i = 0; i < treatmentType.length; i++) {
                temp.addAll(filterTreatmentsByApplicationType(allTreatments, treatmentType[i]));
            }
            allTreatments = temp;
        }
        return this.chooseTreatment(allTreatments, showDialog);

    }

    private ReportTreatment selectTreatmentOfType(ReportDetails reportDetails, int type, boolean showDialog) {
        List allTreatments = getTreatmentsOfType(reportDetails, type);
        return this.chooseTreatment(allTreatments, showDialog);
    }

    /**
     * Returns null without showing anything when the list is null or empty. Otherwise it shows a
     * single-selection TreatmentTableDialog. The chosen entry is then re-fetched from the server
     * by id, so the caller gets the full server copy rather than the list entry. A cancelled
     * selection or a ServerException also yields null, the latter after logging and showing the
     * message.
     */
    private ReportTreatment chooseTreatment(List treatments, boolean showDialog) {
        if (treatments != null && treatments.size() > 0) {
            TreatmentTableDialog dialog = new TreatmentTableDialog(ReportPeer.getInstance().getParentComponent(), treatments, showDialog, false);
            dialog.setVisible(true);
            ReportTreatment treatment = dialog.getSelectedTreatment();
            if (treatment == null) {
                return null;
            }
            try {
                ReportTreatment[] backendTreatment = ReportDataAccess.getInstance().getTreatmentsByIds(
                        new String[]{treatment.getTreatmentId()});
                return backendTreatment[0];
            } catch (ServerException e) {

                ClientLogger.logException(e);
                ReportPeer.getInstance().showMessage(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Offers parameter treatments whose application type is 12 and returns the chosen one's value
     * map, or null. The "TREATMENT_SELECTION_DONE" context flag is set whether or not anything was
     * chosen.
     */
    public Map<String, Object> selectParameterValues(ReportDetails reportDetails) {
        ParameterTreatment treatment;
        int[] treatmentType = new int[]{12};
        treatment = (ParameterTreatment) selectTreatments(reportDetails, new int[]{PARAMETER_TREATMENT}, treatmentType, false);
        reportDetails.setContextInformation("TREATMENT_SELECTION_DONE", "true");
        if (treatment != null) {
            return treatment.getValueMap();
        } else {
            return null;
        }
    }

    /**
     * Filters on getTreatmentType, unlike getTreatmentsForType, which filters on
     * getApplicationType.
     */
    public List<ReportTreatment> getTreatmentsOfType(ReportDetails reportDetails, int type) {
        List<ReportTreatment> treatments = reportDetails.getTreatments();
        return filterTreatmentsByType(treatments, type);
    }

    /**
     * Always returns a new list; a null input list gives an empty result instead of an exception.
     */
    public List<ReportTreatment> filterTreatmentsByType(List<ReportTreatment> treatments, int type) {
        List<ReportTreatment> result = new ArrayList<ReportTreatment>();
        for (int i = 0; treatments != null && i < treatments.size(); i++) {
            ReportTreatment t = treatments.get(i);
            if (t.getTreatmentType() == type) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Filters the report's treatments by application type rather than treatment type. The
     * automatic-apply methods use this to find treatments for application types 11 and 12.
     */
    private List<ReportTreatment> getTreatmentsForType(ReportDetails reportDetails, int type) {
        List<ReportTreatment> treatments = reportDetails.getTreatments();
        return filterTreatmentsByApplicationType(treatments, type);
    }

    /**
     * Returns a new, possibly empty, list; null input is treated as empty.
     */
    private List<ReportTreatment> filterTreatmentsByApplicationType(List<ReportTreatment> treatments, int type) {
        List<ReportTreatment> result = new ArrayList<ReportTreatment>();
        for (int i = 0; treatments != null && i < treatments.size(); i++) {
            ReportTreatment t = treatments.get(i);
            if (t.getApplicationType() == type) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Reloads the report's treatments from the server. The report details receive the result of a
     * second getTreatments call, while the report tree receives the list from the first call. Tree
     * storage is skipped when the view mode is 5. A ServerException is only logged, leaving both
     * the details and the tree unchanged.
     */
    public void refreshTreatments(ReportDetails reportDetails) {
        try {
            List o = ReportDataAccess.getInstance().getTreatments(reportDetails.getId());

            // Set the refreshed treatments
            reportDetails.setTreatments(ReportDataAccess.getInstance().getTreatments(reportDetails.getId()));
            if (ApplicationContext.getInstance().getReportState().getViewMode() != 5) {
                storeTreatments(reportDetails.getId(), o);
            }
        } catch (ServerException e) {

            ClientLogger.logException(e);
        }

    }

    private void storeTreatments(String reportId, List treatments) {
        ApplicationContext.getInstance().getMainPanel().getReportTree().setTreatments2(reportId, treatments);
    }

    /**
     * Lets the user pick one treatment of the given treatment type, with the dialog's showDialog
     * flag set. The picked treatment is then applied through applyTreatment; nothing happens when
     * the pick is cancelled.
     */
    private void applyTreatmentsOfType(
            ReportComponent reportContainer,
            int type) {
        ReportDetails reportDetails = reportContainer.getReportDetails();
        ReportTreatment treatment = selectTreatmentOfType(reportDetails, type, true);
        if (treatment == null) {
            return;
        }
        applyTreatment(reportContainer, treatment);
    }

    /**
     * Public entry point for applying one treatment. It always passes showDialog true, so a
     * parameter treatment opens the parameter dialog.
     */
    public void applyTreatment(ReportComponent reportContainer,
            ReportTreatment treatment) {
        applyTreatmentInternal(reportContainer, treatment, true);
    }

    /**
     * Applies one treatment to the container, dispatching on its treatment type; unknown types
     * fall through and do nothing. showDialog matters only for parameter treatments: with false,
     * as in applyAutoTreatments, they are skipped entirely.
     */
    private void applyTreatmentInternal(ReportComponent reportContainer,
            ReportTreatment treatment, boolean showDialog) {
        if (treatment == null) {
            return;
        }
        ClientLogger.logMessage("Applying treatment: " + treatment.getTreatmentName());
        // Only parameter treatments may target composite views. Other types do nothing on a
        // CompositeReportView and are redirected to the top view of a SplitDetailReportView.
        // reportDetails below is therefore read from that top view.
        if (treatment.getTreatmentType() != PARAMETER_TREATMENT) {
            if (reportContainer instanceof CompositeReportView) {
                return;
            } else if (reportContainer instanceof SplitDetailReportView) {
                reportContainer = ((SplitDetailReportView) reportContainer).getTopView();

            }
        }

        ReportDetails reportDetails = reportContainer.getReportDetails();
        int advOpts;
        Filter filter;
        FilterTreatmentData treatmentData;
        switch (treatment.getTreatmentType()) {
            case PARAMETER_TREATMENT:
                ParameterTreatment paraTreatment = (ParameterTreatment) treatment;
                if (paraTreatment != null && showDialog) {
                    Map valueMap = paraTreatment.getValueMap();
                    // Reads the "PARA-DIALOG-COLUMN" advance option as an int, defaulting to -1
                    // when it is missing or not parsable by Utils.getInt. The value is passed to
                    // the parameter dialog.
                    advOpts = Utils.getInt(Utils.getFlagValue(reportDetails.getGeneralReportDefinition().getAdvanceOptions(),
                            "PARA-DIALOG-COLUMN"), -1);
                    // Shows the parameter dialog prefilled with the treatment's saved values. The
                    // report is re-run only when the dialog returns a non-null map, so cancelling
                    // leaves the report as it was.
                    valueMap = ReportPeer.getInstance().
                            showParameterDialog(reportDetails.getParameters(),
                            reportDetails.getDatasourceId(),
                            reportDetails.getParameterValueMap(),
                            reportDetails.getMasterKeyDetails(),
                            true, valueMap, advOpts,
                            reportDetails.getGeneralReportDefinition().isShowAllButton());
                    if (valueMap != null) {
                        ReportPeer.getInstance().runReport(reportContainer,
                                false, false, valueMap, false);
                    }
                }
                break;
            case PIVOT_TREATMENT:
                PivotTreatment pivotTreatment = (PivotTreatment) treatment;
                if (pivotTreatment != null) {
                    ReportPeer.getInstance().applyPivotConfiguration(reportContainer,
                            reportContainer.getReportDetails(),
                            pivotTreatment.getPivotConfiguration());
                }
                break;

            case 3:
                GraphicalExplorerConfigTreatment graphicalTreatment = (GraphicalExplorerConfigTreatment) treatment;
                if (graphicalTreatment != null) {
                    // Copies the saved options into the report's existing GraphicalExplorerConfig
                    // instead of replacing the object, then applies that updated config to the
                    // container.
                    reportDetails.getGraphicalExplorerConfig().copyOptions(graphicalTreatment.getGREXConfiguration());
                    ReportPeer.getInstance().applyGraphicalExplorerConfig(reportContainer, reportDetails.getGraphicalExplorerConfig());
                }
                break;
            case 4:
                FilterTreatment filterTreatment = (FilterTreatment) treatment;
                if (filterTreatment != null) {
                    treatmentData = filterTreatment.getFilterTreatmentData();
                    if (treatmentData != null) {
                        filter = treatmentData.getFilter();
                        // A treatment saved without a Filter object still applies: a new Filter is
                        // created and receives the saved text and hidden columns. The cast below
                        // requires a SimpleReportContainer.
                        if (filter == null) {
                            filter = new Filter();
                        }
                        filter.setFilterText(treatmentData.getFilterText());
                        filter.setHiddenColumns(treatmentData.getHiddenColumns());
                        try {
                            ReportPeer.getInstance().applyFilter((SimpleReportContainer) reportContainer,
                                    filter);
                        } catch (ServerException e) {

                            IconLoader.showMessage(reportContainer.getComponent(), e.getMessage());
                            ClientLogger.logException(e);
                        }
                    }
                }
                break;
            case 6:
                GroupTreatment group = (GroupTreatment) treatment;
                if (group != null) {
                    // A group holds only treatment ids. A null id list ends the method here, while
                    // an empty list reaches the server call with no ids.
                    List ids = group.getTreatments();
                    if (ids == null) {
                        return;
                    }
                    ReportTreatment[] treatments = null;
                    try {
                        treatments = ReportDataAccess.getInstance().getTreatmentsByIds(
                                (String[]) ids.toArray(new String[ids.size()]));
                        // Members are fetched, put into the fixed orderTreatments sequence and
                        // applied recursively with the same showDialog flag. Null entries from the
                        // server are skipped, and a nested group is expanded the same way.
                        treatments = orderTreatments(treatments);
                        for (ReportTreatment t : treatments) {
                            if (t != null) {
                                applyTreatmentInternal(reportContainer, t, showDialog);
                            }
                        }
                    } catch (ServerException e) {

                        ClientLogger.logException(e);
                        IconLoader.showMessage(reportContainer.getComponent(), e.getMessage());
                    }
                }
                break;
            case 7: {
                CustomiseViewTreatment customiseView = (CustomiseViewTreatment) treatment;
                // Applies only when the report's original type is 2 and the view is a
                // TableReportView2. The layout is set first and then applied, so the view applies
                // the new properties.
                if (customiseView != null && reportDetails.getOriginalType() == 2) {
                    TableLayoutProperties customiseViewProperties =
                            customiseView.getTableLayoutProperties();
                    AbstractReportView reportView = ((SimpleReportContainer) reportContainer).getView();
                    if (reportView instanceof TableReportView2) {
                        ((TableReportView2) reportView).setTableLayout(customiseViewProperties);
                        ((TableReportView2) reportView).applyTableLayout();

                    }
                }
                break;
            }
            case 11: {
                JideTableLayoutTreatment tableLayout = (JideTableLayoutTreatment) treatment;
                // Applies only to original types 2 or 33 and only when the view is a
                // TableReportView; any other view is left unchanged.
                if (tableLayout != null && (reportDetails.getOriginalType() == 2
                        || reportDetails.getOriginalType() == 33)) {
                    AbstractReportView reportView = ((SimpleReportContainer) reportContainer).getView();
                    if (reportView instanceof TableReportView) {
                        ((TableReportView) reportView).setTablePreference(tableLayout.getLayout());
                    }
                }
                break;
            }
            case 12: {
                JidePivotLayoutTreatment pivotLayout = (JidePivotLayoutTreatment) treatment;
                // Handled only for reports SMDUtils.isTableReport accepts. The action depends on
                // the view class, and the first instanceof check that matches wins. A
                // TableReportView2 opens a pivot view from the layout instead of setting it
                // directly.
                if (pivotLayout != null && SMDUtils.isTableReport(reportDetails.getOriginalType())) {
                    AbstractReportView reportView = ((SimpleReportContainer) reportContainer).getView();

                    if (reportView instanceof TableReportView) {
                        ((TableReportView) reportView).savePivotLayout(pivotLayout);
                    } else if (reportView instanceof PivotTableView) {
                        ((PivotTableView) reportView).setLayout(pivotLayout.getLayout());
                    } else if (reportView instanceof TableReportView2) {
                        ((TableReportView2) reportView).openPivotView(1, pivotLayout);
                    }
                }
            }

        }
    }

    /**
     * Returns a new array with the first treatment of type 1, then 4, then 3, then 2 (each only if
     * present), followed by all other non-null entries in their original order. Nulls are dropped,
     * so the result may be shorter than the input. For example, [pivot(2), filter(4), layout(11),
     * parameter(1)] becomes [parameter, filter, pivot, layout]. When a type occurs twice, only its
     * first occurrence is moved forward; the second stays in the trailing part.
     */
    private ReportTreatment[] orderTreatments(ReportTreatment[] treatments) {
        List oList = new ArrayList();
        int index = indexOfTreatmentType(treatments, 1);
        if (index != -1) {
            oList.add(treatments[index]);
        }

        index = indexOfTreatmentType(treatments, 4);
        if (index != -1) {
            oList.add(treatments[index]);
        }
        index = indexOfTreatmentType(treatments, 3);
        if (index != -1) {
            oList.add(treatments[index]);
        }
        index = indexOfTreatmentType(treatments, 2);
        if (index != -1) {
            oList.add(treatments[index]);
        }

        // The contains check stops the entries already placed above from being added a second
        // time.
        for (int i = 0; i < treatments.length; i++) {
            if (treatments[i] != null && !oList.contains(treatments[i])) {
                oList.add(treatments[i]);
            }
        }
        return (ReportTreatment[]) oList.toArray(new ReportTreatment[oList.size()]);
    }

    /**
     * Returns the index of the first non-null treatment with the given type, or -1 for a null or
     * empty array or when none match.
     */
    public int indexOfTreatmentType(ReportTreatment[] treatments, int treatmentType) {
        if (treatments == null || treatments.length == 0) {
            return -1;
        }

        for (int i = 0; i < treatments.length; i++) {
            if (treatments[i] != null && treatments[i].getTreatmentType() == treatmentType) {
                return i;
            }
        }
        return -1;

    }

    /**
     * The apply* methods below each let the user pick one treatment of a single type and apply it,
     * differing only in the type code passed.
     */
    public void applyParameterTreatments(ReportComponent reportContainer) {
        applyTreatmentsOfType(reportContainer, PARAMETER_TREATMENT);
    }

    public void applyPivotTreatments(ReportComponent reportContainer) {
        applyTreatmentsOfType(reportContainer, PIVOT_TREATMENT);
    }

    public void applyGraphicalTreatments(ReportComponent reportContainer) {
        applyTreatmentsOfType(reportContainer, 3);
    }

    public void applyFilterTreatments(ReportComponent reportContainer) {

        applyTreatmentsOfType(reportContainer, 4);
    }

    public void applyGroupTreatments(ReportComponent reportContainer) {

        applyTreatmentsOfType(reportContainer, 6);
    }

    public void applyCustomiseViewTreatments(ReportComponent reportContainer) {

        applyTreatmentsOfType(reportContainer, 7);
    }

    public void applyTableLayoutTreatments(ReportComponent reportContainer) {
        applyTreatmentsOfType(reportContainer, 11);
    }

    public void applyPivotLayoutTreatments(ReportComponent reportContainer) {
        applyTreatmentsOfType(reportContainer, 12);
    }

    /**
     * Builds a SaveTreatmentDialog for the report and type, then reads its result. Only when it
     * reports saved is controlType switched to update or insert according to isReplacing and the
     * dialog's treatment returned; otherwise the result is null and controlType is untouched.
     */
    private Object fetchTreatmentControl(ReportDetails reportDetails, int treatmentType) {
        SaveTreatmentDialog dialog2 = new SaveTreatmentDialog(
                ReportPeer.getInstance().getParentComponent(),
                reportDetails, treatmentType);

        if (dialog2.isSaved()) {
            if (dialog2.isReplacing()) {
                controlType = "UpdateControlType";
            } else {
                controlType = "InsertControlType";
            }
            return dialog2.getTreatment();
        }
        return null;
    }

    /**
     * Opens the management dialog over the report's currently loaded treatment list. Call
     * refreshTreatments first if that list may be out of date.
     */
    public void showTreatmentSummary(ReportComponent reportContainer) {
        List treatments = reportContainer.getReportDetails().getTreatments();
        ManageTreatmentDialog dialog = new ManageTreatmentDialog(reportContainer);
        dialog.setTreatments(treatments);
        IconLoader.showDialogVisible(reportContainer.getComponent(), dialog);
    }

    /**
     * Despite the name, this searches nothing: it runs the save dialog through
     * fetchTreatmentControl. It returns the resulting object only if it is a ReportTreatment, else
     * null. Every save method depends on this call to set controlType before its server call.
     */
    public Object findTreatmentOfType(ReportComponent treatmentContainer, int treatmentType) {

        ReportTreatment treatment = null;
        TreatmentTableDialog dialog = null;

        Object obj = fetchTreatmentControl(treatmentContainer.getReportDetails(), treatmentType);
        if (obj == null) {
            return null;
        }


        if (obj instanceof ReportTreatment) {
            return (ReportTreatment) obj;
        }

        return null;
    }

    /**
     * Marks the report as treated, then merges two automatic sets. The table-layout set
     * (application type 11) is fetched without a prompt; the pivot-layout set (application type
     * 12) comes from a multi-select dialog. Everything is applied with showDialog false, so any
     * parameter treatment in the merged set is skipped.
     */
    public void applyAutoTreatments(ReportComponent reportContainer) {

        reportContainer.getReportDetails().setTreatmentApplied(true);
        ReportTreatment[] treatments1 = getAutoTableLayoutTreatments(reportContainer);
        ReportTreatment[] treatments = getAutoPivotLayoutTreatments(reportContainer);
        // With no table set, the pivot set, if any, is used as is; it is already ordered by
        // getAutoPivotLayoutTreatments.
        if (treatments1 == null) {
            if (treatments != null) {
                treatments1 = new ReportTreatment[treatments.length];
                System.arraycopy(treatments, 0, treatments1, 0, treatments1.length);
            }
        } else {
            ClientLogger.logMessage("Auto apply treatment found for report");
            ReportTreatment[] tableTreatments = treatments1;
            if (treatments != null) {
                // Makes room for the worst case in which no pivot entry replaces a table entry.
                // Unused slots stay null and are removed by orderTreatments below.
                ReportTreatment[] temp = new ReportTreatment[treatments1.length + treatments.length];
                System.arraycopy(treatments1, 0, temp, 0, treatments1.length);
                treatments1 = temp;
            }

            if (treatments != null) {
                // Replace table treatments of the same type, append the rest
                int length = tableTreatments.length;
                for (ReportTreatment treatment : treatments) {
                    // The index is looked up in the original table array, so a pivot entry
                    // overwrites the table entry of the same treatment type. For example, table
                    // [parameter, filter] and pivot [filter2, pivotLayout] give [parameter,
                    // filter2, pivotLayout, null], which orders to [parameter, filter2,
                    // pivotLayout]. Two pivot entries of the same type as one table entry write
                    // the same slot, and the later one wins.
                    int index = indexOfTreatmentType(tableTreatments, treatment.getTreatmentType());
                    if (index != -1) {
                        treatments1[index] = treatment;
                    } else {
                        treatments1[length++] = treatment;
                    }
                }
                treatments1 = orderTreatments(treatments1);
            }


        }
        // Null entries are passed through and ignored by applyTreatmentInternal's null check.
        for (int i = 0; treatments1 != null && i < treatments1.length; i++) {
            applyTreatmentInternal(reportContainer, treatments1[i], false);
        }
    }

    /**
     * Fetches full copies of every treatment whose application type is 11, with no user prompt,
     * ordered by orderTreatments. Returns null when there are none or when the server call fails;
     * in that case only the message is logged.
     */
    public ReportTreatment[] getAutoTableLayoutTreatments(ReportComponent reportContainer) {

        List treatments = getTreatmentsForType(reportContainer.getReportDetails(), 11);
        List filteredTreatments = new ArrayList();

        for (int i = 0; i < treatments.size(); i++) {
            ReportTreatment treatment =
                    (ReportTreatment) treatments.get(i);
            filteredTreatments.add(treatment.getTreatmentId());

        }

        ReportTreatment treatmentArray[] = null;


        if (filteredTreatments.size() > 0) {
            try {
                treatmentArray = ReportDataAccess.getInstance().getTreatmentsByIds(
                        (String[]) filteredTreatments.toArray(new String[filteredTreatments.size()]));
                treatmentArray = orderTreatments(treatmentArray);
            } catch (ServerException e) {

                ClientLogger.logMessage(e.getMessage());
            }
        }
        return treatmentArray;
    }

    /**
     * Offers the treatments with application type 12 that are not parameter treatments in a
     * multi-selection TreatmentTableDialog (last argument true). Returns null when there are none
     * or when nothing is selected. The selected ones are fetched by id and ordered.
     */
    public ReportTreatment[] getAutoPivotLayoutTreatments(ReportComponent reportContainer) {

        List treatments = getTreatmentsForType(reportContainer.getReportDetails(), 12);
        List filteredTreatments = new ArrayList();

        for (int i = 0; treatments != null && i < treatments.size(); i++) {
            ReportTreatment treatment =
                    (ReportTreatment) treatments.get(i);
            if (treatment != null && treatment.getTreatmentType() != PARAMETER_TREATMENT) {
                filteredTreatments.add(treatment);
            }

        }

        ReportTreatment treatmentArray[] =
                null;
        if (filteredTreatments != null && filteredTreatments.size() > 0) {

            TreatmentTableDialog dialog = new TreatmentTableDialog(
                    ReportPeer.getInstance().getParentComponent(), filteredTreatments, false, true);
            dialog.setVisible(
                    true);
            List selectedTreatments =
                    dialog.getSelectedTreatments();
            if (selectedTreatments == null || selectedTreatments.size() == 0) {
                return null;
            }

            String treatmentIds[] = new String[selectedTreatments.size()];
            for (int i = 0; i < selectedTreatments.size(); i++) {
                treatmentIds[i] =
                        ((ReportTreatment) selectedTreatments.get(i)).getTreatmentId();

            }

            try {
                treatmentArray =
                        ReportDataAccess.getInstance().getTreatmentsByIds(treatmentIds);
            } catch (ServerException e) {

                // A server failure is logged and shown, and the method returns null because
                // treatmentArray is never assigned.
                ClientLogger.logException(e);
                ReportPeer.getInstance().showMessage(e.getMessage());
            }
            if (treatmentArray != null) {
                treatmentArray =
                        orderTreatments(treatmentArray);
            }

        }
        return treatmentArray;
    }

    /**
     * Returns the insert or update choice made by the most recent confirmed save dialog.
     */
    private String getControlType() {
        return controlType;
    }
}
