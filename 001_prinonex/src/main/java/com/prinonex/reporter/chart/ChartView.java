/*
 * Builds a JFreeChart for a report view and applies the report's theme and definition to it: chart
 * paint, legend placement, title alignment and popup menu items. Subclasses supply the chart
 * through createChart. initComponents calls it through initChart, then wraps the result in a
 * ChartPanel that builds a gradient background on first paint and passes clicks to
 * handleChartClick. refreshContent places that panel and a footer inside a grid that shrinks it by
 * the display scale factor, and puts a header panel above. applyTheme stores the theme color and
 * clears the cached gradient so the next paint rebuilds it, and printChart scales the header and
 * chart to a target width, either drawing them or only measuring.
 */
package com.prinonex.reporter.chart;

import com.prinonex.common.DataFormatException;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.ReportTheme;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.ReportUtils;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.ComboBoxPanel;
import com.prinonex.ui.OptionCatalog;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Abstract report view that renders a report as a JFreeChart, using the
 * report definition of the displayed report.
 * @see AbstractReportView
 */
public abstract class ChartView extends AbstractReportView
{	
	/**
	 * Created by initChart and null until initComponents runs; almost every method here
	 * dereferences it.
	 */
	protected JFreeChart chart;
	/**
	 * The Swing panel that wraps chart. It is distinct from the inherited chartPanel, the content
	 * container that refreshContent fills.
	 */
	protected ChartPanel chartPanel2;
	protected JMenu chartMenu;
	
	// Background color of the chart; the chart panel paints it as a gradient
	protected Color chartBackground;
	/**
	 * Gradient built from chartBackground on the first paint after it is cleared. Null means it
	 * must be rebuilt, so repaints reuse one paint object instead of creating a new one each time.
	 */
	protected Paint chartPaint; 
	
	// The chart's legend
	protected LegendTitle legend;
	/**
	 * Recreated on every refreshContent call; printChart reads its on-screen size to scale the
	 * header.
	 */
	protected PaintedPanel headerPanel2;
	/**
	 * Also replaced on every refresh, so callers should fetch it through getFooterPanel after
	 * refreshing rather than keep an old reference.
	 */
	protected PaintedPanel footerPanel;
	
	/**
	 * Options common across all chart types.
	 */
	protected int[] menuOptions = new int[] { 4, 2, 5, 6 };
	
	// Whether the row range list offers the ranges 1-10, 11-20... etc.
	protected boolean fullRange = true;
	
	/**
	 * DecimalFormat with a percent suffix multiplies by 100, so 0.1234 formats as "12.34%" and 1
	 * as "100.00%".
	 */
	public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("##0.00%");
	
	/**
	 * Creates a new instance of ChartView.
	 */
	public ChartView(ApplicationContext context)
	{
		super(context);
	}
	
	/**
	 * Initialize Chart
	 */
	public void initChart()
	{
		// createChart is abstract, and the subclass must return a chart that has a plot, since the
		// following lines call getPlot unguarded.
		chart = createChart();		
		chart.setAntiAlias(true);
		// These are starting colors only. Once applyTheme sets chartBackground, the panel's
		// paintComponent replaces the chart and plot backgrounds with its gradient.
		chart.setBackgroundPaint(SMDResourceBundle.getInstance().getColor("ReportChartBackground"));
		chart.getPlot().setBackgroundPaint(SMDResourceBundle.getInstance().getColor("ReportChartBackground"));
		chart.getPlot().setOutlinePaint(SMDResourceBundle.getInstance().getColor("ReportChartBackground"));
	}

