package com.prinonex.admin;

import com.prinonex.common.Utils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * A choice-list panel with one extra checkbox beneath the choices; it also acts as a cell editor,
 * with its value being the list of selected choices.
 */
public class CascadeChangesPanel extends com.prinonex.ui.DualListSelector<String> implements com.prinonex.ui.CellEditorPanel.EditorHandler {

    private com.prinonex.ui.CheckBoxField cascadeCheckBox;

    public CascadeChangesPanel(String tag, String description) {
        super(tag, description);
    }

    /**
     * The checkbox is created here, not in the constructor, so it exists only once the superclass
     * has called this method; the accessors below depend on that.
     */
    protected JPanel createExtraPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));

        cascadeCheckBox = new com.prinonex.ui.CheckBoxField("PrivGroupChoiceListComponent.cascadeChanges");
        p.add(cascadeCheckBox);

        return p;
    }

    /**
     * Returns whether the cascade changes checkbox is checked.
     * @return <CODE>true</CODE> if checked, <CODE>false</CODE> otherwise.
     */
    public boolean isCascadeChanges() {
        return cascadeCheckBox.isSelected();
    }


    /**
     * Sets whether the cascade changes checkbox is checked.
     * @param b <CODE>true</CODE> to check the checkbox, <CODE>false</code> otherwise.
     */
    public void setCascadeChanges(boolean b) {
        cascadeCheckBox.setSelected(b);
    }


    /**
     * Sets the offered choices and the selection first, then the checkbox, so both the list and
     * the flag are loaded in one call.
     */
    public void setValues(List<String> listValues, List<String> selectedValues, boolean cascadeChanges) {
        super.setChoices(listValues, selectedValues);
        cascadeCheckBox.setSelected(cascadeChanges);
    }


    /**
     * Sets the value of the panel.
     * @param o a value.
     */
    public void onValueChanged(Object o) {
        List<String> values = null;

        // A List is taken as the selection directly; any other value is converted to a string and
        // split into a list by the shared utility.
        if (o instanceof List) {
            values = (List<String>)o;
        }
        else {
            String tmp = Utils.getString(o);
            List<String> lst = Utils.getValueAsList(tmp);
            values = lst;
        }
        setSelectedChoices(values);
    }

    /**
     * Returns the value of the panel.
     * @return the value of the panel.
     */
    public Object getValue() {
        return getSelectedChoices();
    }

    /**
     * Returns the visual component.
     * @return the visual component.
     */
    public Component getComponent() {
        return this;
    }

    /**
     * Sets the editor listener handler.
     * @param listener a listener for the editor, called when various editor events
     * occur.
     */
    public void attach(com.prinonex.ui.CellEditorPanel listener) {

    }

    /**
     * Checks whether the current value of the editor is valid.
     * @return <CODE>true</CODE> if the value is valid, <CODE>false</CODE> otherwise.
     */
    public boolean isValueValid() {
        // Every selection is accepted, so the editor never rejects a value.
        return true;
    }

}
