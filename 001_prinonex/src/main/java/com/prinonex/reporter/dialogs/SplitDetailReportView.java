/*
 * Shows a master report and its detail report stacked or side by side in a split pane, and drills
 * the detail down on clicks in the master. setReportDetails builds the top view, fetches the
 * detail report definition, builds the bottom view for it, lays out the split and shows the top
 * view. attachClickHandler hooks a view so that a single click or an action builds new drill-down
 * details and shows them in the bottom view. The detailReport field is set on load, replaced on
 * drill-down, and read by the split layout and the export.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.events.MasterKeyListener;
import com.prinonex.ui.CustomSplitPane;
import com.prinonex.ui.IconLoader;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SplitDetailReportView extends ReportComponent {
	private PaintedPanel rootPanel;
	private PaintedPanel container;
	
	protected SimpleReportContainer topView;
	protected ReportComponent bottomView;
	
	private JSplitPane splitter;

	private ReportDetails detailReport;
	
	public SplitDetailReportView(ApplicationContext context, ReportDetails details) {
		super(context, details);
	}

	@Override
	protected JComponent createViewComponent() {
		rootPanel = new PaintedPanel(new BorderLayout(0, 0));
		container = new PaintedPanel(new BorderLayout());
		rootPanel.add(container);
		
		return rootPanel;
	}
	
	@Override
	public void setReportDetails(ReportDetails details, boolean isDrillDown) {
		super.setReportDetails(details, isDrillDown);
		
		topView = new SimpleReportContainer(getContext(), details);
		topView.setCombinedDetailsOnly(true);
		topView.setViewer(getViewer());
		topView.setParentContainer(this);
		
		try {
			// A failed fetch is logged and shown, and the split is laid out with an empty bottom
			// view, so the new top view still shows; a later drill-down click fills the bottom.
			detailReport = ReportDataAccess.getInstance().getReportDetails(details.getDetailReport().getId());
			bottomView = createContainerFor(getContext(), this, detailReport);
			
			if(bottomView instanceof MultiReportPanel) {
				((MultiReportPanel)bottomView).setReportDetails(detailReport);
			}
		} catch(ServerException e) {
			ClientLogger.logException(e);
			
			IconLoader.showMessage(getComponent(), e.getMessage());
			bottomView = new SimpleReportContainer(getContext(), null);
		}
		
		
		bottomView.setViewer(getViewer());
		bottomView.setParentContainer(this);

		container.removeAll();
		
		layoutSplit();
		details.setTreatmentApplied(false);
		
		if(!topView.isTopLevel()) {
			topView.setDetailsOnly(true);
		}					
			
		if(bottomView instanceof SimpleReportContainer) {
			((SimpleReportContainer)bottomView).setDetailsOnly(true);
		}
		
		ReportPeer.getInstance().showReport(ReportPeer.getInstance().getContainerForContent(topView), topView, details, true);
		
		runPostShowScript(details);
	}
	
	public void attachClickHandler(final AbstractReportView view) {
		MasterKeyListener handler = new MasterKeyListener() {
			
			@Override
			public void onMouseEvent(MouseEvent e, MasterKeyDetails keyDetails, Object xValue, Object yValue, Object clickValue) {
				// A plain right click, or any click count other than one such as a double click,
				// does not drill down.
				if(e.getModifiers() == InputEvent.BUTTON3_MASK || e.getClickCount() != 1) {
					return;
				}
				
				drillDown(keyDetails, xValue, yValue, clickValue);
			}
			
			@Override
			public void onActionEvent(ActionEvent e, MasterKeyDetails keyDetails, Object xValue, Object yValue, Object cellValue) {
				drillDown(keyDetails, xValue, yValue, cellValue);
			}

			// Nothing happens without key details, on a pivot view, or when the graphical explorer
			// is on. Otherwise the result is stored in detailReport and, when it is not null,
			// shown in the bottom view.
			private void drillDown(MasterKeyDetails keyDetails, Object xValue, Object yValue, Object cellValue) {
				if(keyDetails == null) {
					return;
				}

				ReportDetails viewDetails = view.getReportDetails();
				if(viewDetails.isPivot() || view.isGraphicalExplorerEnabled()) {
					return;
				}
				
				detailReport = buildDrillDetails(details, null, keyDetails, xValue, yValue, cellValue);
				
				if(detailReport == null) {
					return;
				}
				
				ReportPeer.getInstance().showReport(ReportPeer.getInstance().getContainerForContent(bottomView), bottomView, detailReport);
			}
		};
		
		view.addActionHandler(handler);
	}

	
	private void layoutSplit() {
		if(splitter != null) {
			container.remove(splitter);
		}

		// Layout 1 splits top and bottom and any other value splits left and right; with no detail
		// report the split is top and bottom at 50%.
		int splitType = JSplitPane.VERTICAL_SPLIT;
		if(detailReport != null) {
			if(detailReport.getGeneralReportDefinition().getDetailLayout() == 1) {
				splitType = JSplitPane.VERTICAL_SPLIT;
			} else {
				splitType = JSplitPane.HORIZONTAL_SPLIT;
			}
		}
		
		// The detail portion goes to the bottom view. For example, 30 gives percent 0.7, so the
		// top view takes 70%, while 100 gives 0, which hides the top view.
		int percentage = 50;
		if(detailReport != null) {
			percentage = detailReport.getGeneralReportDefinition().getDetailPortionPercentage();
		}

		// share of the split given to the top view
		double percent = (100 - percentage) / 100.0;

		if(percent == 0) {
			topView.getComponent().setVisible(false);
		}

		splitter = new CustomSplitPane(splitType, topView.getComponent(), bottomView.getComponent());
		splitter.setDividerSize(3);
		splitter.setBorder(null);
		
		// size only tells whether the container has a nonzero extent and the top share is above
		// zero. setDividerLocation(double) has no effect until the pane is laid out, so the
		// container is validated first.
		int size = 0;
		if(splitType == JSplitPane.VERTICAL_SPLIT) {
			size = (int) (container.getSize().getHeight() * percent);
		} else {
			size = (int) (container.getSize().getWidth() * percent);
		}
		
		container.add(splitter);
		container.validate();
		
		if(size > 0) {
			splitter.setDividerLocation(percent);
		}
		
		// The resize weight gives the top view the same share of any extra space when the window
		// is resized.
		splitter.setResizeWeight(percent);
		splitter.validate();
		
		// A divider still at 0 or a weight of 0 falls back to half.
		if(splitter.getDividerLocation() == 0) {
			splitter.setDividerLocation(0.5);
		}
		
		if(splitter.getResizeWeight() == 0) {
			splitter.setResizeWeight(0.5);
		}
	}

	/**
	 * Copies the source parameters, adds X_VALUE, Y_VALUE and CELL_VALUE, and links keyDetails to
	 * the source's master key. The key map is added last, so its entries override same-named ones.
	 * keyDetails and the source's detail report must be non-null.
	 */
	public static ReportDetails buildDrillDetails(ReportDetails details, ReportDetails parent, MasterKeyDetails keyDetails, Object xValue, Object yValue, Object cellValue) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		if(details.getParameterValueMap() != null) {
			parameters.putAll(details.getParameterValueMap());
		}
		
		parameters.put("X_VALUE", xValue);
		parameters.put("Y_VALUE", yValue);
		parameters.put("CELL_VALUE", cellValue);
		
		keyDetails.setParentKey(details.getMasterKeyDetails());
		
		parameters.putAll(keyDetails.getAllKeyMap());
		
		// Errors are shown unless SHOW_ERROR reads false in any letter case.
		boolean showError = !"false".equalsIgnoreCase(Utils.getString(parameters.get("SHOW_ERROR")));
		
		ReportDetails detailReport = ReportPeer.getInstance().createReportDetails(
				details.getDetailReport().getId(),
				parent, keyDetails, true, true, null, parameters, showError);
			
		ReportPeer.getInstance().resetReportDetails(detailReport);
		
		return detailReport;
	}
	
	@Override
	public JComponent getReportComponent() {
		return rootPanel;
	}
	
	public ReportComponent getTopView() {
		return topView;
	}

	public ReportComponent getBottomView() {
		return bottomView;
	}

	@Override
	public void refreshView() {
		if(topView != null) {
			topView.refreshView();
		}
		
		if(bottomView != null) {
			bottomView.refreshView();
		}
	}

	@Override
	public void reloadData() {
		topView.reloadData();
		bottomView.reloadData();
	}
	
	@Override
	public int getFlagIndex(String value) {
		if(topView != null) {
			return topView.getFlagIndex(value);
		}
		
		return 3;
	}
	
	@Override
	public void handleAction(ActionEvent e, String cmd) {
		topView.handleAction(e, cmd);
	}
	
	@Override
	public Object exportTo(int number, OutputStream out, Map<String, Object> parameters)
			throws IOException {

		// Only export type 5 writes anything, and null is returned either way.
		if(number == 5) {
			writeDetails(out, parameters);
		}
		
		return null;
	}
	
	public Object writeDetails(OutputStream out, Map<String, Object> parameters) throws IOException {
		// The top view is exported only when its share is above zero, matching layoutSplit hiding
		// it at zero; the bottom view always is.
		if(100 - detailReport.getGeneralReportDefinition().getDetailPortionPercentage() > 0) {
			topView.exportTo(5, out, parameters);
		}
		
		bottomView.exportTo(5, out, parameters);
		return null;
	}
	
	@Override
	public Dimension measure(Graphics g, int width, int pageHeight,
			int[] startPage, boolean repeatHeader, Map<String, Object> parameters) {

		// Runs in two passes. The first uses no graphics to get both heights and returns the total
		// when g is null. The second paints the top at the origin and the bottom shifted down by
		// the top's height, then translates back so the caller's origin is unchanged.
		Graphics2D g2d = (Graphics2D) g;
		
		if(width == -1) {
			width = getComponent().getWidth();
		}
		
		Dimension size = new Dimension(width, 0);
		if(topView.getComponent().isVisible()) {
			size = topView.measure(null, width, pageHeight, startPage, repeatHeader, parameters);
		}
		
		// page position at which the bottom view starts
		int[] topStartPage = new int[] {
				startPage[0], (int) (pageHeight == -1 ? 0 : (startPage[1] + size.getHeight()) % pageHeight)
		};
		
		// With pageHeight 1000, startPage[1] 800 and a top height of 500, the bottom starts at
		// offset 1300 % 1000 = 300; pageHeight -1 gives 0, and the bottom repeats no header.
		Dimension bottomSize = bottomView.measure(null, width, pageHeight, topStartPage, false, parameters);
		
		Dimension totalSize = new Dimension(width, (int) (size.getHeight() + bottomSize.getHeight()));
		
		if(g == null) {
			return totalSize;
		}

		if(topView.getComponent().isVisible()) {
			size = topView.measure(g, width, pageHeight, startPage, repeatHeader, parameters);
		}

		g2d.translate(0, (int) size.getHeight());
		bottomView.measure(g, width, pageHeight, topStartPage, false, parameters);
		g2d.translate(0.0, -1.0 * (int)size.getHeight());
		
		return totalSize;
	}
	
}