	/**
	 * Initialize the components.
	 */
	@Override
	public void initComponents()
	{
		// Must run first because the ChartPanel created below wraps the chart field as it is at
		// that moment.
		initChart();
		
		// In JFreeChart's ChartPanel constructor the numbers are a preferred size of 680x420, a
		// minimum drawing size of 300x200 and a maximum of 1500x1500, so larger areas are drawn at
		// the limit and scaled. The booleans turn buffering off and enable properties, save,
		// print, zoom and tooltips, although the popup holding those entries is suppressed below.
		chartPanel2 = new ChartPanel(chart, 680, 420, 300, 200, 1500, 1500,
				false, true, true, true, true, true)
		{		
			/**
			 * Overriding to disable the default popup menu from coming up.
			 */
			protected void displayPopupMenu(int x, int y)
			{
			}

			/**
			 * Uses the view's tooltip text when it supplies one.
			 */
			@Override
			public String getToolTipText(MouseEvent event)
			{
				// Asked on every mouse event, so a subclass can vary the text; returning null
				// keeps JFreeChart's entity tooltips.
				String tooltipText = getTooltipText();
				
				if (tooltipText == null)
					return super.getToolTipText(event);
				
				return tooltipText;
			}

			/**
			 * This is the method implemented by {@link JPanel}. Overriding this
			 * method to paint the panel (really the background of the chart) to 
			 * draw a gradient background to it.
			 */
			@Override
			public void paintComponent(Graphics g)
			{
				// Rebuilds only when the cache is empty and a theme color has been set. The
				// gradient is sized from the panel at that paint, and later resizes reuse it until
				// applyTheme clears chartPaint.
				if (chartPaint == null && chartBackground != null)
				{
					Dimension dim = getSize();
					Insets insets = getInsets();
					// The drawable area excludes the border insets, so w and h are the inner size
					// used for the gradient end points.
					Rectangle2D area = new Rectangle2D.Double(insets.left,
							insets.top, dim.getWidth() - insets.left
									- insets.right, dim.getHeight()
									- insets.top - insets.bottom);

					double w = area.getWidth();
					double h = area.getHeight();
					Paint paint = null;
					ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
					
					// makes the background of this region, to be filled with 
					//the gradient color
					paint = chartBackground;
					
					// distribution is the amount of the original color to 
					// transfer into the lighter one, from the base color and
					// vice versa
					Color lightBackground = null;
					// For example, background (100,150,200) with distribution 50 moves each
					// channel halfway to 255, giving (177,202,227) after truncation.
					lightBackground = lightenColor(chartBackground,
							theme.getGradientDistribution());
					
					// Cases 1, 5 and 6 run horizontally and cases 2, 3 and 4 vertically. The
					// cyclic cases 1 and 4 reach the light color at the midpoint and return to the
					// base color at the far edge.
					switch(theme.getChartBackgroundGradient())
					{
						case 1 :
							// Runs from base at x=0 to light at w/2. Because it is cyclic, it
							// fades back to base at x=w; the y offset of 1 keeps the vector nearly
							// horizontal.
							paint = new GradientPaint(
									0.0f, 
									0.0f, 
									chartBackground, 
									(float) (w / 2f),
									1.0f,
									lightBackground, //센터
									true);
							break;
						case 2 :
							// Acyclic vertical fade from the light color at the top to the base
							// color at the bottom edge.
							paint = new GradientPaint(
									0.0f, 
									0.0f, 
									lightBackground, // 그라디언트
									1.0f,
									(float)(h),
									chartBackground,
									false);
							break;
						case 3 :
							// The reverse of case 2: base color at the top, fading to light at the
							// bottom.
							paint = new GradientPaint(
									0.0f, 
									0.0f, 
									chartBackground,
									1.0f,
									(float) h,
									lightBackground, // 그라디언트
									false);
							break;
						case 4 :
							// top to bottom
							paint = new GradientPaint(
									0.0f, 
									0.0f, 
									chartBackground,
									1.0f,
									(float) (h / 2f),
									lightBackground, // 센터
									true);
							break;
						case 5 :
							// side to side (left right)
							paint = new GradientPaint(
									0.0f, 
									0.0f, 
									lightBackground, // 양 옆
									(float) w,
									1.0f,
									chartBackground,
									false);
							break;
						case 6 :
							// side to side (left right)
							paint = new GradientPaint(
									0.0f, 
									0.0f, 
									chartBackground,
									(float) w,
									1.0f,
									lightBackground, // 양 옆
									false);
					}
					
					chartPaint = paint;
					
					// Set before super.paintComponent, so this same repaint already draws with the
					// new gradient.
					chart.setBackgroundPaint(paint);
					chart.getPlot().setBackgroundPaint(paint);
				}
				
				super.paintComponent(g);
			}
		};
		
		chartPanel2.setName("ChartPanel");
		chartPanel2.addChartMouseListener(new ChartMouseListener()
		{
			public void chartMouseClicked(ChartMouseEvent event)
			{
				handleChartClick(event);
			}
			
			public void chartMouseMoved(ChartMouseEvent event)
			{
				// Shows the hand cursor when the pointer is over a chart entity and drilldown
				// reports exist. It also shows it whenever the graphical explorer is enabled,
				// entity or not.
				if ((event.getEntity() != null && reportDetails.getDrilldownReports() != null && reportDetails.getDrilldownReports().size() != 0)
						|| isGraphicalExplorerEnabled())
					chartPanel2.setCursor(handCursor);
				else
					chartPanel2.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		
		// Turns off drag-to-zoom so mouse drags do not change the plot range.
		chartPanel2.setMouseZoomable(false);
	}
	
	/**
	 * Refreshes the content component of this view.
	 * 
	 * @throws DataFormatException
	 */
	@Override
	public void refreshContent() throws DataFormatException
	{
		// Clears the content container first so that repeated refreshes do not stack old header
		// and grid panels.
		chartPanel.removeAll();
		
		PaintedPanel scaler = new PaintedPanel();
		footerPanel = new PaintedPanel();
		
		// this panel holds the chart panel and its footer panel
		PaintedPanel chartFooterPanel = new PaintedPanel();
		chartFooterPanel.add(chartPanel2, BorderLayout.CENTER);
		chartFooterPanel.add(footerPanel, BorderLayout.SOUTH);
		
		double scaleFactor = ChartReportUtils2.getDisplayScaleFactor(reportDetails);
		
		// Turns the scale factor into a margin weight out of 10. For example, 0.5 gives (0.5/2)*10
		// = 2.5, truncated to 2, so each side margin weighs 2 and the chart weighs 10-2*2 = 6. A
		// factor of 1.0 gives 0, and the chart takes all the space.
		int scaleValue = (int) ((1.0 - scaleFactor) / 2.0 * 10.0);
		
		// A 3x3 GridBag grid: full-width top and bottom spacer rows with weighty scaleValue, and a
		// middle row of left spacer, chart and right spacer. GridBag shares spare space by these
		// weights, which centres the chart at the scaled size.
		GridItem.layoutPanel(scaler, new GridItem[] {
				new GridItem(new PaintedPanel(), 0, 0, 3, 1, 1.0, scaleValue, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0),
				new GridItem(chartFooterPanel, 1, 1, 1, 1, 10-2*scaleValue, 10-2*scaleValue, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0),
				new GridItem(new PaintedPanel(), 0, 1, 1, 1, scaleValue, 10-2*scaleValue, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0),
				new GridItem(new PaintedPanel(), 2, 1, 1, 1, scaleValue, 10-2*scaleValue, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0),
				new GridItem(new PaintedPanel(), 0, 2, 3, 1, 1.0, scaleValue, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0)
				});
		
		headerPanel2 = new PaintedPanel();
		headerPanel2.setLayout(new BorderLayout());
		chartPanel.add(headerPanel2, BorderLayout.NORTH);
		chartPanel.add(scaler);
		
		// Views not flagged as hierarchical children ask for a 0x0 preferred size, so their size
		// comes entirely from the grid weights. Child views ask for 400x300.
		if (!Utils.getBoolean((String) this.reportDetails.getContextInformation("HIERARCHICAL_CHILD")))
			this.chartPanel2.setPreferredSize(new Dimension(0, 0));
		else
			this.chartPanel2.setPreferredSize(new Dimension(400, 300));
	}
	
	public PaintedPanel getHeaderPanel()
	{
		return this.headerPanel2;
	}
	
	public PaintedPanel getFooterPanel()
	{
		return this.footerPanel;
	}

	public PaintedPanel getContentPanel()
	{
		return this.chartPanel;
	}
	
	/**
	 * Lets subclasses supply the tooltip text shown when the user mouses
	 * over the chart.
	 * 
	 * @return the tooltip text, or null to use the chart's default tooltip.
	 */
	public String getTooltipText()
	{
		return null;
	}

	/**
	 * When the chart has no legend, the stored legend field is re-added, so it must already hold
	 * one from an earlier call. Otherwise the current legend is captured. This lets position 1
	 * remove the legend and a later position 2 to 5 bring it back.
	 */
	protected void updateLegend()
	{
		if (chart.getLegend() == null)
			chart.addLegend(legend);
		else
			legend = chart.getLegend();
		
		int position = reportDetails.getChartReportDefinition().getLegendPosition();
		
		// The margin is set even when position 1 is about to remove the legend, so a restored
		// legend keeps the 5-pixel inset.
		legend.setMargin(new RectangleInsets(5, 5, 5, 5));
		
		// Position 1 removes the legend, and 2 to 5 place it at the top, bottom, left or right
		// edge. Any other value leaves the position unchanged.
		switch(position)
		{
			case 1:
				chart.removeLegend();
				break;
			case 2:
				legend.setPosition(RectangleEdge.TOP);
				break;
			case 3:
				legend.setPosition(RectangleEdge.BOTTOM);
				break;
			case 4:
				legend.setPosition(RectangleEdge.LEFT);
				break;
			case 5:
				legend.setPosition(RectangleEdge.RIGHT);
				break;
		}
	}

	
	/**
	 * Gets the menu item state, with chart specific states for the drilldown,
	 * filter and graphical explorer items.
	 */
	@Override
	public int getMenuItemState(String itemName)
	{
		// These chart-specific answers take precedence over the superclass. GREX gets its value
		// only while the graphical explorer is enabled and otherwise falls through to the
		// superclass.
		if (itemName.equals("DRILLDOWN"))
			return 3;

		if (itemName.equals("FILTER"))
			return 1;
		
		if (itemName.equals("GREX") && isGraphicalExplorerEnabled())
			return 1;
			
		return super.getMenuItemState(itemName);
	}
	
	/**
	 * Implemented by subclasses to create the JFreeChart shown by this view.
	 */
	protected abstract JFreeChart createChart();
	
	// Applies the report theme to this view's chart.
	protected void applyChartStyle(int tintDirection)
	{
		// Passes this view so that the background color goes to the gradient painter rather than
		// straight onto the plot.
		applyTheme(tintDirection, this, chart, reportDetails);
	}

	/**
	 * Static so that it can also style a chart without a view. With a null chartView the plot
	 * background is set directly to the theme color; with a view the color is stored in
	 * chartBackground for paintComponent.
	 */
	protected static void applyTheme(int tintDirection, ChartView chartView, JFreeChart chart, ReportDetails reportDetails)
	{	
		ReportTheme theme = ReportUtils.getReportTheme(reportDetails);
		
		// The supplier gives each series its fill paint in order, so setting it on the plot
		// recolors every series.
		DefaultDrawingSupplier drawingSupplier = createDrawingSupplier(theme, tintDirection);

		Plot plot = chart.getPlot();
		plot.setDrawingSupplier(drawingSupplier);
		
		Color mainBackgroundColor = theme.getChartBackgroundColor();

		// 차트 BG
		if (chartView != null)
			chartView.chartBackground = mainBackgroundColor;
		else
			plot.setBackgroundPaint(mainBackgroundColor);
		// The outline uses the background color so the plot border blends into the background.
		plot.setOutlinePaint(mainBackgroundColor);
		
		// the gradient background is rebuilt on the next paint
		if (chartView != null)
			chartView.chartPaint = null;
	}
	
	protected static DefaultDrawingSupplier createDrawingSupplier(ReportTheme theme, int tintDirection)
	{
		// The number of series colors comes from a resource string, trimmed, and parseInt throws
		// NumberFormatException if it is not numeric.
		int count  = Integer.parseInt(SMDResourceBundle.getInstance().getUIString("ChartColorCount").trim());
		Paint[] paints = new Paint[count]; 
		for (int i = 0; i < count; i++)
		{
			Color paint = null;
			// Starts from the resource color for this index, and the theme's colors replace it for
			// the first CHART_COLOR_COUNT indices. Later indices keep the resource colors.
			paint = SMDResourceBundle.getInstance().getColor("ChartColor" + (i+1));
			
			if (i < ReportTheme.CHART_COLOR_COUNT)
				paint = theme.getChartColor(i);
			
			// Direction 1 fades from the tint to the base color and direction 2 from base to tint,
			// each cyclic over a one-unit diagonal so the pattern repeats every unit. Any other
			// value gives the flat color.
			Color tintedP = lightenColor(paint, theme.getGradientDistribution());
			if (tintDirection == 1)
				paints[i] = new GradientPaint(0.0f, 0.0f, tintedP, 1.0f, 1.0f, paint, true);
			else if (tintDirection == 2)
				paints[i] = new GradientPaint(0.0f, 0.0f, paint,   1.0f, 1.0f, tintedP, true);
			else
				paints[i] = paint;
		}
		
		// Only the fill paints are themed; the outline paints, strokes and shapes use JFreeChart's
		// default sequences.
		return new DefaultDrawingSupplier(paints, 
				DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE, 
				DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE, 
				DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE, 
				DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE)
		{
			@Override
			public Paint getNextPaint()
			{
				return super.getNextPaint();
			}
		};
	}
	
	/**
	 * Moves each channel of the base color towards white by the given
	 * percentage.
	 */
	protected static Color lightenColor(Color baseColor, int tintPercentage)
	{
		// Converts the percentage to a fraction: 0 leaves the color unchanged and 100 gives white.
		// For example, a red of 55 at 20 percent becomes 55+200*0.2 = 95. Percentages outside 0 to
		// 100 produce channels outside 0 to 255, and the Color constructor then throws
		// IllegalArgumentException.
		double tint = 1.0 * tintPercentage / 100.0;
		
		int newRed = (int) (baseColor.getRed() + (255 - baseColor.getRed()) * tint);
		int newGreen = (int) (baseColor.getGreen() + (255 - baseColor.getGreen()) * tint);
		int newBlue = (int) (baseColor.getBlue() + (255 - baseColor.getBlue()) * tint);
		
		return new Color(newRed, newGreen, newBlue);
	}

	public static JMenuItem createNameLabelsItem(final ChartView chartView)
	{
		// With a null chartView the item is built without a view. The action then takes the
		// current view at click time and casts it to ChartView, so that view must be a chart view.
		final JCheckBoxMenuItem showNameLabelBox = new JCheckBoxMenuItem(SMDResourceBundle
				.getInstance().getMenu("ShowNameLabel"));
		
		// The initial check state mirrors the report definition, so a rebuilt menu shows the saved
		// setting.
		if (chartView != null)
			showNameLabelBox.setSelected(chartView.getReportDetails()
				.getChartReportDefinition().isShowNameLabels());
		
		showNameLabelBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				ChartView applicableView = chartView;
				if (chartView == null)
					applicableView = (ChartView) ApplicationContext.getInstance()
							.getReportState().getCurrentView();
				
				if (applicableView != null)
				{
					// Only pie, bar and spider views draw name labels. For any other chart view
					// only the definition flag below changes.
					if (applicableView instanceof PieChartView)
						((PieChartView) applicableView).setNameLabelsVisible(showNameLabelBox.isSelected());
					else if (applicableView instanceof BarChartView)
						((BarChartView) applicableView).setNameLabelsVisible(showNameLabelBox.isSelected());
					else if (applicableView instanceof SpiderChartView)
						((SpiderChartView) applicableView).setNameLabelsVisible(showNameLabelBox.isSelected());
					
					// Saving the choice in the chart definition is what the next menu build reads
					// for its check state.
					applicableView.getReportDetails()
						.getChartReportDefinition().setShowNameLabels(
								showNameLabelBox.isSelected());
				}
			}
		});
		
		return showNameLabelBox;
	}

