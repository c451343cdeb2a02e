/*
 * Base report container. It builds mainPanel with a hidden parameter tool bar on top and the
 * subclass's view component in the centre, and keeps the ReportDetails that drive both.
 * setReportDetails runs the pre-show script, decides whether parameters show, rebuilds the
 * ParameterPanel and optionally refreshes the viewer. runReport reloads the details through
 * ReportPeer with the entered values and shows the report again. Subclasses supply measure, which
 * sizes and paints content; print and renderImage call it once to size and once to paint.
 * createContainerFor picks the concrete subclass from the details.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.ContextHolder;
import com.prinonex.reporter.events.MasterKeyListener;
import com.prinonex.reporter.events.ReportState;
import com.prinonex.ui.IconLoader;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * base report container: a parameter tool bar above the view component, with
 * listeners that receive mouse and action events raised on the report.
 */
public abstract class ReportComponent extends ContextHolder implements
		Printable {
	/**
	 * Current report details; may be null, and both setReportDetails and runReport replace it.
	 */
	protected ReportDetails details;
	/**
	 * Null for a top-level report; only then does setParametersShown pass visibility on to the
	 * viewer.
	 */
	protected ReportComponent parentContainer;
	/**
	 * Assigned only through setViewer; refresh and top-level setParametersShown dereference it, so
	 * it must be set before they run.
	 */
	protected ReportPanel viewer;

	protected JComponent mainPanel;

	protected JComponent toolBar;
	protected JComponent paramPanel;
	/**
	 * Rebuilt each time parameters are shown; runReport does nothing while it is still null.
	 */
	protected ParameterPanel paramsPanel;

	/**
	 * Receives every event passed to fireMouseEvent and fireActionEvent, in the order the
	 * listeners were added.
	 */
	protected List<MasterKeyListener> listeners;

	/**
	 * The abstract createViewComponent runs inside this constructor, before subclass field
	 * initialisers, so an implementation can rely only on fields of this class; listeners is
	 * created first for that reason.
	 */
	public ReportComponent(ApplicationContext context, ReportDetails details) {
		super(context);
		this.details = details;
		listeners = new ArrayList<MasterKeyListener>();
		layoutComponents(createViewComponent());
	}

	protected abstract JComponent createViewComponent();

	/**
	 * createToolBar must run before the tool bar is added, because it is what assigns toolBar and
	 * paramPanel.
	 */
	protected void layoutComponents(JComponent component) {

		mainPanel = new JPanel(new BorderLayout(0, 0));

		createToolBar();
		mainPanel.add(toolBar, BorderLayout.NORTH);
		mainPanel.add(component, BorderLayout.CENTER);
	}

	protected void createToolBar() {
		toolBar = new JPanel(new BorderLayout(0, 0));

		JPanel buttontb = new JPanel();
		JButton runButton = new JButton(SMDResourceBundle.getInstance()
				.getLabel("ReportContainer.runReport"));
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runReport();
			}
		});
		buttontb.add(runButton);

		JButton hideButton = new JButton(SMDResourceBundle.getInstance()
				.getLabel("ReportContainer.hide"));
		hideButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setParametersShown(false);
			}
		});
		buttontb.add(hideButton);

		paramPanel = new JPanel(new BorderLayout(0, 0));
		IconLoader.setTitledBorder(
				toolBar,
				SMDResourceBundle.getInstance().getLabel(
						"ReportContainer.parameters"));
		toolBar.add(buttontb, BorderLayout.EAST);
		toolBar.add(paramPanel, BorderLayout.CENTER);
		// The bar stays hidden until setParametersShown(true) finds at least one parameter to lay
		// out.
		toolBar.setVisible(false);
	}

	/**
	 * A null map from getValues stops the run before any reload.
	 */
	protected void runReport() {
		if (paramsPanel != null) {
			Map parrs = paramsPanel.getValues();
			if (parrs == null)
				return;
			// The current PARAMETER_SHOWN value is read before details is replaced and copied onto
			// the reloaded details, so the bar's shown or hidden state survives the run.
			Object showPara = details == null ? null : details
					.getContextInformation("PARAMETER_SHOWN");
			
			details = ReportPeer.getInstance().loadReportDetails(getReportDetails().getId(),
					null, getReportDetails().getMasterKeyDetails(), true,
					true, (ReportState) getReportDetails()
							.getDrillDownParent(), parrs, true, true);
			details.setContextInformation("PARAMETER_SHOWN", showPara);
			// A view nested in a SplitDetailReportView is reshown through its parent, so the whole
			// split view is redisplayed with the new details.
			if (getParentContainer() instanceof SplitDetailReportView) {
				ReportPeer.getInstance().showReport(
						ReportPeer.getInstance().getContainerForContent(getParentContainer()),
						getParentContainer(), details);
			} else {
				ReportPeer.getInstance().showReport(ReportPeer.getInstance().getContainerForContent(this), this,
						details);
			}
		}
	}

	/**
	 * shows or hides the parameter tool bar and remembers the choice in the
	 * report details
	 */

	public void setParametersShown(boolean flag) {
		// A split view has no parameter bar of its own; it forwards to its top view, or does
		// nothing while there is none.
		if (this instanceof SplitDetailReportView) {
			if (((SplitDetailReportView) this).getTopView() == null)
				return;
			((SplitDetailReportView) this).getTopView()
					.setParametersShown(flag);
			return;
		}

		if (details != null) {
			// The flag is stored as the string "true" or "false", which setReportDetails later
			// compares against "true".
			details.setContextInformation("PARAMETER_SHOWN",
					String.valueOf(flag));
		}

		if (flag) {
			paramPanel.removeAll();
			if (details != null) {
				// The column count comes from the PARA-REPORT-COLUMN advanced option, with 2
				// passed to getInt as the fallback.
				int numCols = Utils
						.getInt(Utils.getFlagValue(details
								.getGeneralReportDefinition()
								.getAdvanceOptions(), "PARA-REPORT-COLUMN"), 2);
				boolean useTimeStamp = Utils
						.getBoolean(Utils.getFlagValue(details
								.getGeneralReportDefinition()
								.getAdvanceOptions(), "USE-TIMESTAMP-PARA"));

				paramsPanel = new ParameterPanel(getComponent(), details
						.getParameters(), details.getDatasourceId(), details
						.getParameterValueMap(), details.getMasterKeyDetails(),
						numCols, details.getGeneralReportDefinition()
								.isShowAllButton(), useTimeStamp);
				// buildPanel returns how many parameter fields it laid out; with zero the bar
				// stays hidden even though showing was requested.
				int tot = paramsPanel.buildPanel(details
						.getParameterValueMap());

				if (tot > 0) {
					paramPanel.add(paramsPanel, BorderLayout.CENTER);
					toolBar.setVisible(true);
				} else
					toolBar.setVisible(false);
			} else {
				toolBar.setVisible(false);
			}

			// Both panels are validated after the child panel is swapped, so the new fields are
			// laid out.
			paramPanel.validate();
			mainPanel.validate();
		} else {
			toolBar.setVisible(false);
		}

		if (getParentContainer() == null) {
			getViewer().applyParameterVisibility(flag, false);
		}
	}

	/**
	 * set a new report details, which would cause parameters to be refreshed
	 */
	public void setReportDetails(ReportDetails details, boolean load) {
		// run the pre-run if any
		runPreShowScript(details);
		
		// The pre-show script has already run with the incoming details; only now is the field
		// replaced.
		this.details = details;

		if (this.details != null) {
			boolean showParas = details.getGeneralReportDefinition()
					.isShowParaOnReport();
			String info = (String) details
					.getContextInformation("PARAMETER_SHOWN");
			// A stored PARAMETER_SHOWN overrides the definition's isShowParaOnReport. For example,
			// after the hide button stores "false", the next setReportDetails keeps the bar hidden
			// even if the definition says to show it.
			if (info != null)
				showParas = Utils.checkEqualsIgnoreNull("true", info);
			setParametersShown(showParas);
		} else {
			setParametersShown(false);
		}

		if (load) {
			refresh();
		}
	}

	public void refresh() {
		viewer.notifyListener();
	}

	/**
	 * Shows the report details again; containers that hold other reports do it for each child.
	 */
	public void refreshView() {
		setReportDetails(details, true);
	}

	/** Loads the view's data again; containers do it for each child. */
	public void reloadData() {
		refreshView();
	}

	/** Drops what views applied to the details (pivot, filter, treatment); containers do it for each child. */
	public void resetChildren() {
		ReportPeer.getInstance().resetReportDetails(details);
	}

	/** Releases the view when its document closes; containers do it for each child. */
	public void closeAll() {
		onDeactivate();
	}

	protected void runPreShowScript(ReportDetails details) {
		runScript(details, "PRE-SHOW-REPORT-FUNCTION");
	}

	protected void runPostShowScript(ReportDetails details) {
		runScript(details, "POST-SHOW-REPORT-FUNCTION");
	}

	/**
	 * The advanced option named by script holds the script text. It runs only when that text is
	 * non-empty, with the details bound as "report" and this container as "reportContainer".
	 */
	protected void runScript(ReportDetails details, String script) {
		if (details == null)
			return;
		String sc = Utils.getFlagValue(details
				.getGeneralReportDefinition().getAdvanceOptions(), script);
		if (Utils.checkNullEmpty(sc))
			return;

		Map args = new HashMap();
		args.put("report", details);
		args.put("reportContainer", this);

		ReportUtils.evaluateBshScript(sc, args);

	}

	public void addListener(MasterKeyListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MasterKeyListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each registered listener is called in turn with the same arguments.
	 */
	public void fireMouseEvent(MouseEvent mouseEvent,
			MasterKeyDetails rowDetails, Object data, Object context,
			Object headerInfo) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onMouseEvent(mouseEvent,
					rowDetails, data, context, headerInfo);
		}
	}

	public void fireActionEvent(ActionEvent actionEvent, MasterKeyDetails mk,
			Object cmd, Object data, Object context) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onActionEvent(actionEvent,
					mk, cmd, data, context);
		}
	}

	/**
	 * the top panel
	 */
	public JComponent getComponent() {
		return mainPanel;
	}

	/**
	 * the actual report viewer component, except the title and parameter panel
	 */
	public abstract JComponent getReportComponent();

	public ReportDetails getReportDetails() {
		return details;
	}

	public ReportComponent getParentContainer() {
		return parentContainer;
	}

	/**
	 * Walks parent links up to the outermost ancestor. A container with no parent returns null,
	 * not itself.
	 */
	public ReportComponent getRootContainer() {
		ReportComponent ret = getParentContainer();
		ReportComponent last = ret;
		while (ret != null && ret.getParentContainer() != null) {
			ret = ret.getParentContainer();
		}
		return ret;
	}

	/**
	 * True when there is no parent. Also true for a master-detail report whose parent is a
	 * SplitDetailReportView that itself has no parent. Every other nested container is not top
	 * level.
	 */
	public boolean isTopLevel() {
		if (getParentContainer() != null
				&& (!((getParentContainer() instanceof SplitDetailReportView) && getReportDetails()
						.isMasterDetailReport()) || getParentContainer() == null || getParentContainer()
						.getParentContainer() != null)) {
			return false;
		}
		return true;
	}

	public void onActivate() {
	}

	public void onDeactivate() {
	}

	/**
	 * Pages the content vertically. The usable page height wy is the imageable height less one
	 * text line for the footer, less the header and border insets. The page count is the measured
	 * height divided by wy, with the border width taken off both sides on the first page. Example:
	 * content height 1000, wy 400 and no border give ceil(2.5) = 3 pages, so pageIndex 3 returns
	 * NO_SUCH_PAGE.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		Graphics2D g2d = (Graphics2D) g;
		Font font = ReportUtils.getReportTheme(details).getFont()
				.createJavaFont();
		g2d.setFont(font.deriveFont((float) (font.getSize() - 2)));
		double x = 0, y = 0, wx = 0, wy = 0;

		int ascent = g2d.getFontMetrics().getHeight();
		int descent = g2d.getFontMetrics().getDescent();

		double c[] = new double[pageIndex + 1];
		double pw = pf.getImageableHeight();
		double px = pf.getImageableWidth();
		Arrays.fill(c, pw);
		wx = px;
		wy = pw - ascent;
		// Called with a null Graphics only to obtain the insets {left, top, width to subtract,
		// height to subtract}.
		int ins[] = paintPageBorders(null, (int) px, (int) pw - ascent,
				ReportUtils.getSideBorderColor(details), pageIndex != 0);
		x = ins[0];
		y = ins[1];
		wx = wx - ins[2];
		wy = wy - ins[3];

		int extra = 0;
		if (ReportUtils.getSideBorderColor(details) != null) {
			extra = ReportUtils.getSideBorderWidth(details);
		}
		Dimension d = measure(null, (int) wx, (int) wy, new int[] { 0, 0 },
				true, null);
		double curheight = d.getHeight();

		int totalPages = 0;
		if (pageIndex == 0) {
			totalPages = (int) Math.ceil((curheight - extra) / (wy - extra));
		} else {
			totalPages = (int) Math.ceil((curheight - extra) / wy);
		}

		if (pageIndex >= totalPages) {
			return Printable.NO_SUCH_PAGE;
		}

		// The footer text is centred horizontally, with its baseline one descent above the bottom
		// of the imageable area.
		g2d.translate(pf.getImageableX(), pf.getImageableY());
		g2d.setClip(0, 0, (int) px, (int) pw);
		String msg = "Page " + (pageIndex + 1) + " of " + totalPages;
		g2d.drawString(msg, (int) (px / 2)
				- g2d.getFontMetrics().stringWidth(msg) / 2,
				(int) (pw - ascent + ascent - descent));

		paintPageBorders((Graphics2D) g, (int) px, (int) pw - ascent,
				ReportUtils.getSideBorderColor(details), pageIndex != 0);
		// The content is shifted up by pageIndex page heights and clipped to one page, so the
		// full-size measure call paints only this page's slice.
		g2d.translate(x, y);
		double cy = 0;
		if (pageIndex > 0)
			cy = pageIndex * (wy) - extra;
		g2d.translate(0, -pageIndex * wy);
		g2d.setClip(0, (int) cy, (int) wx, (int) wy);
		measure(g, (int) wx, (int) wy, new int[] { 0, 0 }, true, null);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Returns the insets {x offset, y offset, width to subtract, height to subtract}, where y1 is
	 * the header height after scaling. The header is shrunk to fit px but never enlarged. Example:
	 * border width 3 and a 40-pixel header on a later page give {3, 43, 6, 46}.
	 */
	public int[] paintPageBorders(Graphics2D g, int px, int wy, Color bg,
			boolean notTop) {
		JComponent f = getViewer().getHeaderComponent();
		int extra = 0;
		if (ReportUtils.getSideBorderColor(details) != null) {
			extra = ReportUtils.getSideBorderWidth(details);
		}
		double y1 = 0;

		if (f.isVisible()) {
			double pwidth = f.getWidth();
			double pheight = f.getHeight();
			double scale = Math.min(1, px / pwidth);
			double layHeight = pheight * scale;
			double layWidth = pwidth * scale;

			y1 = layHeight;
			if (g != null) {
				// On the first page the header is painted one pixel higher.
				if (notTop)
					IconLoader.paintScaled(f, g, (int) layWidth,
							(int) layHeight, scale);
				else {
					g.translate(0, -1.);
					IconLoader.paintScaled(f, g, (int) layWidth,
							(int) layHeight, scale);
					g.translate(0, 1.);
				}
			}
		}

		int inset = 0;
		int yi = 0;
		int bottomInset = 0;

		inset = 2 * extra;
		if (notTop) {
			yi = extra;
			bottomInset = 2 * extra;
		} else {
			bottomInset = extra;
		}

		// Drawing happens only with a Graphics and a border colour, but the returned insets are
		// the same either way, so a null-Graphics call can size the page. The fills are the side
		// strips and a bottom strip; the top is a full-width strip on later pages but a one-pixel
		// line on the first.
		if (g != null && ReportUtils.getSideBorderColor(details) != null) {
			Color old = g.getColor();
			Color cold = g.getBackground();
			g.setPaint(bg);
			g.setBackground(bg);

			g.fillRect(0, (int) y1, extra, wy - (int) y1);
			g.fillRect(px - extra, (int) y1, extra, wy - (int) y1);
			if (notTop)
				g.fillRect(0, (int) y1, px, extra);
			else
				g.fillRect(0, -1 + (int) y1, px, 1);
			g.fillRect(0, wy - extra, px, extra);
			g.setColor(Color.black);
			g.setStroke(new BasicStroke(.5f));
			if (notTop)
				g.drawRect(0, (int) y1, px, (wy - (int) y1));
			else
				g.drawRect(0, -1 + (int) y1, px, wy + 1 - (int) y1);

			// Paint and background are restored so later drawing on the same Graphics is
			// unaffected.
			g.setPaint(old);
			g.setBackground(cold);

			return new int[] { extra, (int) y1 + yi, inset,
					(int) y1 + bottomInset };

		}

		else {
			return new int[] { extra, (int) y1 + yi, inset,
					(int) y1 + bottomInset };

		}

	}

	/**
	 * Called with a null Graphics to get the content size and with a real one to paint it; print
	 * and renderImage depend on both uses.
	 */
	public abstract Dimension measure(Graphics g, int width, int height,
			int[] offset, boolean topLevel, Map<String, Object> options);

	/**
	 * get a full size image of the content
	 */
	public BufferedImage getFullImage() {
		return renderImage(-1);
	}

	public void writeTo(OutputStream stream) {
		IconLoader.writeComponentPng(getComponent(), stream);
	}

	/**
	 * The width is passed straight to measure, so -1 from getFullImage means whatever width
	 * measure chooses. The image takes exactly the measured size and is cleared to white before
	 * painting.
	 */
	public BufferedImage renderImage(int width) {
		Dimension size = null;
		size = measure(null, width, -1, new int[] { 0, 0 }, isTopLevel(), null);
		BufferedImage buf = new BufferedImage((int) size.getWidth(), (int) size
				.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = buf.createGraphics();
		g2d.setBackground(Color.white);
		g2d.clearRect(0, 0, (int) size.getWidth(), (int) size.getHeight());
		measure(g2d, width, (int) size.getHeight(), new int[] { 0, 0 },
				isTopLevel(), null);
		g2d.dispose();
		return buf;
	}

	/**
	 * This base version writes nothing and returns null.
	 */
	public Object exportTo(int exportType, OutputStream out,
			Map<String, Object> tempFiles) throws IOException {
		return null;
	}

	public abstract int getFlagIndex(String column);

	public static ReportComponent createContainer(ApplicationContext context,
			ReportDetails det) {
		return createContainerFor(context, null, det);
	}

	public void setParentContainer(ReportComponent parent) {
		parentContainer = parent;
	}

	public abstract void handleAction(ActionEvent e, String action);

	public ReportPanel getViewer() {
		return viewer;
	}
	
	public void setViewer(ReportPanel viewer) {
		this.viewer = viewer;
	}

	/**
	 * The master-detail check comes first, so it wins over the others. A child of a split view
	 * whose definition combines all details becomes a MultiReportPanel. Otherwise a composite type
	 * gives a CompositeReportView, and anything else a SimpleReportContainer.
	 */
	public static ReportComponent createContainerFor(
			ApplicationContext context, ReportComponent parentContainer,
			ReportDetails det) {
		if (det.isMasterDetailReport()) {
			return new SplitDetailReportView(context, det);
		} else if (parentContainer instanceof SplitDetailReportView
				&& det.getGeneralReportDefinition().isShowAllDetailsCombined()) {
			return new MultiReportPanel(context, det);
		} else {
			if (det.getType() == SMDConstants.REPORT_TYPE_COMPOSITE) {
				return new CompositeReportView(context, det);
			}
			return new SimpleReportContainer(context, det);
		}
	}

}
