package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * Component for selecting a value in a popup. The selected value is shown in a
 * text field next to a button that opens the popup.
 */
public class CellEditorPanel extends JPanel implements ValueHolder {

	private static final long serialVersionUID = 4401732550830812883L;
	protected JTextField textField;
	protected JButton button;
	protected DataSourceDialog popup;
	protected EditorHandler owner;
	protected Component parent;
	protected String dialogTitle = SMDResourceBundle.getInstance()
			.getCommonString("select");
	protected boolean editable = true;
	protected boolean allowClear;
	protected Object value;
	protected String clearLabel;
	protected String helpLabel;

	protected int rowHeight = 20;

	/**
	 * Owner that supplies the popup with its content and value.
	 */
	public interface EditorHandler {
		/**
		 * Called when a value has been set.
		 */
		void onValueChanged(Object component);

		/**
		 * Returns the value associated with the owner.
		 * 
		 * @return the value associated with the owner
		 */
		Object getValue();

		/**
		 * Returns the component to be displayed in the popup.
		 * 
		 * @return the component to be displayed in the popup
		 */
		Component getComponent();

		/**
		 * Called with the selector field when it is created.
		 * 
		 * @param filterField
		 *            the field that opens the popup
		 */
		void attach(CellEditorPanel filterField);

		/**
		 * Returns whether the value in the popup may be accepted.
		 */
		boolean isValueValid();
	}

	/**
	 * Constructs the selector. By default the clear option will be disabled.
	 * 
	 * @param parent
	 *            the parent that wraps the popup
	 * @param owner
	 *            the owner associated with the popup
	 */
	public CellEditorPanel(Component parent, EditorHandler owner) {
		this(parent, owner, false);
	}

	/**
	 * Constructs the selector.
	 * 
	 * @param parent
	 *            the parent that wraps the popup
	 * @param owner
	 *            the owner associated with the popup
	 * @param allowClear
	 *            flag to indicate whether a 'clear' option should be allowed
	 */
	public CellEditorPanel(Component parent, EditorHandler owner,
			boolean allowClear) {
		this(parent, owner, allowClear,
				SMDResourceBundle.getInstance().getCommonString("clear.label"));
	}

	/**
	 * Constructs the selector. Use this if a 'clear' option is needed.
	 * 
	 * @param parent
	 *            the parent that wraps the popup
	 * @param owner
	 *            the owner associated with the popup
	 * @param allowClear
	 *            flag to indicate whether a 'clear' option should be allowed
	 * @param clearLabel
	 *            the label for the clear button
	 */
	public CellEditorPanel(Component parent, EditorHandler owner,
			boolean allowClear, String clearLabel) {
		this(parent, owner, allowClear, clearLabel, null);
	}

	/**
	 * Constructs the selector.
	 * 
	 * @param parent
	 *            the parent that wraps the popup
	 * @param owner
	 *            the owner associated with the popup
	 * @param allowClear
	 *            flag to indicate whether a 'clear' option should be allowed
	 * @param clearLabel
	 *            the label for the clear button
	 * @param helpLabel
	 *            the label for the help option
	 */
	public CellEditorPanel(Component parent, EditorHandler owner,
			boolean allowClear, String clearLabel, String helpLabel) {
		this.parent = parent;
		this.owner = owner;
		this.allowClear = allowClear;
		this.clearLabel = clearLabel;
		this.helpLabel = helpLabel;
		// The owner is told about this field before the layout exists, so attach must not touch
		// textField or button.
		owner.attach(this);
		buildLayout();
	}

