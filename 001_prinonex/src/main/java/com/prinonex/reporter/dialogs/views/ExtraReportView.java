package com.prinonex.reporter.dialogs.views;

import com.prinonex.common.DataFormatException;
import com.prinonex.common.GraphCellStyle;
import com.prinonex.common.GraphLineStyle;
import com.prinonex.common.GraphReportDefinition;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportData;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JScrollPane;

/**
 * Report type 38 (flowchart): each data row is a cell of a graph. The graph definition maps the
 * fields Id, Parent (or Children, a comma separated list of ids), Display, Cell Style and Line
 * Style to columns; the cells are drawn in levels from the roots (the ROOTS advanced option, else
 * the cells without a parent) in the definition's orientation, or in a grid for the grid layout.
 * A click on a cell is handled like a click on its row.
 */
public class ExtraReportView extends AbstractReportView {
	private static final int[] FORMATS = { 4, 2 };
	private static final int CELL_HEIGHT = 40;
	private static final int GAP = 30;

	private GraphCanvas canvas;
	private JScrollPane scrollPane;

	public ExtraReportView(ApplicationContext context) {
		super(context);
	}

	@Override
	protected void initComponents() {
		canvas = new GraphCanvas();
		scrollPane = new JScrollPane(canvas);
		scrollPane.setBorder(null);
	}

