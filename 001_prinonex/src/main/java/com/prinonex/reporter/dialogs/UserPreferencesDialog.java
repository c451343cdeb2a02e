/*
 * Edits a UserPreferences object in a configuration dialog and saves it through ReportDataAccess
 * when OK is pressed. The constructor fills in empty admin and reporter sections, then places the
 * pane from createPropertyPane into the content panel that createContent built; subclasses supply
 * that pane. registerEnumEditor binds an integer property to a drop-down with two choices.
 */
package com.prinonex.reporter.dialogs;

import com.jidesoft.converter.EnumConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.EnumCellEditor;
import com.jidesoft.grid.EnumCellRenderer;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.introspector.BeanProperty;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.AdminUserPreferences;
import com.prinonex.common.ReporterUserPreferences;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.UserPreferences;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.CellEditor;

public class UserPreferencesDialog extends AbstractConfigDialog<UserPreferences> {
    private Component parent;
    private UserPreferences preferences;
    private PaintedPanel contentPanel;

    /**
     * The dialog keeps the caller's instance rather than a copy, and initPreferences may add
     * sections to it.
     */
    public UserPreferencesDialog(Component parent, UserPreferences userPreferences) {
        super(parent, SMDResourceBundle.getInstance().getTitle("UserPreferencesDialog"));
        this.parent = parent;
        this.preferences = userPreferences;
        initPreferences();
    }

    @Override
    protected Component createContent() {
        contentPanel = new PaintedPanel(new BorderLayout());
        return contentPanel;
    }

    /**
     * Relies on createContent having already set contentPanel. Missing sections are replaced with
     * new objects, so the property pane never sees a null section.
     */
    private void initPreferences() {
        if (preferences.getAdminUserPreferences() == null) {
            preferences.setAdminUserPreferences(new AdminUserPreferences());
        }

        if (preferences.getReporterUserPreferences() == null) {
            preferences.setReporterUserPreferences(new ReporterUserPreferences());
        }
        // The returned pane fills the centre of the panel's BorderLayout.
        contentPanel.add(createPropertyPane());
    }
    
    public UserPreferences getPreferences() {
        return preferences;
    }
    
    public void setPreferences(UserPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * On success the dialog hides. On a server error it logs, shows the message over the parent
     * and stays open so the user can retry.
     */
    @Override
    protected void onOk() {
        try {
            ReportDataAccess.getInstance().saveUserPreferences(preferences);           
            setVisible(false);
        } catch (ServerException e) {
            ClientLogger.logException(e);
            IconLoader.showMessage(parent, e.getMessage());
        }
    }
    
    /**
     * Override this method to create the property pane with custom properties.
     */
    protected PropertyPane createPropertyPane() {
    	return null;
    }
    
    /**
     * Binds the given property to a drop-down of two localized view choices stored as the ints 1
     * and 2, with 1 as the default. The converter, renderer and editor are registered for int
     * under the converter's context name, so any property using that context shares them.
     */
    private void registerEnumEditor(BeanProperty prop)
    {
        // register converter, renderer and editor for the view layout choice
        EnumConverter converter = new EnumConverter("GQD_Columns_View", Integer.TYPE, new Object[] {
                1, 2 }, new String[] {
                SMDResourceBundle.getInstance().getString("UserPreferences.LEFT_RIGHT_VIEW"), SMDResourceBundle.getInstance().getString("UserPreferences.TOP_BOTTOM_VIEW")}, 1);
        final EnumCellRenderer renderer = new EnumCellRenderer(converter);
        final EnumCellEditor editor = new EnumCellEditor(converter);
        // Registration is keyed by type plus context, so int properties without this context keep
        // their usual editor.
        ObjectConverterManager.registerConverter(converter.getType(), converter, converter.getContext());
        CellRendererManager.registerRenderer(converter.getType(), renderer, renderer.getContext());  
        // The factory returns the same editor instance on every call rather than a new one.
        CellEditorManager.registerEditor(converter.getType(), new CellEditorFactory() {
            @Override
            public CellEditor create() {            
                return editor;
            }
        }, editor.getContext());
         
        // These two context links are what make the property use the enum renderer and editor
        // registered above.
        prop.setConverterContext(converter.getContext());
        prop.setEditorContext(editor.getContext());
   
    }
}