	private void buildLayout() {
		textField = createTextField();

		//
		// Buttons
		//
		button = new JButton("...");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				openPopup();
			}
		});
		// The button takes the text field's preferred height so the two line up in the row.
		button.setPreferredSize(new Dimension(20, (int) textField
				.getPreferredSize().getHeight()));

		//
		// Layout
		//
		this.setLayout(new BorderLayout(0, 0));
		this.add(textField, BorderLayout.CENTER);
		this.add(button, BorderLayout.EAST);
		this.setPreferredSize(new Dimension(200, rowHeight));
	}

	protected JTextField createTextField() {
		// Text Field
		JTextField field = new JTextField();
		configureField(field);

		return field;
	}

	protected void configureField(JTextField field) {
		field.setPreferredSize(new Dimension(100, rowHeight));
		// The field stays editable here; setEnabledState changes only its background and enabled
		// state, not setEditable.
		field.setEditable(true);
		field.setDisabledTextColor(Color.black);
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F4 opens the popup from the keyboard.
				if (e.getKeyCode() == KeyEvent.VK_F4) {
					openPopup();
				}
			}
		});
	}

	public void openPopup() {
		// -1,-1 means "place next to this field"; any other x is used as given.
		openPopupAt(-1, -1);
	}

	protected void openPopupAt(int x, int y) {
		positionPopup(x, y);
		showPopup();
	}

	/**
	 * The popup is created lazily and receives the current value every time before it is shown.
	 */
	protected void positionPopup(int x, int y) {
		if (popup == null) {
			createPopup();
		}

		popup.setValue(this.getCurrentValue());
		// Only x is checked for the sentinel; a given x is used with the y passed in.
		if (x == -1) {
			// The popup goes right of the field. If it would run past the screen width, it is
			// right-aligned to the field's right edge instead.
			x = (int) this.getLocationOnScreen().getX() + this.getWidth();
			if (x + popup.getWidth() > Toolkit.getDefaultToolkit()
					.getScreenSize().getWidth()) {
				x = (int) this.getLocationOnScreen().getX() + this.getWidth()
						- popup.getWidth();
			}
			y = (int) this.getLocationOnScreen().getY() + this.getHeight();
			if (y + popup.getHeight() > Toolkit.getDefaultToolkit()
					.getScreenSize().getHeight()) {
				// When there is no room below, the popup goes above the field with a 2-pixel gap.
				// If that is off the top of the screen, it goes back below.
				y = (int) this.getLocationOnScreen().getY() - 2
						- popup.getHeight();
			}

			if (y < 0) {
				y = (int) this.getLocationOnScreen().getY() + this.getHeight();
			}
		}
		// OK on the popup follows the editable flag set by setEnabledState, so a read-only field
		// shows the popup without being able to confirm a value.
		popup.setOkEnabled(this.getEditable());

		popup.setLocation(x, y);
	}

	/**
	 * For a modal popup, setVisible blocks, so the focus request runs after the popup closes.
	 */
	protected void showPopup() {
		popup.setVisible(true);
		// request focus for the enclosing dialog
		Component comp = SwingUtilities.getAncestorOfClass(
				Dialog.class, this);
		if (comp != null) {
			comp.requestFocus();
		}

	}

	protected void createPopup() {
		popup = new DataSourceDialog(this.parent, this, owner, dialogTitle,
				this.allowClear, this.clearLabel, this.helpLabel);
	}

	public String getText() {
		return textField.getText();
	}

	protected void setDisplayText(String text) {
		textField.setText(text);
		textField.setCaretPosition(0);
	}

	public Object getCurrentValue() {
		return value;
	}

	public void applyValue(Object value) {
		this.value = value;
		// Null or empty values show as empty text; other values go through Utils.getString. The
		// caret moves to 0 so long text shows its start.
		setDisplayText(Utils.checkNullEmpty(value) ? null : Utils
				.getString(value));
	}

	public void setEnabledState(boolean enabled, boolean buttonEnabled,
			boolean editable) {
		if (editable) {
			textField.setBackground(Color.white);
		} else {
			textField.setBackground(SMDResourceBundle.getInstance().getColor(
					"InactiveBackground"));
		}
		textField.setEnabled(enabled);
		button.setEnabled(buttonEnabled);
		this.editable = editable;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setDocument(Document document) {
		this.textField.setDocument(document);
	}

	public EditorHandler getOwner() {
		return owner;
	}

	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}

	// implementing ValueHolder interface
	@Override
	public Object getValue() {
		return getCurrentValue();
	}

	@Override
	public void setValue(Object value) {
		applyValue(value);
	}

	/**
	 * Clears the value and text, and cancels the popup if one has been created.
	 */
	public void clear() {
		applyValue(null);
		if (popup != null)
			popup.cancel();
	}

	public void onClose() {

	}

	public void hidePopup() {
		if (popup != null)
			popup.hidePopup();
	}

	public DataSourceDialog getPopup() {
		return popup;
	}

	public JTextField getTextField() {
		return textField;
	}


	// ---- The admin client calls the operations above under these names ----

	public void setFieldState(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void configure(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setOptions(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setEditable(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setEditState(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setEditOptions(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setEditingState(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setEditingOptions(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setEditorState(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setControlsEnabled(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setButtonsEnabled(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setButtonState(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setButtonOptions(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	public void setVisibleButtons(boolean enabled, boolean buttonEnabled, boolean editable) {
		setEnabledState(enabled, buttonEnabled, editable);
	}

	/** The popup's value, as getValue. */
	public Object getResult() {
		return getValue();
	}

	public Object getSelectedItem() {
		return getValue();
	}

	public List getItems() {
		return (List) getValue();
	}

	public void setItems(List items) {
		setValue(items);
	}

	public List getRows() {
		return (List) getValue();
	}

	public void setRows(List rows) {
		setValue(rows);
	}

	public List<List<String>> getCellValue() {
		return (List<List<String>>) getValue();
	}

	public void setCellValue(List<List<String>> value) {
		setValue(value);
	}

	public List<List<String>> getProperties() {
		return (List<List<String>>) getValue();
	}

	public void setProperties(List<List<String>> value) {
		setValue(value);
	}

	public void setUserName(String userName) {
		setValue(userName);
	}

	public void setTemplate(Object template) {
		setValue(template);
	}

	public void setText(String text) {
		setDisplayText(text);
	}

	/** Shows the value's encoded text in the field. */
	protected void setEncodedValue(String text) {
		setDisplayText(text);
	}

	public void setTitle(String title) {
		setDialogTitle(title);
	}

	public void setPopupTitle(String title) {
		setDialogTitle(title);
	}

	public void setLabelText(String title) {
		setDialogTitle(title);
	}

	/** Keeps the popup at least width x height; called once the popup exists. */
	public void setPopupSize(int width, int height) {
		popup.setMinimumSize(new Dimension(width, height));
	}

	public Component getDialogParent() {
		return parent;
	}

	/** The owner that supplies the popup's content. */
	public EditorHandler getEditor() {
		return owner;
	}

	public EditorHandler getHandler() {
		return owner;
	}

	public JTextField getTextEditor() {
		return textField;
	}

	public JTextField getTextComponent() {
		return textField;
	}
}