	@Override
	protected void refreshContent() throws DataFormatException {
		canvas.build(reportDetails.getGraphDefinition(), reportDetails.getReportData());
		chartPanel.removeAll();
		chartPanel.add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	protected JMenu createSaveMenu() {
		return ReportMenuBar.createSaveAsMenu(getReportHost(), FORMATS);
	}

	@Override
	protected JMenu createOpenMenu() {
		return ReportMenuBar.createOpenWindowMenu(getReportHost(), FORMATS, null);
	}

	@Override
	protected JMenu createEmailMenu() {
		return ReportMenuBar.createEmailMenuWithLink(getReportHost(), FORMATS, null);
	}

	private static final class Cell {
		int row;
		String id;
		String text;
		GraphCellStyle style;
		GraphLineStyle lineStyle;
		List<Cell> children = new ArrayList<Cell>();
		boolean hasParent;
		Rectangle bounds = new Rectangle();
	}

	@SuppressWarnings("serial")
	private class GraphCanvas extends JComponent {
		private GraphReportDefinition definition;
		private List<Cell> cells = new ArrayList<Cell>();

		GraphCanvas() {
			setBackground(Color.white);
			setOpaque(true);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					for (Cell cell : cells) {
						if (cell.bounds.contains(e.getPoint())) {
							ReportData data = reportDetails.getReportData();
							MasterKeyDetails key = data.getMasterKeysData() == null ? null
									: data.getMasterKeysData().getMasterKeyDetails(cell.row);
							handleMouseClick(e, key, cell.id, cell.text, cell.text);
							return;
						}
					}
					handleMouseClickWithFlag(e, null, null, null, null, false);
				}
			});
		}

		void build(GraphReportDefinition def, ReportData data) {
			definition = def;
			cells = new ArrayList<Cell>();
			if (data == null || data.getData() == null) {
				setPreferredSize(new Dimension(0, 0));
				revalidate();
				repaint();
				return;
			}
			List<List<String>> mappings = def.getAttributeMappings();
			String idColumn = Utils.getFlagValue(mappings, GraphReportDefinition.FIELD_ID);
			String parentColumn = Utils.getFlagValue(mappings, GraphReportDefinition.FIELD_PARENT);
			String childrenColumn = Utils.getFlagValue(mappings, GraphReportDefinition.FIELD_CHILDREN);
			String displayColumn = Utils.getFlagValue(mappings, GraphReportDefinition.FIELD_DISPLAY);
			String cellStyleColumn = Utils.getFlagValue(mappings, GraphReportDefinition.FIELD_CELL_STYLE);
			String lineStyleColumn = Utils.getFlagValue(mappings, GraphReportDefinition.FIELD_LINE_STYLE);

			Map<String, Cell> byId = new LinkedHashMap<String, Cell>();
			Map<Cell, List<String>> links = new LinkedHashMap<Cell, List<String>>();
			for (int row = 0; row < data.getData().size(); row++) {
				Cell cell = new Cell();
				cell.row = row;
				cell.id = value(data, row, idColumn);
				String display = value(data, row, displayColumn);
				cell.text = display == null ? Utils.getString(cell.id) : display;
				GraphCellStyle style = def.getGraphCellStyle(Utils.getInt(value(data, row, cellStyleColumn), -1));
				cell.style = style == null ? def.getCellStyle() : style;
				GraphLineStyle lineStyle = def.getGraphLineStyle(Utils.getInt(value(data, row, lineStyleColumn), -1));
				cell.lineStyle = lineStyle == null ? def.getLineStyle() : lineStyle;
				cells.add(cell);
				if (cell.id != null && !byId.containsKey(cell.id))
					byId.put(cell.id, cell);
				// "^id" names the cell's parent, a plain id one of its children
				List<String> cellLinks = new ArrayList<String>();
				String parent = value(data, row, parentColumn);
				if (!Utils.checkNullEmpty(parent))
					cellLinks.add("^" + parent);
				String children = value(data, row, childrenColumn);
				if (!Utils.checkNullEmpty(children))
					cellLinks.addAll(Utils.getValueAsList(children, ",", true, true));
				links.put(cell, cellLinks);
			}
			for (Map.Entry<Cell, List<String>> link : links.entrySet()) {
				for (String other : link.getValue()) {
					if (other.startsWith("^")) {
						Cell parent = byId.get(other.substring(1));
						if (parent != null && parent != link.getKey()) {
							parent.children.add(link.getKey());
							link.getKey().hasParent = true;
						}
					} else {
						Cell child = byId.get(other);
						if (child != null && child != link.getKey() && !link.getKey().children.contains(child)) {
							link.getKey().children.add(child);
							child.hasParent = true;
						}
					}
				}
			}
			layoutCells(byId);
			revalidate();
			repaint();
		}

		private String value(ReportData data, int row, String column) {
			if (column == null)
				return null;
			Object value = data.getValueAt(row, column);
			return value == null ? null : Utils.getString(value);
		}

		private void layoutCells(Map<String, Cell> byId) {
			FontMetrics fm = getFontMetrics(getFont() == null ? new Font("Dialog", Font.PLAIN, 12) : getFont());
			for (Cell cell : cells) {
				int width = cell.style.getWidth() > 0 ? cell.style.getWidth()
						: fm.stringWidth(Utils.getString(cell.text)) + 24;
				cell.bounds.setSize(Math.max(width, 60), CELL_HEIGHT);
			}
			if (definition.getLayout() == GraphReportDefinition.GRAPH_LAYOUT_GRID) {
				int perRow = Math.max(1, (int) Math.ceil(Math.sqrt(cells.size())));
				int maxWidth = 0;
				for (Cell cell : cells)
					maxWidth = Math.max(maxWidth, cell.bounds.width);
				for (int i = 0; i < cells.size(); i++)
					cells.get(i).bounds.setLocation(GAP + (i % perRow) * (maxWidth + GAP),
							GAP + (i / perRow) * (CELL_HEIGHT + GAP));
				updateSize();
				return;
			}
			// Levels from the roots: the ROOTS option names them, else the cells with no parent.
			List<Cell> roots = new ArrayList<Cell>();
			String rootOption = Utils.getFlagValue(definition.getAdvanceOptions(), GraphReportDefinition.ROOTS);
			if (!Utils.checkNullEmpty(rootOption)) {
				for (String id : Utils.getValueAsList(rootOption, ",", true, true))
					if (byId.containsKey(id))
						roots.add(byId.get(id));
			}
			if (roots.isEmpty()) {
				for (Cell cell : cells)
					if (!cell.hasParent)
						roots.add(cell);
			}
			List<List<Cell>> levels = new ArrayList<List<Cell>>();
			List<Cell> placed = new ArrayList<Cell>();
			List<Cell> current = roots;
			while (!current.isEmpty()) {
				List<Cell> level = new ArrayList<Cell>();
				for (Cell cell : current)
					if (!placed.contains(cell)) {
						placed.add(cell);
						level.add(cell);
					}
				if (level.isEmpty())
					break;
				levels.add(level);
				List<Cell> next = new ArrayList<Cell>();
				for (Cell cell : level)
					next.addAll(cell.children);
				current = next;
			}
			// cells in cycles without a root end up in a last level
			List<Cell> rest = new ArrayList<Cell>();
			for (Cell cell : cells)
				if (!placed.contains(cell))
					rest.add(cell);
			if (!rest.isEmpty())
				levels.add(rest);

			int orientation = definition.getOrientation();
			boolean horizontal = orientation == GraphReportDefinition.ORIENTATION_LEFT
					|| orientation == GraphReportDefinition.ORIENTATION_RIGHT;
			int levelOffset = GAP;
			int extent = 0;
			for (List<Cell> level : levels) {
				int along = GAP;
				int depth = 0;
				for (Cell cell : level) {
					if (horizontal) {
						cell.bounds.setLocation(levelOffset, along);
						along += cell.bounds.height + GAP;
						depth = Math.max(depth, cell.bounds.width);
					} else {
						cell.bounds.setLocation(along, levelOffset);
						along += cell.bounds.width + GAP;
						depth = Math.max(depth, cell.bounds.height);
					}
				}
				extent = Math.max(extent, along);
				levelOffset += depth + GAP * 2;
			}
			// centre each level on the widest one, and mirror for bottom/right orientations
			for (List<Cell> level : levels) {
				Cell last = level.get(level.size() - 1);
				int used = horizontal ? last.bounds.y + last.bounds.height + GAP : last.bounds.x + last.bounds.width + GAP;
				int shift = (extent - used) / 2;
				for (Cell cell : level) {
					if (horizontal)
						cell.bounds.y += shift;
					else
						cell.bounds.x += shift;
					if (orientation == GraphReportDefinition.ORIENTATION_BOTTOM)
						cell.bounds.y = levelOffset - cell.bounds.y - cell.bounds.height;
					else if (orientation == GraphReportDefinition.ORIENTATION_RIGHT)
						cell.bounds.x = levelOffset - cell.bounds.x - cell.bounds.width;
				}
			}
			updateSize();
		}

		private void updateSize() {
			int width = 0;
			int height = 0;
			for (Cell cell : cells) {
				width = Math.max(width, cell.bounds.x + cell.bounds.width);
				height = Math.max(height, cell.bounds.y + cell.bounds.height);
			}
			setPreferredSize(new Dimension(width + GAP, height + GAP));
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			Graphics2D g = (Graphics2D) graphics.create();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			for (Cell cell : cells)
				for (Cell child : cell.children)
					paintLine(g, cell, child);
			for (Cell cell : cells)
				paintCell(g, cell);
			g.dispose();
		}

		private void paintLine(Graphics2D g, Cell from, Cell to) {
			GraphLineStyle style = to.lineStyle;
			if (style.getLineStyle() == GraphLineStyle.LINE_STYLE_NONE)
				return;
			double x1 = from.bounds.getCenterX(), y1 = from.bounds.getCenterY();
			double x2 = to.bounds.getCenterX(), y2 = to.bounds.getCenterY();
			Stroke old = g.getStroke();
			if (style.getLineStyle() == GraphLineStyle.LINE_STYLE_DASH)
				g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 5f, 5f }, 0f));
			g.setColor(style.getLineColor() == null ? Color.black : style.getLineColor());
			// clip both ends to the cells' borders
			double[] a = edgePoint(from.bounds, x2, y2);
			double[] b = edgePoint(to.bounds, x1, y1);
			if (style.getLineShape() == GraphLineStyle.LINE_SHAPE_SIMPLE || style.getLineShape() == 0) {
				g.draw(new Line2D.Double(a[0], a[1], b[0], b[1]));
			} else {
				double sign = style.getLineShape() == GraphLineStyle.LINE_SHAPE_RIGHT_CURVE ? 1 : -1;
				double mx = (a[0] + b[0]) / 2 - sign * (b[1] - a[1]) / 4;
				double my = (a[1] + b[1]) / 2 + sign * (b[0] - a[0]) / 4;
				g.draw(new QuadCurve2D.Double(a[0], a[1], mx, my, b[0], b[1]));
			}
			g.setStroke(old);
			int arrow = style.getArrowStyle();
			if (arrow == GraphLineStyle.ARROW_STYLE_RIGHT || arrow == GraphLineStyle.ARROW_STYLE_BOTH || arrow == 0)
				paintArrow(g, a, b);
			if (arrow == GraphLineStyle.ARROW_STYLE_LEFT || arrow == GraphLineStyle.ARROW_STYLE_BOTH)
				paintArrow(g, b, a);
		}

		private double[] edgePoint(Rectangle r, double towardX, double towardY) {
			double cx = r.getCenterX(), cy = r.getCenterY();
			double dx = towardX - cx, dy = towardY - cy;
			if (dx == 0 && dy == 0)
				return new double[] { cx, cy };
			double scale = Math.min(dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx),
					dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy));
			return new double[] { cx + dx * scale, cy + dy * scale };
		}

		private void paintArrow(Graphics2D g, double[] from, double[] to) {
			double angle = Math.atan2(to[1] - from[1], to[0] - from[0]);
			Polygon head = new Polygon();
			head.addPoint((int) to[0], (int) to[1]);
			head.addPoint((int) (to[0] - 10 * Math.cos(angle - 0.4)), (int) (to[1] - 10 * Math.sin(angle - 0.4)));
			head.addPoint((int) (to[0] - 10 * Math.cos(angle + 0.4)), (int) (to[1] - 10 * Math.sin(angle + 0.4)));
			g.fill(head);
		}

		private void paintCell(Graphics2D g, Cell cell) {
			Rectangle r = cell.bounds;
			Shape shape;
			switch (cell.style.getShape()) {
			case GraphCellStyle.CELL_SHAPE_ROUND_RECT:
				shape = new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, 16, 16);
				break;
			case GraphCellStyle.CELL_SHAPE_DIAMOND:
				shape = new Polygon(new int[] { r.x + r.width / 2, r.x + r.width, r.x + r.width / 2, r.x },
						new int[] { r.y, r.y + r.height / 2, r.y + r.height, r.y + r.height / 2 }, 4);
				break;
			case GraphCellStyle.CELL_SHAPE_CYLINDER:
				shape = new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, r.width, 14);
				break;
			case GraphCellStyle.CELL_SHAPE_CIRCLE:
				shape = new Ellipse2D.Double(r.x, r.y, r.width, r.height);
				break;
			case GraphCellStyle.CELL_SHAPE_TRIANGLE:
				shape = new Polygon(new int[] { r.x + r.width / 2, r.x + r.width, r.x },
						new int[] { r.y, r.y + r.height, r.y + r.height }, 3);
				break;
			default:
				shape = r;
			}
			Color background = cell.style.getBackground() == null ? Color.white : cell.style.getBackground();
			if (cell.style.getGradientType() == GraphCellStyle.GRADIENT_LEFT_RIGHT)
				g.setPaint(new GradientPaint(r.x, r.y, Color.white, r.x + r.width, r.y, background));
			else
				g.setColor(background);
			g.fill(shape);
			g.setColor(Color.darkGray);
			g.draw(shape);
			Font font = cell.style.getFont() == null ? getFont() : cell.style.getFont().createJavaFont();
			if (font == null)
				font = new Font("Dialog", Font.PLAIN, 12);
			g.setFont(font);
			g.setColor(cell.style.getFont() == null || cell.style.getFont().getForeground() == null ? Color.black
					: cell.style.getFont().getForeground());
			FontMetrics fm = g.getFontMetrics();
			String text = Utils.getString(cell.text);
			g.drawString(text, (int) (r.getCenterX() - fm.stringWidth(text) / 2.0),
					(int) (r.getCenterY() + (fm.getAscent() - fm.getDescent()) / 2.0));
		}
	}
}
