/*
 * Hosts one report view inside a panel and swaps that view when the details or the report type
 * change. setReportDetails builds a view from the details through the panel factory, or a message
 * view when there are no details or the data fails to load. It then wires the view to this host.
 * Inside a split detail parent it either loads the bottom multi-report panel from the view's rows
 * or attaches the parent's click handler. setReportType changes the type and caches the default
 * type's view in the details' context map for later reuse. Menu actions, export and printing go to
 * the current view.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.table.TableReportView;
import com.prinonex.reporter.table.TableReportView2;
import com.prinonex.reporter.dialogs.views.MessageView;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class SimpleReportContainer extends ReportComponent {
	protected AbstractReportView view;
	protected PaintedPanel viewPanel;
	private boolean detailsOnly;
	protected JScrollPane scrollPane;

	//when set and the parent is a split view, the bottom multi-report panel is loaded with this report's rows
	private boolean combinedDetailsOnly = false;

	public SimpleReportContainer(ApplicationContext c,ReportDetails d) {
		super(c,d);
	}

	@Override
	protected JComponent createViewComponent() {
		viewPanel =new PaintedPanel(new BorderLayout(0,0));
		return viewPanel;
	}

	public void setView(AbstractReportView view) {
		// A null view is ignored. Otherwise the view's own details replace this container's, which
		// setReportType relies on when it reinstates a cached view.
		if(view == null)
			return;
		viewPanel.removeAll();
		this.view = view;
		this.details = view.getReportDetails();
		viewPanel.add(view.getReportPanel());
		viewPanel.validate();
		viewPanel.repaint();
		refresh();
	}

	@Override
	public void setReportDetails(ReportDetails details,boolean refreshOnDone) {
		// Refresh is suppressed in the superclass call so it happens at most once, after the new
		// view is wired up.
		super.setReportDetails(details,false);
		viewPanel.removeAll();
		if(details == null)
		{
			//show empty report
			view = new MessageView(context);
			viewPanel.add(view.getReportPanel());
		}
		else
		{
			// createDetailsView assigns view as a side effect, and the calls below rely on that.
			JComponent detailsView = createDetailsView();
			viewPanel.add(detailsView);
		}
		viewPanel.validate();

		view.setHeaderVisible(isDetailsOnly());
		view.setReportHost(this);

		try {
			view.setReportDetails(this.details);
		} catch(DataFormatException dfe) {
			ClientLogger.logException(dfe);
			IconLoader.showMessage(this.getComponent(),dfe.getMessage());
			// On a data format error the failed view is replaced by an empty message view, and
			// view points to that message view.
			showFallbackView();
		}

		// Only a split detail parent with combined details enabled is updated. A bottom
		// multi-report panel needs a table view's row data; any other kind of view brings up a
		// message instead.
		if(this.getParentContainer() != null && this.getParentContainer() instanceof SplitDetailReportView
				 && this.isCombinedDetailsOnly()) {
			//update the bottom side of the split pane with the rows of this report
			ReportComponent rc = ((SplitDetailReportView)this.getParentContainer()).getBottomView();
			if(rc instanceof MultiReportPanel) {
				if(getView() instanceof TableReportView2) {
					((MultiReportPanel)rc).loadReports(details,((TableReportView2)this.getView()).getRowData());
				}
				else if(getView() instanceof TableReportView) {
					((MultiReportPanel)rc).loadReports(details,((TableReportView)this.getView()).getRowData());
				}
				else {
					IconLoader.showMessage(this.getComponent(),
						SMDResourceBundle.getInstance().getMessage("SimpleReportContainer.CombinedDetailsTableOnly"));
				}
			}
			else //attach clicklistener
			{
				((SplitDetailReportView)this.getParentContainer()).attachClickHandler(view);
				view.onRelease();
			}
		}

		viewPanel.validate();

		this.runPostShowScript(details);

		if(refreshOnDone)
			refresh();
	}

	public void setCombinedDetailsOnly(boolean b) {
		this.combinedDetailsOnly  = b;
	}

	public boolean isCombinedDetailsOnly() {
		return combinedDetailsOnly;
	}

	protected void showFallbackView() {
		viewPanel.removeAll();
		view = new MessageView(context);
		viewPanel.add(view.getReportPanel());
		viewPanel.validate();
	}

	protected JComponent createDetailsView() {
		view = ReportPanelFactory.createReportPanel(context,details);
		return ReportPanelFactory.getReportComponent(details.getType(),view);
	}

	public void setReportType(int reportType) {
		// For example, details of type 1 with no stored default make 1 the default.
		// setReportType(2) then stores the current view as DEFAULT_VIEW and 1 as
		// DEFAULT_REPORT_TYPE, and rebuilds as type 2. A later setReportType(0) maps to 1, finds
		// the cached view and reinstates it through setView without rebuilding.
		Integer defaultReportType = (Integer)details.getContextInformation().get("DEFAULT_REPORT_TYPE");
		int defaultType = defaultReportType == null ? details.getType() : defaultReportType;
		// Zero means return to the default type.
		if(reportType == 0)
			reportType = defaultType;

		if(reportType == details.getType())
			return;

		AbstractReportView temp = null;
		if(details.getType() == defaultType) {
			//save this, for subsequent re-use
			details.getContextInformation().put("DEFAULT_VIEW",this.getView());
			details.getContextInformation().put("DEFAULT_REPORT_TYPE",details.getType());
		}
		else if(reportType == defaultType) {
			temp = (AbstractReportView)details.getContextInformation().get("DEFAULT_VIEW");
		}

		details.setType(reportType);

		if(temp == null)
			setReportDetails(details,true);
		else
			this.setView(temp);

		// The click handler is attached again after either path because view may now be a
		// different object.
		if(this.getParentContainer() instanceof SplitDetailReportView) {
			((SplitDetailReportView)this.getParentContainer()).attachClickHandler(view);
		}
	}

	@Override
	public JComponent getReportComponent() {
		return viewPanel;
	}

	public AbstractReportView getView() {
		return this.view;
	}

	public void setDetailsOnly(boolean b) {
		this.detailsOnly = b;
	}

	public boolean isDetailsOnly() {
		return detailsOnly;
	}

	@Override
	public void onActivate() {
		if(view != null)
			view.updateHeader();
	}

	@Override
	public void onDeactivate() {
		if(view != null)
			view.onDisplay();
	}

	@Override
	public int getFlagIndex(String id) {
		// Without a view, every menu item reports the fixed state 3.
		if(view != null)
			return view.getMenuItemState(id);
		else return 3;
	}

	@Override
	public void handleAction(ActionEvent actionEvent, String text) {
		// Filter and help are handled here; every other action goes to the view.
		if(Utils.checkEqualsIgnoreNull(text,"FILTER"))
			ReportPeer.getInstance().showFilterDialog(this);
		else if(Utils.checkEqualsIgnoreNull(text,"REPORT_HELP")) {
			ReportPeer.getInstance().showReportHelp(details);
		}
		else if(view != null)
			view.handleMenuAction(actionEvent, text);
	}

	@Override
	public Object exportTo(int exportFlag, OutputStream os, Map<String, Object> options) throws IOException {
		// This requires a view to be present; no null check is made here.
		return this.view.exportByType(exportFlag, os, options);
	}

	@Override
	public Dimension measure(Graphics g, int width, int height,int[] xy, boolean header, Map<String, Object> options) {
		// Runs two passes over the view: the first, with no graphics, measures; the second paints.
		// The result is the width by the total height of header plus view.
		Graphics2D g2d = (Graphics2D)g;
		// A width of -1 means use the panel's current width.
		if(width == -1) {
			width = this.viewPanel.getWidth();
		}


		int runningHeight = 0;

		JComponent compBar = getViewer().getHeaderComponent();

		int barHeight = header ?  compBar.getHeight() : 0;

		// The header bar is scaled to the target width, so an 800 by 40 bar at width 400 gives
		// scale 0.5 and height 20. With no header the divisor is 0, and 0 times that scale is NaN,
		// which casts to 0, so no header space is used.
		double scale = (double)width / (double)(header ? compBar.getWidth() : 0);
		int rh = (int)(barHeight * scale);
		int pageWidth = width;
		// A new offset array leaves the caller's array untouched. The y offset is wrapped at the
		// page height, so 590 plus a 20 header on a 600 page gives 10, and a height of -1 gives 0.
		runningHeight += rh;

		//xy = { xoffset,yoffset } - the y offset is shifted by the header height, wrapped at the page height
		xy = new int[] {xy[0],(height == -1 ? 0 : (xy[1] + runningHeight) % height)};

		if(view != null) {
			// Measurement pass: a null graphics argument asks the view only for its size.
			Dimension viewDim = view.paintReport(null, width, height,xy, options);
			runningHeight += viewDim.getHeight();
		}

		Dimension dim = new Dimension(width,runningHeight);
		// Null graphics means only the size is wanted, so painting is skipped.
		if(g == null)
			return dim;

		//paint before consuming
		if(rh != 0) {
			IconLoader.paintScaled(compBar,g2d, pageWidth, rh, scale);
			g2d.translate(0.0,rh);
		}

		if(view != null) {
			Dimension viewDim = view.paintReport(g2d, width, height,xy,options);
			g2d.translate(0.0,viewDim.getHeight());
		}

		// Undoes both translations. It lands back at the start only when the painting pass reports
		// the same view height as the measurement pass.
		g2d.translate(0.0,-runningHeight); //restore
		return dim;
	}
}
