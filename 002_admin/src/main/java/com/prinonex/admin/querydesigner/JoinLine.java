/*
 * Draws one join between two table frames on the query canvas as a thick colored line or arrow,
 * and turns it into SQL text. paint finds the facing column endpoints of the two frames and
 * converts them to canvas coordinates. It stores the resulting segment, which contains then uses
 * for hit testing, so a line cannot be clicked until it has been painted once. handleClick selects
 * the line and offers a popup whose items either change the join type through editJoinType or
 * remove the link from the canvas. getJoinClause writes the stored join type and the two
 * table.column names as an ON clause.
 */
package com.prinonex.admin.querydesigner;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.ChoiceDialog;
import com.prinonex.ui.DialogUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JoinLine extends JLabel {
	private QueryCanvas designer;
	private QueryTableFrame leftColumn;
	private QueryTableFrame rightColumn;
	private String leftColumnName;
	private String rightColumnName;
	private boolean selected;
	private Line2D line;
	/**
	 * Holds the SQL keyword itself, one of the four keys of joinColors; both constructors
	 * overwrite this default.
	 */
	private String joinType="INNER JOIN";
	private static Map<String,Color> joinColors=new HashMap<String, Color>();
    
	static{
		joinColors.put("INNER JOIN", SMDResourceBundle.getInstance().getColor("INNER_JOIN_COLOR"));
		joinColors.put("LEFT OUTER JOIN", SMDResourceBundle.getInstance().getColor("LEFT_OUTER_JOIN_COLOR"));
		joinColors.put("RIGHT OUTER JOIN", SMDResourceBundle.getInstance().getColor("RIGHT_OUTER_JOIN_COLOR"));
		joinColors.put("FULL OUTER JOIN", SMDResourceBundle.getInstance().getColor("FULL_OUTER_JOIN_COLOR"));
	}
		
    /**
     * paint draws nothing until both frames and column names are set, and getJoinClause returns
     * null until both frames are.
     */
    public JoinLine(QueryCanvas designer) {
    	this(designer,null,null,null,null,"INNER JOIN");
    }
    
	public JoinLine(QueryCanvas designer,QueryTableFrame leftColumn,String leftColumnName,
					QueryTableFrame rightColumn,String rightColumnName,String joinType) {
		this.designer=designer;
		this.leftColumn=leftColumn;
		this.rightColumn=rightColumn;
		this.leftColumnName=leftColumnName;
		this.rightColumnName=rightColumnName;
		this.joinType=joinType;
	}

	@Override
	public void paint(Graphics g) {
		// line keeps its previous value here, so contains stays false for a line that has never
		// been fully painted.
		if (leftColumn==null || leftColumnName==null || rightColumn==null || rightColumnName==null) return;
		
		// Set the line color and thickness
		Graphics2D graphics=(Graphics2D)g;
		// Saved here and restored at the end so the color and 3-pixel stroke set below do not
		// carry over to whatever is painted next with the same Graphics.
		Color oldColor=graphics.getColor();
		Stroke oldStroke=graphics.getStroke();
		Color color=Color.blue;
		if(selected) {
			color=Color.blue; 
		}
		else {
			// A selected line is blue; otherwise the color comes from the join type, and colorFor
			// returns null for a type not in the map.
			color=colorFor(getJoinType());
		}
		graphics.setColor(color);
		graphics.setStroke(new BasicStroke(3));
		
		// Get the left & right point nearest the other column and draw the line
		Point[] leftPoints=leftColumn.getColumnPoints(leftColumnName);
		Point[] rightPoints=rightColumn.getColumnPoints(rightColumnName);
		// Each frame gives two points for the named column in its own coordinates; mapping them to
		// canvas coordinates makes points from different frames comparable.
		Point[] left={designer.toCanvasPoint(leftColumn, leftPoints[0]),designer.toCanvasPoint(leftColumn, leftPoints[1])};
		Point[] right={designer.toCanvasPoint(rightColumn, rightPoints[0]),designer.toCanvasPoint(rightColumn, rightPoints[1])};
		Point p0,p1;
		// Example: if the left frame's points map to x 100 and 200 and the right frame's to x 300
		// and 400, then 200 <= 400 and the segment runs from x 200 to x 300. With the frames
		// swapped on screen it runs from the right frame's second point to the left frame's first.
		if (left[1].getX()<=right[1].getX()) {
			//Right column lies to the right of the left column. 
			p0=left[1];
			p1=right[0];
		}
		else {
			p0=right[1];
			p1=left[0];				
		}
		// In the branches below, left outer draws an arrow from p0 to p1, right outer from p1 to
		// p0 and full outer both ways. p0 and p1 come from screen position as chosen above.
		line=new Line2D.Double(p0,p1);
		if (getJoinType()== "LEFT OUTER JOIN") {
			DialogUtils.drawArrow(graphics,color,3,15,p0,p1);			
		}
		else if(getJoinType()== "RIGHT OUTER JOIN") {
			DialogUtils.drawArrow(graphics,color,3,15,p1,p0);	
		}
		else if(getJoinType()== "FULL OUTER JOIN") {
			DialogUtils.drawArrow(graphics,color,3,15,p0,p1);	
			DialogUtils.paintArrow(g,color,3,15,p1,p0);	
		}
		else {		
			// The line used by contains and clicks is stored above for every join type.
			graphics.draw(line);
		}
		
		// Restore old values
		graphics.setStroke(oldStroke);
		graphics.setColor(oldColor);
	}
	
	/**
	 * Selects this line if the click hits it and shows its popup menu.
	 * @param e the mouse event
	 */
	public void handleClick(MouseEvent e) {
		
		// A click anywhere off the stored segment deselects, so each call decides the selection
		// afresh.
		if (contains(e.getPoint())) {
			selected=true;
			// Set focus to the designer
			designer.getDesktop().grabFocus();
		}
		else {
			selected=false;
		}
		designer.repaint();
		
		// Create and show the popup menu on right-click or double-click
		if (selected && (e.getModifiers()==InputEvent.BUTTON3_MASK || e.getClickCount()>=2)) {
			JPopupMenu popupMenu=new JPopupMenu();

			JMenuItem menuItem=new JMenuItem(SMDResourceBundle.getInstance().getCommonString("modify.label")); //$NON-NLS-1$
			menuItem.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					editJoinType();
				}
			});
			popupMenu.add(menuItem);
			
			// Create delete menu item
			menuItem = new JMenuItem(SMDResourceBundle.getInstance().getCommonString("delete.label")); //$NON-NLS-1$
			menuItem.addActionListener(new ActionListener() {
				// Delete the selected relation
				public void actionPerformed(ActionEvent e) {
					designer.removeJoinLink(JoinLine.this);
				}
			});
			popupMenu.add(menuItem);
			
			// Show the popup
			popupMenu.show((Component) e.getSource(),e.getX(),e.getY());
		}
	}

	/**
	 * Requires both frames to be set, since their display names are read first. Row 0 of joinTypes
	 * holds labels, each a message pattern filled with the left and right table names as arguments
	 * 0 and 1. Row 1 holds the SQL keywords at the same indexes. fixJoinTypes may rewrite both
	 * rows before they reach the dialog, together with the current keyword.
	 */
	public void editJoinType() {
		Object[] p={getLeftColumn().getTableInfo().getDisplayName(),getRightColumn().getTableInfo().getDisplayName()};
		String[][] joinTypes=new String[][] {
				{
					MessageFormat.format(SMDResourceBundle.getInstance().getString("QueryJoin.INNER_JOIN"), p),
					MessageFormat.format(SMDResourceBundle.getInstance().getString("QueryJoin.LEFT_OUTER_JOIN"), p),
					MessageFormat.format(SMDResourceBundle.getInstance().getString("QueryJoin.RIGHT_OUTER_JOIN"), p),
					MessageFormat.format(SMDResourceBundle.getInstance().getString("QueryJoin.FULL_OUTER_JOIN"), p)
				},
				{
					"INNER JOIN","LEFT OUTER JOIN","RIGHT OUTER JOIN","FULL OUTER JOIN"
				}};
		joinTypes=designer.getDesigner().fixJoinTypes(joinTypes);
		ChoiceDialog dialog=new ChoiceDialog(designer, SMDResourceBundle.getInstance().getString("QueryJoin.selectJoinType.title"),null,joinTypes[1],joinTypes[0],getJoinType());
		dialog.showDialog();
		String selectedType=(String)dialog.getSelection();
		// A null selection leaves the type unchanged; the link is passed to addJoinLink either
		// way.
		if (selectedType!=null) {
			setJoinType(selectedType);
		}
		designer.addJoinLink(this);
	}
	
	@Override
	public boolean contains(Point p) {
		if (line==null) return false;
		// Hit test with a 10 by 10 square centred on the point: a click at (50, 50) tests the
		// square from (45, 45) to (55, 55), so the segment may pass up to 5 pixels away on each
		// axis.
		return line.intersects(new Rectangle2D.Double(p.getX()-5,p.getY()-5,10,10));		
	}
	
	public String getJoinClause() {
		// For a left outer join of column id in frame A with column aid in frame B, the result is
		// LEFT OUTER JOIN ON A.id = B.aid, where A and B are the string forms of each frame's
		// table info.
		if (leftColumn==null || rightColumn==null) return null;
		return getJoinType()+" ON "+ //$NON-NLS-1$
			   leftColumn.getTableInfo()+"."+ //$NON-NLS-1$
			   leftColumnName+" = "+rightColumn.getTableInfo()+"."+rightColumnName;					 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public static final Color colorFor(String joinType){
		// Returns null for any string that is not one of the four keywords put in the map.
		return joinColors.get(joinType);
	}

	public QueryCanvas getDesigner() {
		return designer;
	}

	public void setDesigner(QueryCanvas designer) {
		this.designer = designer;
	}

	public QueryTableFrame getLeftColumn() {
		return leftColumn;
	}

	public void setLeftColumn(QueryTableFrame leftColumn) {
		this.leftColumn = leftColumn;
	}

	public QueryTableFrame getRightColumn() {
		return rightColumn;
	}

	public void setRightColumn(QueryTableFrame rightColumn) {
		this.rightColumn = rightColumn;
	}

	public String getLeftColumnName() {
		return leftColumnName;
	}

	public void setLeftColumnName(String leftColumnName) {
		this.leftColumnName = leftColumnName;
	}

	public String getRightColumnName() {
		return rightColumnName;
	}

	public void setRightColumnName(String rightColumnName) {
		this.rightColumnName = rightColumnName;
	}

	public Line2D getLine() {
		return line;
	}

	public void setLine(Line2D line) {
		this.line = line;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getJoinType() {
		return joinType;
	}
}