	public static JMenuItem createValueLabelsItem(final ChartView chartView)
	{
		final JCheckBoxMenuItem showValueLabelBox = new JCheckBoxMenuItem(SMDResourceBundle
				.getInstance().getMenu("ShowValueLabel"));
		
		if (chartView != null)
			showValueLabelBox.setSelected(chartView.getReportDetails()
				.getChartReportDefinition().isShowValueLabels());
			
		showValueLabelBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				ChartView applicableView = chartView;
				if (chartView == null)
					applicableView = (ChartView) ApplicationContext.getInstance()
							.getReportState().getCurrentView();
			
				if (applicableView != null)
				{
					// Goes through the abstract method, so every chart subclass must handle value
					// labels. The setting is then saved in the definition.
					applicableView.setValueLabelsVisible(showValueLabelBox.isSelected());			
					applicableView.getReportDetails()
						.getChartReportDefinition().setShowValueLabels(
								showValueLabelBox.isSelected());
				}
			}
		});
		
		return showValueLabelBox;
	}
	
	public static JMenuItem createPercentLabelsItem(final ChartView chartView)
	{
		final JCheckBoxMenuItem showPercentLabelBox = new JCheckBoxMenuItem(SMDResourceBundle
				.getInstance().getMenu("ShowPercentLabel"));
		
		if (chartView != null)
			showPercentLabelBox.setSelected(chartView.getReportDetails()
				.getChartReportDefinition().isShowPercentLabels());
			
		showPercentLabelBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				ChartView applicableView = chartView;
				if (chartView == null)
					applicableView = (ChartView) ApplicationContext.getInstance()
							.getReportState().getCurrentView();
			
				if (applicableView != null)
				{
					// Only pie and bar views draw percent labels; other views just record the
					// flag.
					if (applicableView instanceof PieChartView)
						((PieChartView) applicableView).setPercentLabelsVisible(showPercentLabelBox.isSelected());
					else if (applicableView instanceof BarChartView)
						((BarChartView) applicableView).setPercentLabelsVisible(showPercentLabelBox.isSelected());
					
					applicableView.getReportDetails()
						.getChartReportDefinition().setShowPercentLabels(
								showPercentLabelBox.isSelected());
				}
			}
		});
		
		return showPercentLabelBox;
	}

	public abstract void setValueLabelsVisible(boolean visible);
	
	/**
	 * Allows the subclass to handle the way the mouse is clicked over a particular element
	 * of this chart
	 * 
	 * @param event
	 */
	protected abstract void handleChartClick(ChartMouseEvent event);
	
	// Now implement the individual menu creation methods so that each sub-
	// class may customize the options available to the user by updating
	// the menuOptions array.
	
	@Override
	protected JMenu createOpenMenu()
	{
		// The open, save and email menus all read the same menuOptions array, so a subclass that
		// changes the array changes all three.
		return ReportMenuBar.createOpenWindowMenu(getReportHost(), menuOptions, null);
	}
	
	@Override
	protected JMenu createSaveMenu()
	{
		return ReportMenuBar.createSaveAsMenu(getReportHost(), menuOptions);
	}
	
	@Override
	protected JMenu createEmailMenu()
	{
		return ReportMenuBar.createEmailMenuWithLink(getReportHost(), menuOptions, null);
	}

	@Override
	protected boolean addLayoutItems(JPopupMenu menu)
	{
		// The label items are inserted at the top of the layout menu in a fixed order of name,
		// value, percent.
		JMenu layoutMenu = createLayoutMenu();
				
		// Pie and bar views get all three label items plus Top N, and spider views get name and
		// value. Gantt and dial views get no label items, and any other view gets value labels
		// only.
		if (this instanceof PieChartView || this instanceof BarChartView)
		{
			layoutMenu.insert(createNameLabelsItem(this), 0);
			layoutMenu.insert(createValueLabelsItem(this), 1);
			layoutMenu.insert(createPercentLabelsItem(this), 2);
			
			addTopNItem(layoutMenu);
		}
		else if (this instanceof SpiderChartView)
		{
			layoutMenu.insert(createNameLabelsItem(this), 0);
			layoutMenu.insert(createValueLabelsItem(this), 1);
		}
		else if (this instanceof GanttChartView || this instanceof DialChart)
		{
			// Gantt and dial charts get no label items
		}
		else
		{
			layoutMenu.insert(createValueLabelsItem(this), 0);
		}
		
		// This check is separate from the one above, so XY views and ChartPanelHelper views also
		// get the row range item after any label items.
		if (this instanceof XYChartView || this instanceof ChartPanelHelper)
		{
			addRowRangeItem(layoutMenu);
		}

		JMenuItem propertiesItem = new JMenuItem(SMDResourceBundle.getInstance()
				.getMenu("ChartProperties"));
		propertiesItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// JFreeChart's editor panel is shown in a confirm dialog, and its edits reach the
				// chart only when OK is pressed; any other result discards them.
				final ChartEditor chartEditor = ChartEditorManager
						.getChartEditor(chart);
				int returnVal = JOptionPane.showConfirmDialog(chartPanel2,
						chartEditor,
						SMDResourceBundle.getInstance().getLabel(
								"ReportChartView.ChartProperties"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE);
				if (returnVal == JOptionPane.OK_OPTION)
				{
					chartEditor.updateChart(chart);
				}
			}
		});
		
		layoutMenu.add(propertiesItem);
		menu.add(layoutMenu);
		
		return true;
	}
	
	@Override
	public void updateHeader()
	{
		// Emptiness is judged on the title text, but the text displayed comes from
		// getReportHeaderText, so an empty title removes the whole chart title.
		if (Utils.checkNullEmpty(ReportUtils.getReportTitleText(reportDetails, isHeaderVisible())))
		{
			chart.setTitle((String) null);
		} else
		{
			String chartTitle = ReportUtils.getReportHeaderText(reportDetails, reportHost, true);
			TextTitle title = new TextTitle(chartTitle);
			
			// 0 centres, 2 aligns left and 4 aligns right; any other value falls back to centre.
			switch (reportDetails.getGeneralReportDefinition().getTitleAlignment())
			{
				case 0 :
					title.setHorizontalAlignment(HorizontalAlignment.CENTER);
					break;
				case 2 :
					title.setHorizontalAlignment(HorizontalAlignment.LEFT);
					break;
				case 4 :
					title.setHorizontalAlignment(HorizontalAlignment.RIGHT);
					break;
				default:
					title.setHorizontalAlignment(HorizontalAlignment.CENTER);
					break;
			}
				
			chart.setTitle(title);
		}
	}
	
	/**
	 * Serves as the default implementation of the selection change listener of the
	 * row range ComboBox
	 * 
	 * @param range
	 */
	protected void onRowRangeChanged(String range)
	{
	}
	
	protected boolean isFullRange()
	{
		return fullRange;
	}

	protected void setFullRange(boolean fullRange)
	{
		this.fullRange = fullRange;
	}
	
	protected void addRowRangeItem(JMenu menu)
	{
		JMenuItem rangeItem = new JMenuItem(SMDResourceBundle.getInstance()
				.getMenu("RowRange"));
		rangeItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// "All" is always offered, while the ranges of ten are offered only while
				// fullRange is true. After a specific range is picked, the next dialog shows only
				// "All" until it is chosen again.
				List<String> items = new ArrayList<String>();
				items.add("All");
				
				if (isFullRange())
				{
					items.add("1-10");
					items.add("11-20");
					items.add("21-30");
					items.add("31-40");
					items.add("41-50");
				}
				
				ComboBoxPanel<?> cbFrame = new ComboBoxPanel<String>(
					getReportPanel(), 
					SMDResourceBundle.getInstance().getTitle("ReportChartView.Range"),
					SMDResourceBundle.getInstance().getMessage("ReportChartView.Range"),
					items, 
					true);
				cbFrame.showDialog();
				String range = (String) cbFrame.getResult();
				
				// A null, empty or "All" result restores the full range, and anything else narrows
				// it. onRowRangeChanged then receives the raw value, including null.
				if (Utils.checkEqualsIgnoreNull(range, "All") || Utils.checkNullEmpty(range))
					setFullRange(true);
				else
					setFullRange(false);
				
				onRowRangeChanged(range);
			}
		});
		
		menu.add(rangeItem);
		menu.addSeparator();
	}
	
	protected void addTopNItem(JMenu menu)
	{
		JMenuItem topNItem = new JMenuItem(SMDResourceBundle.getInstance()
				.getMenu("PieTopN"));
		topNItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A topN of -1 means all rows, both when filling the dialog and when reading its
				// result.
				int topN = reportDetails.getChartReportDefinition().getTopN();
				boolean ascending = reportDetails.getChartReportDefinition().isTopNAscending();
				
				TopNDialog cbFrame = new TopNDialog(topN == -1 ? "All" : "" + topN, ascending);
				
				cbFrame.showDialog();
				// A null result leaves the current Top N and order unchanged.
				if (cbFrame.getResult() == null)
					return;

				int newTopN = topN;
				// Any answer other than "All" must be a whole number, or parseInt throws
				// NumberFormatException.
				if (((String) cbFrame.getResult()).equals("All"))
					newTopN = -1;
				else
					newTopN = Integer.parseInt((String) cbFrame.getResult());
				
				boolean newAscending = cbFrame.isAscending(); 
				
				// Always passes applyAll as true, and the base applyTopN does nothing, so a
				// subclass must override it for the choice to take effect.
				applyTopN(newTopN, true, newAscending);
			}
		});
		
		menu.add(topNItem);
		menu.addSeparator();
	}
	
	/**
	 * A no-op returning null; pie and bar subclasses are expected to override it to filter their
	 * data.
	 */
	protected Object applyTopN(int newTopN, boolean applyAll, boolean newAscending)
	{
		return null;
	}
	
	/**
	 * Returns the inner JFreeChart
	 */
	public JFreeChart getChart()
	{
		return this.chart;
	}

	/**
	 * Returns the inner JFreeChart Panel
	 */
	public ChartPanel getChartPanel()
	{
		return this.chartPanel2;
	}
		
	/**
	 * Paints the header panel (when it has a height) and the chart scaled to
	 * the preferred width. With a null Graphics only the size is computed.
	 * 
	 * @return the printed size
	 */
	public Dimension printChart(final Graphics g, int preferredWidth, int allowedPageHeight,
			int[] startingCols, boolean paginationHint, Map<String, Object> context)
	{
		// Cast the graphics as Graphics2D for drawing
		Graphics2D g2d = (Graphics2D) g;
		
		// -1 asks for the panel's current on-screen width, giving a 1:1 scale for the chart.
		if (preferredWidth == -1)
			preferredWidth = chartPanel2.getWidth();
		
		int headerWidth = headerPanel2.getWidth();
		int headerHeight = headerPanel2.getHeight();

		// The ratio is 0 when the header has no height, which makes both header sizes 0 so the
		// header is skipped. For example, a 400x50 header and a 400x300 chart at preferredWidth
		// 800 give a ratio of 2, an 800x100 header and an 800x600 chart, and a returned size of
		// 800x700.
		double ratio = (headerHeight == 0 ? 0 : 1.0 * preferredWidth / (double) headerWidth);
		int headerPrinterWidth = (int) (headerWidth * ratio);
		int headerPrinterHeight = (int) (headerHeight * ratio);
		
		int chartWidth = chartPanel2.getWidth();
		int chartHeight = chartPanel2.getHeight();
		
		// The chart is scaled on its own so that its printed width also equals preferredWidth,
		// whatever the header's on-screen width.
		double chartRatio = 1.0 * preferredWidth / (double) chartWidth;
		int chartPrinterWidth = (int) (chartWidth * chartRatio);
		int chartPrinterHeight = (int) (chartHeight * chartRatio);

		Dimension printerDimension = new Dimension(preferredWidth, (int) (headerPrinterHeight + (double) chartPrinterHeight));
		
		// A null Graphics only measures: the size is returned without painting, which lets callers
		// plan pagination first.
		if (g2d == null)
			return printerDimension;
		
		if (headerPrinterHeight != 0)
		{
			// Then the header panel should be printed
			IconLoader.paintScaled(headerPanel2, g2d, headerPrinterWidth, headerPrinterHeight, ratio);
			// Moves the origin below the header so the chart is drawn underneath it. The translate
			// is undone after drawing, which leaves the caller's Graphics at its original origin.
			g2d.translate(0.0, headerPrinterHeight);
		}
		
		// Now paint the chart alone
		chartPanel2.getChart().draw(g2d, 
				new Rectangle2D.Double(0, 0, chartPrinterWidth, chartPrinterHeight),
				chartPanel2.getAnchor(), null);
		
		// Move the origin back up by the header height
		g2d.translate(0, -headerPrinterHeight);
		
		return printerDimension;
	}
	
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * A dialog for choosing the topN value.
	 */
	private class TopNDialog extends ComboBoxPanel<String>
	{
		/**
		 * Created in createBody. isAscending reads this box directly, so it can only be called
		 * after the body has been built.
		 */
		private JCheckBox ascendingBox;
		/**
		 * Holds the starting state until createBody builds the check box and applies it.
		 */
		private boolean ascending;
		
		public TopNDialog(String selectedItem, boolean ascending)
		{
			// The choices come from OptionCatalog, and selectedItem is the current Top N as text
			// or "All".
			super(getReportPanel(), SMDResourceBundle.getInstance().getTitle(
					"ReportChartView.TopN"), SMDResourceBundle.getInstance()
					.getMessage("ReportChartView.TopN"), Arrays
					.asList(OptionCatalog.getZoomPercentages()), false,
					selectedItem);
			
			this.ascending = ascending;
		}
	
		/**
		 * Creates the body of the combo box to show a default list of options.
		 */
		@Override
		public Component createBody()
		{
			JPanel body = new JPanel(new BorderLayout());
			
			// The model is filled from the inherited items list, and editability follows the
			// inherited editable flag.
			comboBox = new JComboBox<String>(new DefaultComboBoxModel(items
					.toArray()));
			comboBox.setPreferredSize(new Dimension(200, 20));
			comboBox.setEditable(editable);
			
			// Preselects the current Top N when one was given, so the dialog opens on the saved
			// value.
			if (!Utils.checkNullEmpty(selectedItem))
				comboBox.setSelectedItem(selectedItem);
	
			// Add check box
			ascendingBox = new JCheckBox(SMDResourceBundle.getInstance().getLabel(
					"ReportChartView.TopNAscending"));
	
			body.add(comboBox, BorderLayout.CENTER);
			body.add(ascendingBox, BorderLayout.SOUTH);
			
			// Applies the starting order to the check box that was just created.
			setAscending(ascending);
	
			return body;
		}
		
		public void setAscending(boolean ascending)
		{
			// The null check lets this be called before the body exists without failing; the value
			// then does not reach the box.
			if (ascendingBox != null)
				ascendingBox.setSelected(ascending);
		}
		
		public boolean isAscending()
		{
			return ascendingBox.isSelected();
		}
	}
	
}
