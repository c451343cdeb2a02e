/*
 * Dialog that collects a name and an application type for saving a report treatment of one level.
 * The treatment is either new or replaces one of the existing treatments of that level, which
 * TreatmentManager lists. The constructor loads those treatments, applies defaults and shows the
 * dialog. onOk checks the name and rejects a new name already used among the report's treatments.
 * It then builds or picks the ReportTreatment, sets its application type from the radio buttons,
 * and calls validateAutoApply before marking it saved. Callers read isSaved and getTreatment
 * afterwards.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.GroupTreatment;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTreatment;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.ui.AbstractConfigDialog;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.CodeComboBox;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.LocalizedLabel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SaveTreatmentDialog extends AbstractConfigDialog<ReportTreatment> {

	/**
	 * Set true only at the end of a successful onOk and false by onCancel.
	 */
	private boolean saved = false;

	/**
	 * The existing treatments of treatmentLevel, loaded once in the constructor; the Replace
	 * option fills the name box with them.
	 */
	private List<ReportTreatment> treatments;

	private JRadioButton replaceRadio;
	private JRadioButton newRadio;
	private JComboBox treatmentNameBox;
	private JRadioButton autoApplyRadio;
	private JRadioButton promptRadio;
	private JRadioButton idleRadio;
	/**
	 * Passed to TreatmentManager, to ReportTreatment.decode for new treatments and to
	 * indexOfTreatmentType, and compared with 1 in resetDefaults.
	 */
	private int treatmentLevel;
	/**
	 * Null until onOk passes its name checks; it is set before validateAutoApply, so it can be
	 * non-null even when saved is false.
	 */
	private ReportTreatment resultTreatment;
	private ReportDetails reportDetails;

	/**
	 * resetDefaults touches the radio buttons and name box, so those components must already exist
	 * by the time it runs here. Display comes last, after size and location are set.
	 */
	public SaveTreatmentDialog(Component parent, ReportDetails reportDetails, int treatmentLevel) {
		super(IconLoader.getParentFrame(parent), SMDResourceBundle.getInstance().getTitle("SaveTreatmentDialog"));
		treatments = TreatmentManager.getInstance().getTreatmentsOfType(reportDetails, treatmentLevel);
		this.treatmentLevel = treatmentLevel;
		this.reportDetails = reportDetails;
		resetDefaults();
		setSize(300,160);
		setLocationRelativeTo(parent);
		IconLoader.showDialogVisible(parent, this);
	}

	/**
	 * Selects New and makes the name box editable. At level 1 it disables Auto apply and selects
	 * Prompt, so a level-1 treatment cannot be given type 11 through the radios.
	 */
	public void resetDefaults() {
		newRadio.setSelected(true);
		treatmentNameBox.setEditable(true);
		if (treatmentLevel == 1) {
			autoApplyRadio.setEnabled(false);
			promptRadio.setSelected(true);
		}
	}

	@Override
	public Component createContent() {
		JPanel panel = new JPanel();

		replaceRadio = new JRadioButton(SMDResourceBundle.getInstance().getLabel("SaveTreatmentDialog.Replace"));
		// Replace swaps in a model of the existing treatment objects, locks typing and clears the
		// selection. The user must pick one, and getSelectedItem then returns a ReportTreatment.
		replaceRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				treatmentNameBox.setModel(new DefaultComboBoxModel<Object>(treatments.toArray()));
				treatmentNameBox.setEditable(false);
				treatmentNameBox.setSelectedItem(null);
			}

		});
		newRadio = new JRadioButton(SMDResourceBundle.getInstance().getLabel("SaveTreatmentDialog.New"));
		newRadio.setSelected(true);
		// New restores an empty, editable model, so the selected item is whatever text the user
		// types.
		newRadio.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				treatmentNameBox.setModel(new DefaultComboBoxModel<Object>());
				treatmentNameBox.setEditable(true);
				treatmentNameBox.setSelectedItem(null);
			}
		});


		ButtonGroup group = new ButtonGroup();
		group.add(replaceRadio);
		group.add(newRadio);

		treatmentNameBox = new CodeComboBox();
		LocalizedLabel nameLabel = new LocalizedLabel("SaveTreatmentDialog.Name");

		autoApplyRadio = new JRadioButton(SMDResourceBundle.getInstance().getLabel("SaveTreatmentDialog.AutoApply"));
		promptRadio = new JRadioButton(SMDResourceBundle.getInstance().getLabel("SaveTreatmentDialog.Prompt"));
		idleRadio = new JRadioButton(SMDResourceBundle.getInstance().getLabel("SaveTreatmentDialog.Idle"));

		// Idle is the initial application type unless resetDefaults switches to Prompt for level
		// 1.
		idleRadio.setSelected(true);

		ButtonGroup applicationTypeGroup = new ButtonGroup();
		applicationTypeGroup.add(autoApplyRadio);
		applicationTypeGroup.add(promptRadio);
		applicationTypeGroup.add(idleRadio);


		// Rows 0, 2 and 3 are used: the mode radios, the name, then the three application-type
		// radios. Columns 1–2 carry weight 1.0 and take the extra width.
		GridItem.addItems(panel,
				new GridItem[] {
					new GridItem(newRadio, 0, 0, 1, 1,0,0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.LEADING_INSETS,0,0),
					new GridItem(replaceRadio, 1, 0, 2, 1, 1.0, 0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0,0),
					new GridItem(nameLabel, 0, 2, 1, 1,0, 0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.LEADING_INSETS,0,0),
					new GridItem(treatmentNameBox, 1, 2, 2, 1,1.0,0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS,0,0),
					new GridItem(autoApplyRadio, 0, 3, 1, 1, 0.0,0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, GridItem.LEADING_INSETS, 0,0),
					new GridItem(promptRadio, 1, 3, 1, 1, 1.0,0, GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS, 0,0),
					new GridItem(idleRadio, 2, 3, 1, 1, 1.0, 0,GridBagConstraints.NORTHWEST,  GridBagConstraints.HORIZONTAL, GridItem.TRAILING_INSETS,0,0),
		});


		return panel;
	}

	@Override
	protected ButtonBar createButtonPanel() {
		// hasNoButton and noButtonText are inherited fields; each callback forwards to this
		// dialog's own handler.
		return new ButtonBar(new ButtonBar.ButtonBarListener() {

			@Override
			public void onOk() {
				SaveTreatmentDialog.this.onOk();
			}
			@Override
			public void onCancel() {
				SaveTreatmentDialog.this.onCancel();
			}
			@Override
			public void onNo() {
				SaveTreatmentDialog.this.onNo();
			}
		}, true, SMDResourceBundle.getInstance().getCommonString("ok.label"), true, SMDResourceBundle
				.getInstance().getCommonString("cancel.label"), hasNoButton, noButtonText);
	}

	@Override
	protected void onOk() {
		// An empty selection is rejected with a message that depends on the mode: pick one to
		// replace, or type a name.
		if (Utils.checkNullEmpty(treatmentNameBox.getSelectedItem())) {
			if (replaceRadio.isSelected()) {
				IconLoader.showMessage(this,
						SMDResourceBundle.getInstance().getMessage("SaveTreatmentDialog.SelectATreatmentToReplace"));
			} else {
				IconLoader.showMessage(this,
						SMDResourceBundle.getInstance().getMessage("SaveTreatmentDialog.NameTreatment"));
			}
			return;
		}
		// Runs only for new treatments and checks names across all of the report's treatments, not
		// just this level's. String.equals is case-sensitive, so with an existing "Weekly", typing
		// "Weekly" is rejected but "weekly" passes.
		if (!replaceRadio.isSelected() && reportDetails.getTreatments() != null && reportDetails.getTreatments().size() > 0) {
			for (int i = 0; i < reportDetails.getTreatments().size(); i++) {
				if (reportDetails.getTreatments().get(i).getTreatmentName().equals(
						treatmentNameBox.getSelectedItem()))  {
					IconLoader.showMessage(this,
							SMDResourceBundle.getInstance().getMessage("SaveTreatmentDialog.SameNameTreatmentExists"));
					return;
				}
			}
		}
		// Replacing reuses the selected object, keeping its treatment id. A new treatment is
		// decoded from the level with null input and given the typed name.
		if (isReplacing()) {
			resultTreatment = getSelectedTreatment();
		} else {
			resultTreatment = ReportTreatment.decode(treatmentLevel, null);
			resultTreatment.setTreatmentName((String) treatmentNameBox.getSelectedItem());
		}
		// Set before validation because validateAutoApply reads the application type.
		resultTreatment.setApplicationType(getSelectedApplicationType());
		if (!validateAutoApply(reportDetails.getTreatments(), resultTreatment)) {
			return;
		}
		saved = true;
		super.onOk();
	}

	// Only one auto-apply treatment is allowed, including those inside auto-apply group treatments.
	private boolean validateAutoApply(List<ReportTreatment> treatments, ReportTreatment treatment) {
		// Only type 11 (auto apply) needs checking; prompt and idle always pass.
		if (treatment.getApplicationType() != 11) {
			return true;
		}
		if (treatments != null) {
			for (int i = 0; i < treatments.size(); i++) {
				ReportTreatment other = treatments.get(i);
				// Skips the treatment being saved and, when replacing, any entry with the same id,
				// so re-saving the current auto-apply treatment does not conflict with itself.
				if (other == treatment || (isReplacing() && other.getTreatmentId() != null
						&& other.getTreatmentId().equals(treatment.getTreatmentId()))) {
					continue;
				}
				if (other.getApplicationType() == 11) {
					IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("SaveTreatmentDialog.OnlyOneAutoApply"));
					return false;
				}
			}
		}

		// Fetches the level-6 treatments and looks up their full records by id so each group's
		// sub-treatment ids can be read.
		List<ReportTreatment> groupTreatments = TreatmentManager.getInstance().getTreatmentsOfType(reportDetails,
				6);
		List<String> groupTreatmentIds = new ArrayList<String>();

		if (groupTreatments == null) {
			return true;
		}
		for (int i = 0; i < groupTreatments.size(); i++) {
			groupTreatmentIds.add(groupTreatments.get(i).getTreatmentId());
		}
		try {
			ReportTreatment[] fromDB = ReportDataAccess.getInstance().getTreatmentsByIds(
					groupTreatmentIds.toArray(new String[groupTreatmentIds.size()]));
			// Stops at the first auto-apply group. It fails if that group contains a sub-treatment
			// of this level and passes otherwise. Later groups are not examined.
			for (ReportTreatment reportTreat : fromDB) {
				// The cast assumes every record returned for these ids is a GroupTreatment.
				GroupTreatment gTreat = (GroupTreatment)reportTreat;
				if (gTreat != null && gTreat.getApplicationType() == 11) {
					List<String> subTreatIds = gTreat.getTreatments();
					if (subTreatIds == null) {
						return true;
					}
					ReportTreatment[] subTreatments = ReportDataAccess.getInstance()
							.getTreatmentsByIds(
									subTreatIds.toArray(new String[subTreatIds.size()]));
					int existing = TreatmentManager.getInstance().indexOfTreatmentType(subTreatments, treatmentLevel);
					if (existing != -1) {
						IconLoader.showMessage(this, SMDResourceBundle.getInstance().getMessage("SaveTreatmentDialog.GroupTreatmentAutoApplyAlreadyExists"));
						return false;
					} else {
						return true;
					}
				}
			}
		} catch (ServerException e) {
			// A lookup failure is only logged and falls through to true, so the save is not
			// blocked.
			ClientLogger.logMessage(e.getMessage());
		}
		return true;
	}

	// 11 = auto apply, 12 = prompt, 13 = idle
	private int getSelectedApplicationType() {
		if (autoApplyRadio != null && autoApplyRadio.isSelected()) {
			return 11;
		} else if (promptRadio.isSelected()) {
			return 12;
		} else if (idleRadio.isSelected()) {
			return 13;
		}
		// Returned only when none of the three radios is selected.
		return -1;
	}

	@Override
	protected void onCancel() {
		// Hides without touching resultTreatment; callers should check isSaved rather than
		// getTreatment.
		saved = false;
		setVisible(false);
	}

	public boolean isSaved() {
		return saved;
	}
	/**
	 * The cast holds only in Replace mode, where the model contains ReportTreatment objects.
	 */
	public ReportTreatment getSelectedTreatment() {
		return (ReportTreatment)treatmentNameBox.getSelectedItem();
	}

	public ReportTreatment getTreatment() {
		return resultTreatment;
	}

	public boolean isReplacing() {
		return replaceRadio.isSelected();
	}

	public String getTreatmentName2() {
		// Returns the selection as a string in either mode.
		return Utils.getString(treatmentNameBox.getSelectedItem());
	}
}
