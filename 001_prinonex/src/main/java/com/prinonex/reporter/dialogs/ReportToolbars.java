/*
 * Builds the report viewer's named toolbars, each from a fixed list of action IDs, and routes
 * every button click to a caller-supplied ActionCallback together with the clicked action's ID.
 * Each public create method passes its toolbar key and action list to createToolbar, which makes
 * one button per action from resource-bundle entries keyed on that ID, adds it to a new
 * NamedCommandBar and records the bar under its key. Calling a create method again builds a fresh
 * bar and replaces the stored one for that key.
 */
package com.prinonex.reporter.dialogs;

import com.jidesoft.swing.JideButton;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.events.ActionCallback;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.NamedCommandBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

public class ReportToolbars extends ContextHolder implements ToolbarActions
{
    public static final String GENERAL_TOOLBAR = "GENERAL_TOOLBAR";
    public static final String TABLE_TOOLBAR = "TABLE_TOOLBAR";
    public static final String CHART_TOOLBAR = "CHART_TOOLBAR";
    public static final String OLAP_TOOLBAR = "OLAP_TOOLBAR";
    public static final String TREATMENT_TOOLBAR = "TREATMENT_TOOLBAR";
    public static final String CHILD_TOOLBAR = "CHILD_TOOLBAR";
    public static final String BUTTON_TOOLBAR = "BUTTON_TOOLBAR";
    public static final String LAYOUT_TOOLBAR = "LAYOUT_TOOLBAR";
    public static final String POWERED_BY_TOOLBAR_KEY = "POWERED_BY_TOOLBAR_KEY";

    /**
     * Maps some action IDs to another name; PIVOT and UNPIVOT both map to PIVOT_ANALYSIS, while
     * FILTER and NOTES map to themselves.
     */
    public static final Map<String,String> TOOLBAR_ALIASES = new HashMap<String,String>();

    static
    {
        TOOLBAR_ALIASES.put("FILTER", "FILTER");
        TOOLBAR_ALIASES.put("GREX", "GRAPHICAL_EXPLORER");
        TOOLBAR_ALIASES.put("PIVOT", "PIVOT_ANALYSIS");
        TOOLBAR_ALIASES.put("UNPIVOT", "PIVOT_ANALYSIS");
        TOOLBAR_ALIASES.put("NOTES", "NOTES");
    }

    /**
     * Last bar built for each toolbar key; a later build with the same key overwrites the entry.
     */
    private Map<String,NamedCommandBar> toolbarsByKey = new HashMap<String,NamedCommandBar>();

    public ReportToolbars(ApplicationContext context)
    {
        super(context);
    }

    private static final String[] generalActions = new String[]{
    // GENERAL : Go to previous report, Go to next Report, Filter, Sort,
    // Search, Notes, Chart Type
    "BACK", "FORWARD", "FILTER", "SORT", "SEARCH",
        "NOTES", "CHANGE_DISPLAY_TYPE"};

    public NamedCommandBar createGeneralToolbar(ActionCallback callback)
    {
        return createToolbar(GENERAL_TOOLBAR, generalActions, callback);
    }

    private static final String[] tableActions = new String[]{"GREX",
        "PIVOT", "ADVANCED_PIVOT", "UNPIVOT"};

    public NamedCommandBar createTableToolbar(ActionCallback callback)
    {
        return createToolbar(TABLE_TOOLBAR, tableActions, callback);
    }

    private static final String[] tableConfigActions = new String[]{"TABLE_CONFIG", "PIVOT_CONFIG",};
    /**
     * No chart actions are listed, so the chart toolbar is built with no buttons.
     */
    private static final String[] chartActions = new String[]{};

    public NamedCommandBar createChartToolbar(ActionCallback callback)
    {
        return createToolbar(CHART_TOOLBAR, chartActions, callback);
    }

    private static final String[] olapActions = new String[]{"SHOW_DESIGNER", "HIDE_DESIGNER", };

    public NamedCommandBar createOlapToolbar(ActionCallback callback)
    {
        return createToolbar(OLAP_TOOLBAR, olapActions, callback);
    }

    /**
     * The treatment toolbar is built from the table configuration actions, not from an array of
     * its own.
     */
    public NamedCommandBar createTreatmentToolbar(ActionCallback callback)
    {
        return createToolbar(TREATMENT_TOOLBAR, tableConfigActions, callback);
    }

    private static final String[] childActions = new String[]{"DRILLDOWN",};

    public NamedCommandBar createChildToolbar(ActionCallback callback)
    {
        return createToolbar(CHILD_TOOLBAR, childActions, callback);
    }

    private static final String[] buttonActions = new String[]{"PRINT", "SAVE", "SHOW_PARAMETERS", "HIDE_PARAMETERS",
        "REPORT_HELP", "COMMIT_CHANGES", "REFRESH"};

    public NamedCommandBar createButtonToolbar(ActionCallback callback)
    {
        return createToolbar(BUTTON_TOOLBAR, buttonActions, callback);
    }

    private static final String[] layoutActions = new String[]{"EXPAND_ALL", "COLLAPSE_ALL"};

    public NamedCommandBar createLayoutToolbar(ActionCallback callback)
    {
        return createToolbar(LAYOUT_TOOLBAR, layoutActions, callback);
    }

    private static final String[] poweredByActions = new String[]{
        "TIMER", "CANCEL_REPORT", "POWERED_BY",};

    /**
     * Builds the bar stored under POWERED_BY_TOOLBAR_KEY from the timer, cancel and powered-by
     * actions.
     */
    public NamedCommandBar setContext(ActionCallback callback)
    {
        return createToolbar(POWERED_BY_TOOLBAR_KEY, poweredByActions, callback);
    }

    private NamedCommandBar createToolbar(final String key, final String[] actions, final ActionCallback callback)
    {
        NamedCommandBar bar = new NamedCommandBar(key);

        // Turn action into callback.
        ActionListener l = new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                // One listener serves every button of the bar; the button's name, set to its
                // action ID below, tells which action fired, and JideButton is a JButton so the
                // cast holds.
                String name = ((JButton) actionEvent.getSource()).getName();
                callback.onAction(actionEvent, name);
            }
        };

        SMDResourceBundle b = SMDResourceBundle.getInstance();
        // A null action array gives a loop with no passes rather than a failure inside it.
        for (int i = 0; actions != null && i < actions.length; i++)
        {
            String name = b.getLabel("Toolbar." + actions[i]);

            // A bundle label of "NULL" means the button is created with no text.
            if (name.equals("NULL"))
            {
                name = null;
            }

            JideButton pb = new JideButton(name, IconLoader.loadBundleIcon(b, "Toolbar." + actions[i] + ".icon"));

            // The name is the raw action ID, not the translated label, so the callback receives
            // IDs such as "BACK" in any language.
            pb.setName(actions[i]);
            pb.addActionListener(l);

            pb.setToolTipText(SMDResourceBundle.getInstance().getString("Toolbar." + actions[i] + ".tooltip"));

            bar.addButton(actions[i], pb);
        }

        // Passes the full action list, in its original order, after every button has been added.
        bar.setButtonNames(actions);

        toolbarsByKey.put(key, bar);

        return bar;
    }
}
