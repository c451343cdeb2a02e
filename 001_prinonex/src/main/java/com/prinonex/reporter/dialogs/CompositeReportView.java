/*
 * Shows a composite report: a header pane holding the report's info text, placed above, below or
 * beside a content area that holds the child report views, or hidden. setReportDetails is the
 * entry point: it applies the header layout, loads the child ReportDetails or reuses those cached
 * on the parent through setChildReportMap, builds one ReportComponent per child in
 * createChildViews, then arranges the children as tabs, as a grid, or as a tree of split panes
 * built from stored layout information. childViews and childViewMap are filled by
 * createChildViews, and the layouts, dependency listeners, export, measuring and printing all rely
 * on them. A click in a child that has dependents reloads those dependents with parameters taken
 * from the clicked values. measure computes the printed height of the whole composite, padded for
 * page breaks, and also paints it when given a Graphics.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.CompositeLayoutInformation;
import com.prinonex.common.CompositeLayoutItem;
import com.prinonex.common.CompositeReportDefinition;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.MasterKeyDetails;
import com.prinonex.common.ReportData;
import com.prinonex.common.ReportDetails;
import com.prinonex.common.SMDConstants;
import com.prinonex.common.SMDUtils;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.dialogs.editor.ReportEditor;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.events.MasterKeyListener;
import com.prinonex.ui.CustomSplitPane;
import com.prinonex.ui.GridItem;
import com.prinonex.ui.PaintedPanel;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;

public class CompositeReportView extends ReportComponent{
	
	/**
	 * contentPanel receives the child views (grid, tabbed pane or layout tree); rootPanel stacks
	 * headerPanel and contentPanel and is laid out again by applyLayout; htmlPane shows the info
	 * text inside headerPanel.
	 */
	private PaintedPanel contentPanel;
	private PaintedPanel rootPanel;
	private PaintedPanel headerPanel;
	private JTextPane htmlPane;
	/**
	 * Created only when the composite definition asks for a scroll pane and null otherwise, which
	 * addChildComponents and getReportComponent check.
	 */
	private JScrollPane scrollPane;
	
	//The Reports that this composite is displaying
	private List<ReportComponent> childViews;
	//This is the row and column count when displaying in a grid.
	private int rowCount;
	/**
	 * Set by layoutByGrid or layoutTabs, where tabs count as one column with one row per report;
	 * printGrid divides the width by columnCount and indexes rowHeight by c/columnCount, so it
	 * depends on these values.
	 */
	private int columnCount;
	
	//JTabbedPane representing reports
	private JTabbedPane tabbedPane;
	/**This is the current tab position. this also tells individual components if they are in a tab*/
	private int tabPosition=0;
	/**When dependencies or layout information is used, it is necessary to lookup the child reports*/
	private Map<String, ReportComponent> childViewMap;
	/**Listens for clicks on report information*/
	private ReportUtils.HyperlinkHandler hyperlinkListener;

	/**
	 * Only passes context and details to the base class; the panels are built in
	 * createViewComponent and the children in setReportDetails.
	 */
	public CompositeReportView(ApplicationContext context, ReportDetails item){
		super(context, item);
	}
	
	@Override
	protected JComponent createViewComponent(){
		// rootPanel holds header and content. When the definition asks for a scroll pane, the
		// whole rootPanel scrolls and the scroll pane is returned; otherwise, including when
		// details is null, rootPanel itself is returned.
		rootPanel=new PaintedPanel();
		contentPanel=new PaintedPanel(new BorderLayout());
		headerPanel=createHeaderPanel();
		rootPanel.add(headerPanel, BorderLayout.NORTH);
		rootPanel.add(contentPanel, BorderLayout.CENTER);
		
		if(details!=null && details.getCompositeReportDefinition().isShowScrollPane()){
			scrollPane=new JScrollPane(rootPanel);
			scrollPane.getViewport().setBackground(Color.white);
			scrollPane.setBorder(null);
			return scrollPane;
		}
		else return rootPanel;
	}
	
	protected PaintedPanel createHeaderPanel(){
		// The HTML pane is read-only and its document base is set to the report image URL so
		// relative image paths in the info text resolve; the hyperlink handler is given the
		// details value current at this call.
		PaintedPanel panel=new PaintedPanel(new BorderLayout(0, 0));
		panel.setBackground(Color.yellow);
		
		htmlPane=new JTextPane();
		htmlPane.setBackground(Color.white);
		htmlPane.setMargin(new Insets(0, 0, 0, 0));
		htmlPane.setEditable(false);
		htmlPane.setContentType("text/html");
		SimpleAttributeSet as=new SimpleAttributeSet();
		as.addAttribute("WRAP_TYPE", "WRAP");
		htmlPane.getStyledDocument().setParagraphAttributes(0, 0, as, true);
		
		if(htmlPane.getDocument() instanceof HTMLDocument)((HTMLDocument)htmlPane.getDocument()).setBase(ReportUtils.getImageBaseUrl());
		hyperlinkListener=new ReportUtils.HyperlinkHandler(this, details);
		htmlPane.addHyperlinkListener(hyperlinkListener);
		
		panel.add(htmlPane, BorderLayout.CENTER);
		return panel;
	}
	
	public void applyLayout(ReportDetails item) throws DataFormatException{
		this.details=item;
		if(details==null) return;
		
		// These defaults stay in force for any layout style other than S, N, W or E, such as H:
		// content at cell (0,0) spanning 10x10 with all the weight, header at (10,10) spanning
		// 90x90 with none.
		int x1=0, y1=0, x2=10, y2=10, w1=10, h1=10;
		double weightx1=1.0d, weighty1=1.0d, weightx2=0.0d, weighty2=0.0d, pivotPoint=10.0d;
		GridItem[] items = null;
		//Heights are in percent.
		String layout=item.getGeneralReportDefinition().getLayoutStyle();
		int size=100;
		// Grid units run from 0 to size (100), so the output scale is read as a percentage: an
		// output scale of 30 gives (100-30)*100/100 = 70, and the pivot point 70 marks where
		// content ends and header begins.
		int messageSize=(size-item.getGeneralReportDefinition().getOutputScale())*size/size;
		pivotPoint=messageSize;
		
		// Info text prefixed with <<HTTP_URL>> is loaded as a page from the rest of the string,
		// and a bad URL or failed load shows the exception message instead; empty text leaves
		// whatever the pane already shows untouched.
		String htmlString=SMDUtils.getPlainTextAsHTMLAfterCheck(ReportUtils.getReportInfoText(item));
		if(htmlString!=null && htmlString.trim().startsWith("<<HTTP_URL>>")){
			String url=htmlString.trim().substring("<<HTTP_URL>>".length());
			try{
				htmlPane.setPage(new URL(url));
			}catch(Exception ex){
				ClientLogger.logException(ex);
				htmlPane.setText(ex.getMessage());
			}
		}
		else if(!Utils.checkNullEmpty(htmlString))
			htmlPane.setText(htmlString);
		
		//South Header
		if("S".equals(layout)){
			// With pivot 70: content at (0,0), one cell wide and 70 tall with weighty 0.7; header
			// from row 70 spanning the remaining 30 rows with weighty 0.3, so the content sits
			// above the header.
			x1=0;
			y1=0;
			w1=1;
			h1=(int)pivotPoint;
			x2=0;
			y2=(int)pivotPoint;
			weightx1=1.0d;
			weighty1=1.0d*pivotPoint/size;
			weightx2=1.0d;
			weighty2=1.0d-1.0d*pivotPoint/size;
		}
		//North Header
		else if("N".equals(layout)){
			// Mirror of S: content starts at row 100-70 = 30 and the header at row 0, so the
			// header sits on top with the same 0.7/0.3 weight split.
			x1=0;
			y1=size-(int)pivotPoint;
			w1=1;
			h1=(int)pivotPoint;
			x2=0;
			y2=0;
			weightx1=1.0d;
			weighty1=1.0d*pivotPoint/size;
			weightx2=1.0d;
			weighty2=1.0d-1.0d*pivotPoint/size;
		}
		//West Header
		else if("W".equals(layout)){
			// Same idea along x: content starts at column 100-pivot and the header at column 0,
			// and the horizontal weights give pivot/size to the content.
			x1=size-(int)pivotPoint;
			y1=0;
			w1=(int)pivotPoint;
			h1=1;
			x2=0;
			y2=0;
			weightx1=1.0d*pivotPoint/size;
			weighty1=1.0d;
			weightx2=1.0d-1.0d*pivotPoint/size;
			weighty2=1.0d;
		}
		//East Header
		else if("E".equals(layout)){
			// Content at column 0 with width pivot and the header starting at column pivot, so the
			// header sits to the right.
			x1=0;
			y1=0;
			w1=(int)pivotPoint;
			h1=1;
			x2=(int)pivotPoint;
			y2=0;
			weightx1=1.0d*pivotPoint/size;
			weighty1=1.0d;
			weightx2=1.0d-1.0d*pivotPoint/size;
			weighty2=1.0d;
		}
		// The header's grid span is whatever remains of the 100 units, such as 99 by 30 for S with
		// pivot 70; GridItem.layoutItems applies both items to rootPanel.
		items=new GridItem[]{new GridItem(contentPanel, x1, y1, w1, h1, weightx1, weighty1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,0),
			new GridItem(headerPanel, x2, y2, size-w1, size-h1, weightx2, weighty2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0)};
		GridItem.layoutItems(rootPanel, items);
		// The header is hidden whenever the filter is not shown, and getLayoutStyle then reports
		// "H" so the header is not printed either.
		if(ReportUtils.shouldShowFilter(item))headerPanel.setVisible(true);
		else headerPanel.setVisible(false);
		// Errors from validate are printed and swallowed, so setReportDetails still goes on to
		// load the children.
		try{
			rootPanel.validate();
		}catch(Exception e){
			e.printStackTrace();
		}
		rootPanel.repaint();

	}

	@Override
	public void setReportDetails(ReportDetails item, boolean visible){
		super.setReportDetails(item, visible);
		try{
			applyLayout(item);
		}catch(DataFormatException ex){
			ClientLogger.logException(ex);
		}

		//Get the list of sibling child report names. Load all the child Report Details
		List<List<String>> childIdsList=item.getChildReports();
		// Only the first list of child ids is used. With no cached map, each child is loaded and
		// the filtered result is cached on item, so a later call takes the else branch and reuses
		// it.
		if(!Utils.checkNullEmpty(childIdsList)){
			//Get all the child report details. For nested composite reports make sure to load each details
			List<String> childReportIds=childIdsList.get(0);
			Map<String, ReportDetails> childReportMap=item.getChildReportMap();
			if(childReportMap==null){
				childReportMap=new HashMap<String, ReportDetails>();
				for(int j=0;j<childReportIds.size();j++){
					//Get the report Id, then find the Report Detail for this
					String reportId=childReportIds.get(j);
					// A child with no dependencies is loaded fully with the parent's master keys
					// and parameters; a child that depends on another gets only its details plus
					// an empty ReportData, and is reloaded by the dependency listener when a
					// source report fires.
					ReportDetails reportDetail=null;
					// If report has dependencies then partially load its detail otherwise fully load it
					if (Utils.checkNullEmpty(item.getCompositeReportDefinition().getDependencies(reportId)))
						reportDetail = ReportPeer.getInstance().loadReport(reportId,
								item.getMasterKeyDetails(), true, false, null,
								item.getParameterValueMap());
					else {
						try {
							reportDetail = ReportDataAccess.getInstance().getReportDetails(reportId);
							reportDetail.setReportData(new ReportData());
						} catch (ServerException ex) {
							// A server failure is shown to the user and ends the whole call.
							ClientLogger.logException(ex);
							IconLoader.showMessage(getComponent(),
									ex.getMessage());
							return;
						}
					}

					if(reportDetail==null)return;
					//Set the composite parent for the childReport
					reportDetail.setCompositeParent(ReportUtils.createReportContext(item, this));
					// A non-composite child with no data stops the setup; composite children may
					// lack data of their own.
					if(reportDetail!=null && reportDetail.getType()!=SMDConstants.REPORT_TYPE_COMPOSITE && (reportDetail.getReportData()==null))
						return;
					childReportMap.put(reportId, reportDetail);
				}
				// Drops children with no rows unless they are set to show when empty; see
				// filterEmptyReports.
				childReportMap=filterEmptyReports(item, childReportMap);
				//Store for later use
				item.setChildReportMap(childReportMap);
			}else{
				// Reusing a cached map: each child's composite parent is pointed at this view
				// again, children cached without data are reloaded with data, and ids with no
				// cached entry are loaded and added.
				for(int i=0;i<childReportIds.size();i++){
					String id=childReportIds.get(i);
					ReportDetails details=childReportMap.get(id);
					//It is possible that the report details were stored and the data is not included in the details even if the call was made with data included.
					//In this case we need to read it up again.
					if(details!=null){
						details.setCompositeParent(ReportUtils.createReportContext(item, this));
						if(!details.isDataIncluded()){
							details=ReportPeer.getInstance().loadReport(details.getId(), item.getMasterKeyDetails(), true, false, null, item.getParameterValueMap(), true);
							if(details==null)return;
							childReportMap.put(id, details);
						}
					}else{
						details=ReportPeer.getInstance().loadReport(id, item.getMasterKeyDetails(), true, false, null, item.getParameterValueMap(), true);
						if(details==null)return;
						childReportMap.put(id, details);
					}
				}
			}
			// Views are created before a layout is chosen because both layout paths read
			// childViews; a non-zero tab position means tabs.
			createChildViews(childReportIds, childReportMap);
			tabPosition=item.getCompositeReportDefinition().getTabPosition();
			if(tabPosition!=0) layoutTabs(childReportIds, childReportMap, tabPosition);
			else showChildren(childReportIds, childReportMap);
		}
		runPostShowScript(item);
	}
	
	/**
	 * Lays out the reports by the stored layout information if there is any, otherwise in a grid.
	 */
	public void showChildren(List<String> childReportIds, Map<String, ReportDetails> childReportMap){
		// Null or empty layout information falls back to the grid; layoutByInformation uses
		// childViewMap, so createChildViews must have run first.
		CompositeReportDefinition reportDefinition=this.details.getCompositeReportDefinition();
		if(reportDefinition.getLayoutInformation()==null || reportDefinition.getLayoutInformation().isEmpty()){
			layoutByGrid(childReportIds, childReportMap);
		}else layoutByInformation(childReportIds, childReportMap);
	}

	private void layoutByInformation(List<String> childReportIds, Map<String, ReportDetails> childReportMap){
		// An advance option REPORT-HEIGHT sets the content height and trims 20 px of width;
		// otherwise, in scroll mode, the current height is multiplied by the number of children,
		// so 400 px with 3 children gives 1200.
		int spec=Utils.getInt(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "REPORT-HEIGHT"), -1);
		if(spec!=-1){
			contentPanel.setPreferredSize(new Dimension((int)contentPanel.getSize().getWidth()-20, spec));
		}else if(details.getCompositeReportDefinition().isShowScrollPane()){
			contentPanel.setPreferredSize(new Dimension((int)contentPanel.getSize().getWidth(), (int)contentPanel.getSize().getHeight()*childReportIds.size()));
		}
		
		CompositeLayoutInformation information=details.getCompositeReportDefinition().getLayoutInformation();
		contentPanel.removeAll();
		// The tree is built from the views in childViewMap, not from the ids passed in.
		buildLayoutTree(information, this.childViewMap);
	}
	
	/**
	 * Given layout information and the given reports build a tree to depict the layout
	 * and put into contentPanel
	 */
	private void buildLayoutTree(CompositeLayoutInformation information, Map<String, ReportComponent> childMap){
		// The root node is added and validated first so that it has a real size when
		// buildLayoutNode reads its width or height to place dividers.
		contentPanel.removeAll();
		LayoutNode root=new LayoutNode();
		contentPanel.add(root);
		contentPanel.validate();

		if(information!=null){
			CompositeLayoutItem top=information.getTop();
			root.setLayoutItem(top);
			buildLayoutNode(root, top, childMap, information.getDividerSize());
		}
	}
	
	/**
	 * Turns a layout item into Swing components recursively: a leaf adds the child view with that
	 * report id (an unknown id adds nothing), and a split puts a CustomSplitPane with two new
	 * child LayoutNodes into root, then recurses into both. A null root is created from the item;
	 * a null item returns root unchanged.
	 */
	private PaintedPanel buildLayoutNode(LayoutNode root, CompositeLayoutItem top, Map<String, ReportComponent> childMap, int dividerSize){
		if(root==null) root=new LayoutNode(top);
		if(top==null) return root;
		if(top.isLeaf()){
			if(top.getReportId()!=null){
				ReportComponent childReport=childMap.get(top.getReportId());
				if(childReport!=null) root.add(childReport.getComponent());
			}
		}else{
			LayoutNode leftChild=new LayoutNode(root, top.getLeft());
			LayoutNode rightChild=new LayoutNode(root, top.getRight());
			
			int orientation=top.getSplitType();
			double resizeWeight=top.getSplitPosition();
			// Split positions outside 0..1 fall back to an even split.
			if(resizeWeight<0 || resizeWeight>1) resizeWeight=0.5;
			CustomSplitPane splitPane=new CustomSplitPane(orientation, leftChild, rightChild);
			splitPane.setBorder(null);
			splitPane.setDividerSize(dividerSize);
			splitPane.setResizeWeight(resizeWeight);
			root.add(splitPane, BorderLayout.CENTER);
			root.setSplitPane(splitPane);
			// Validating before reading the size lets the fractional divider apply only when root
			// already has a size; with zero size the resize weight alone decides.
			root.validate();
			int rootSize=0;
			if(splitPane.getOrientation()==SwingConstants.HORIZONTAL)rootSize=root.getHeight();
			else rootSize=root.getWidth();
			if(rootSize>0) splitPane.setDividerLocation(resizeWeight);
			// Configured report sizes override the fraction. A sized first item puts the divider
			// at its size with weight 0, so extra space goes to the second. Otherwise a sized
			// second item puts the divider at rootSize minus its size with weight 1: a 600 px root
			// and a 200 px second item give 400.
			Dimension leftSize=getItemSize(top.getLeft(), childMap);
			Dimension rightSize=getItemSize(top.getRight(), childMap);
			if(splitPane.getOrientation()==SwingConstants.HORIZONTAL){
				if(leftSize!=null && (leftSize.getHeight()>0)){
					splitPane.setDividerLocation((int)leftSize.getHeight());
					splitPane.setResizeWeight(0);
				}else if(rightSize!=null && (rightSize.getHeight()>0) && rootSize>0){
					splitPane.setDividerLocation(rootSize-(int)rightSize.getHeight());
					splitPane.setResizeWeight(1.0);
				}
				// The size across this split cannot be set here, so it is handed up to the nearest
				// ancestor split running in the other direction.
				if(leftSize!=null && (leftSize.getWidth()>0))
					applyDividerSize(root, (int)leftSize.getWidth(), SwingConstants.VERTICAL);
				else if(rightSize!=null && (rightSize.getWidth()>0))
					applyDividerSize(root, (int)rightSize.getWidth(), SwingConstants.VERTICAL);
			}else{
				if(leftSize!=null && (leftSize.getWidth()>0)){
					splitPane.setDividerLocation((int)leftSize.getWidth());
					splitPane.setResizeWeight(0);
				}else if(rightSize!=null && (rightSize.getWidth()>0) && rootSize>0){
					splitPane.setDividerLocation(rootSize-(int)rightSize.getWidth());
					splitPane.setResizeWeight(1.0);
				}
				if(leftSize!=null && (leftSize.getHeight()>0))
					applyDividerSize(root, (int)leftSize.getHeight(), SwingConstants.HORIZONTAL);
				else if(rightSize!=null && (rightSize.getHeight()>0))
					applyDividerSize(root, (int)rightSize.getHeight(), SwingConstants.HORIZONTAL);
			}
			// Children are built after this node's divider is set, so a cross-direction size from
			// a child can still override this node's split.
			buildLayoutNode(leftChild, top.getLeft(), childMap, dividerSize);
			buildLayoutNode(rightChild, top.getRight(), childMap, dividerSize);
		}
		return root;
	}
	
	/**
	 * Walks up from node until a parent's split pane has the requested orientation, then sets that
	 * divider. If node is the first component the divider goes to size with weight 0; if node is
	 * the second, it goes to the parent size minus size with weight 1, and is skipped while the
	 * parent has no size. The walk stops at a node without a parent or split pane.
	 */
	private void applyDividerSize(LayoutNode node, int size, int orientation){
		LayoutNode parent=node.getParentNode();
		if(parent==null) return;
		if(parent.getSplitPane()==null) return;
		if(parent.getSplitPane().getOrientation()==orientation){
			CustomSplitPane pane=parent.getSplitPane();
			if(Utils.checkEquals(pane.getLeftComponent(), node)){
				pane.setDividerLocation(size);
				pane.setResizeWeight(0);
			}else{
				int rootSize=0;
				if(pane.getOrientation()==SwingConstants.HORIZONTAL)rootSize=parent.getHeight();
				else rootSize=parent.getWidth();
				if(rootSize>0){
					pane.setDividerLocation(rootSize-size);
					pane.setResizeWeight(1.0);
				}
			}
		}
		else applyDividerSize(parent, size, orientation);
	}
	
	/**
	 * layoutItem must not be null. Returns the child's configured width and height, or null when
	 * there is no report id, no view or no details; callers treat a zero dimension as unsized.
	 */
	private Dimension getItemSize(CompositeLayoutItem layoutItem, Map<String, ReportComponent> childMap){
		if(layoutItem.getReportId()!=null){
			ReportComponent childReport=childMap.get(layoutItem.getReportId());
			if(childReport!=null){
				ReportDetails details=childReport.getReportDetails();
				if(details!=null) 
					return new Dimension(details.getGeneralReportDefinition().getWidth(), details.getGeneralReportDefinition().getHeight());
			}
		}
		return null;
	}
	
	/**
	 * Enter child reports into the content panel.
	 * 
	 * @param childReportIds The list of child report ids
	 * @param childReportMap a mapping of child report ids to report details 
	 *  
	 * No design is used when laying out these reports. Nothing is done with width of height information.
	 * GridLayout is used.
	 */
	private void layoutByGrid(List<String> childReportIds, Map<String, ReportDetails> childReportMap){
		// Same preferred-size rule as layoutByInformation.
		int spec=Utils.getInt(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "REPORT-HEIGHT"), -1);
		if(spec!=-1){
			contentPanel.setPreferredSize(new Dimension((int)contentPanel.getSize().getWidth()-20, spec));
		}else if(details.getCompositeReportDefinition().isShowScrollPane()){
			contentPanel.setPreferredSize(new Dimension((int)contentPanel.getSize().getWidth(), (int)contentPanel.getSize().getHeight()*childReportIds.size()));
		}
		// Row and column counts of at most 1 mean one column with one row per child. Otherwise the
		// column count is capped at the number of children and rows are rounded up: 5 children in
		// 3 columns give 2 rows, and 3 children with 8 columns give 1 row of 3.
		if(this.details.getCompositeReportDefinition().getLayoutRowCount()<=1 && this.details.getCompositeReportDefinition().getLayoutColumnCount()<=1){
			rowCount=childReportIds.size();
			columnCount=1;
			contentPanel.setLayout(new GridLayout(rowCount, columnCount));
		}else{
			//The column count should never be bigger than the number of reports. If it is, then adjust it so that it is not
			columnCount=this.details.getCompositeReportDefinition().getLayoutColumnCount();
			if(childReportIds.size()<columnCount)columnCount=childReportIds.size();
			rowCount=(int)Math.ceil(childReportIds.size()/(double)columnCount);
			contentPanel.setLayout(new GridLayout(rowCount, columnCount));
		}
		// Earlier components are removed before the children are added again, so laying out again
		// does not duplicate them.
		contentPanel.removeAll();
		addChildComponents(childReportIds, childReportMap, contentPanel);
	}
	
	/**
	 * Same as layoutByGrid except that here the tab component is involved     
	 */
	public void layoutTabs(List<String> childReportIds, Map<String, ReportDetails> childReportMap, int tabPosition){
		// Without REPORT-HEIGHT the content is shrunk by 20 px in width and 50 px in height from
		// its current size. Tabs are recorded as one column with one row per child.
		int spec=Utils.getInt(Utils.getFlagValue(details.getGeneralReportDefinition().getAdvanceOptions(), "REPORT-HEIGHT"), -1);
		if(spec!=-1){
			contentPanel.setPreferredSize(new Dimension((int)contentPanel.getSize().getWidth()-20, spec));
		}else{
			contentPanel.setPreferredSize(new Dimension((int)contentPanel.getSize().getWidth()-20, (int)contentPanel.getSize().getHeight()-50));
		}
		contentPanel.removeAll();
		contentPanel.setLayout(new BorderLayout());
		// The stored position is an index from 1 to 4, which mapTabPosition turns into a
		// SwingConstants placement.
		tabbedPane=new JTabbedPane(mapTabPosition(tabPosition));
		contentPanel.add(tabbedPane);
		columnCount=1;
		rowCount=childReportIds.size();
		addChildComponents(childReportIds, childReportMap, tabbedPane);
	}

	/**
	 * Switches arrangement: 0 shows the grid or layout tree, moving away from 0 builds the tabbed
	 * pane, and a change between two tab positions only moves the tabs. The new value is also
	 * stored on the definition, which getTabPosition2 and measure read. Needs the child views and
	 * the cached child map from setReportDetails.
	 */
	public void setTabPosition2(int tabPosition2){
		if(this.tabPosition==tabPosition2) return;
		if(tabPosition2==0) showChildren(details.getChildReports().get(0), details.getChildReportMap());
		else{
			if(this.tabPosition==0) layoutTabs(details.getChildReports().get(0), details.getChildReportMap(), tabPosition2);
			else{
				tabbedPane.setTabPlacement(mapTabPosition(tabPosition2));
				tabbedPane.revalidate();
			}
		}
		this.tabPosition=tabPosition2;
		details.getCompositeReportDefinition().setTabPosition(this.tabPosition);
	}
	
	private void createChildViews(List<String> childNameList, Map<String, ReportDetails> childReportMap){
		// Rows of this array line up with childNameList; rows for ids without details stay null
		// and are skipped later. The passes below create each view, call loadReport on each,
		// attach dependency listeners, then call onRelease on source children.
		Object[][] childViews=new Object[childNameList.size()][2];
		childViewMap=new HashMap<String, ReportComponent>();
		
		this.childViews=new ArrayList<ReportComponent>();
		for(int i=0;i<childNameList.size();i++){
			String id=childNameList.get(i);
			ReportDetails reportDetails=childReportMap.get(id);
			if(reportDetails==null) continue;
			//Create the view.
			ReportComponent reportView=createContainerFor(getContext(), this, reportDetails);
			reportView.setViewer(getViewer());
			if(reportView instanceof SimpleReportContainer) ((SimpleReportContainer)reportView).setDetailsOnly(true);
			reportView.setParentContainer(this);
			childViews[i][0]=reportView;
			childViews[i][1]=reportDetails;
			this.childViews.add(reportView);
			childViewMap.put(id, reportView);
		}
			
		for(Object[] items:childViews){
			ReportComponent mergeTo=(ReportComponent)items[0];
			if(mergeTo==null) continue;
			ReportPeer.getInstance().loadReport(ReportPeer.getInstance().createLoaderThread(mergeTo), mergeTo, (ReportDetails)items[1], true);
		}
		//After all components are ready, then attach listeners if needed.
		for(Object[] items:childViews){
			// Listeners are attached only after every child view exists and has had loadReport
			// called on it.
			ReportComponent mergeTo=(ReportComponent)items[0];
			if(mergeTo instanceof SimpleReportContainer) attachDependencyListener((SimpleReportContainer)mergeTo);
		}
		
		// onRelease is called here only on children that have dependents but no dependencies of
		// their own; children that are themselves dependents get it from the listener when their
		// source fires.
		for(Object[] items:childViews){
			ReportComponent mergeTo=(ReportComponent)items[0];
			if(mergeTo instanceof SimpleReportContainer){
				ReportDetails details=(ReportDetails)items[1];
				List<String> dependents=this.details.getCompositeReportDefinition().getDependents(details.getId());
				List<String> dependencies=this.details.getCompositeReportDefinition().getDependencies(details.getId());
				if(!Utils.checkNullEmpty(dependents) && Utils.checkNullEmpty(dependencies))
					((SimpleReportContainer)mergeTo).getView().onRelease();
			}
		}
	}

	/**
	 * Walks childViews in the order createChildViews built them. With a tabbed pane, each view
	 * becomes a tab titled with its report name; otherwise it is appended to contentPanel, whose
	 * layout decides where it goes. The vertical scroll bar, if any, is then set to 1.
	 */
	public void addChildComponents(List<String> childNameList, Map<String, ReportDetails> childReportMap, JComponent container){
		//First add all the components
		for(int index=0;index<childViews.size();index++){
			ReportComponent reportView=childViews.get(index);
			ReportDetails reportDetails=reportView.getReportDetails();

			if(container instanceof JTabbedPane){
				String title = reportDetails.getName();
				tabbedPane.add(title, reportView.getComponent());
			}
			else contentPanel.add(reportView.getComponent());
		}

		contentPanel.validate();
		if(scrollPane!=null && scrollPane.getVerticalScrollBar()!=null)scrollPane.getVerticalScrollBar().setValue(1);
	}
	
	/**
	 * Nothing is attached when the container's report has no dependents. The dependents list is
	 * read once here, so this listener does not see later changes to the definition's
	 * dependencies.
	 */
	public void attachDependencyListener(final SimpleReportContainer container){
		if(container==null) return;
		List<String> dependents=details.getCompositeReportDefinition().getDependents(container.getReportDetails().getId());
		if(Utils.checkNullEmpty(dependents)) return;
		final List<String> dependentsCached=dependents;
		container.addListener(new MasterKeyListener(){
			public void onMouseEvent(MouseEvent event, MasterKeyDetails selectedData, Object xValue, Object yValue, Object groupValue){
				// Events whose modifiers equal BUTTON3_MASK and anything other than a single click
				// are ignored; action events always propagate.
				if(event.getModifiers()==InputEvent.BUTTON3_MASK) return;
				if(event.getClickCount()!=1) return;
				propagate(selectedData, xValue, yValue, groupValue);
			}
			public void onActionEvent(ActionEvent evt, MasterKeyDetails selectedData, Object xValue, Object yValue, Object groupValue){
				propagate(selectedData, xValue, yValue, groupValue);
			}
			// Propagation stops when nothing is selected, when the source is a pivot, or when its
			// graphical explorer view type is 1. Each dependent with a view is reloaded with
			// parameters built from the click and inherits the source's composite parent; a
			// dependent whose details come back null is skipped.
			private void propagate(MasterKeyDetails selectedData, Object xValue, Object yValue, Object groupValue){
				if(selectedData==null) return;
				ReportDetails linkFrom=container.getReportDetails();
				if(linkFrom.isPivot() || linkFrom.getGraphicalExplorerConfig().getViewType()==1) return;
				
				for(int i=0;i<dependentsCached.size();i++){
					String id=dependentsCached.get(i);
					ReportComponent linkTo=childViewMap.get(id);
					if(linkTo==null) continue;

					ReportDetails details=createLinkedReport(CompositeReportView.this.details, linkFrom, linkTo.getReportDetails(), selectedData, xValue, yValue, groupValue);
					if(details==null) continue;
					details.setCompositeParent(linkFrom.getCompositeParent());
					
					ReportPeer.getInstance().loadReport(ReportPeer.getInstance().createLoaderThread(linkTo), linkTo, details, true);
					
					//Now need to re-render the re-loaded report.
					if(linkTo instanceof SimpleReportContainer)((SimpleReportContainer)linkTo).getView().onRelease();
				}
			}
		});
	}
	
	/**
	 * Over ride the parameters if needed, then load the linked report.
	 */
	public static ReportDetails createLinkedReport(ReportDetails parent, ReportDetails linkFrom, ReportDetails linkTo, MasterKeyDetails selectedData, Object xValue, Object yValue, Object groupValue){
		// Parameters are merged so that later sources win: the composite parent's values, then the
		// source report's values, then the source's carried master keys, then X_VALUE, Y_VALUE and
		// CELL_VALUE from the click, and finally the selected keys. selectedData is changed: its
		// parent key becomes the composite's master key details.
		Map<String, Object> map=new HashMap<String, Object>();
		if(parent.getParameterValueMap()!=null)map.putAll(parent.getParameterValueMap());
		if(linkFrom.getParameterValueMap()!=null)map.putAll(linkFrom.getParameterValueMap());

		//If link from has master key details carried over, copy them in first.
		if(linkFrom.getMasterKeyDetails()!=null) map.putAll(linkFrom.getMasterKeyDetails().getAllKeyMap());
		map.put("X_VALUE", xValue);
		map.put("Y_VALUE", yValue);
		map.put("CELL_VALUE", groupValue);
		selectedData.setParentKey(parent.getMasterKeyDetails());
		map.putAll(selectedData.getAllKeyMap());

		// Errors are shown unless the merged SHOW_ERROR value reads false, ignoring case.
		boolean showErrors=!"false".equalsIgnoreCase(Utils.getString(map.get("SHOW_ERROR")));
		return ReportPeer.getInstance().loadReport(linkTo.getId(), null, selectedData, true, true, null, map, showErrors);
	}

	/**
	 * Builds a new map that keeps a child if its definition says to show empty reports, or if it
	 * is not a composite and has at least one data row. A composite child without that flag is
	 * dropped, null entries are skipped, and the input map is left unchanged.
	 */
	public static Map<String, ReportDetails> filterEmptyReports(ReportDetails parent, Map<String, ReportDetails> childReportMap){
		Object[] names=childReportMap.keySet().toArray();
		Map<String, ReportDetails> fReportMap=new HashMap<String, ReportDetails>();
		for(Object name:names){
			ReportDetails details=childReportMap.get(name);
			if(details==null) continue;
			if(details.getCompositeReportDefinition().isShowEmptyReport() || (details.getType()!=SMDConstants.REPORT_TYPE_COMPOSITE
					&& details.getReportData()!=null && details.getReportData().getData()!=null && details.getReportData().getData().size()>0)) fReportMap.put((String)name, details);
		}
		
		return fReportMap;
	}
	
	/**
	 * Sorts the id array in place by sequence using pairwise swaps; a later entry with sequence 0
	 * is never moved ahead, so sequences [3,1] become [1,3] but [3,0] stay. Every id must be
	 * present in childMap.
	 */
	public static void sortBySequence(Object[] names, Map<String, ReportDetails> childMap){
		for(int i=0;i<names.length-1;i++){
			for(int j=i+1;j<names.length;j++){
				ReportDetails details1=childMap.get(names[i]);
				ReportDetails details2=childMap.get(names[j]);
				if((details2.getSequence()==0) || details1.getSequence()<=details2.getSequence()) continue;
				String temp=(String)names[i];
				names[i]=names[j];
				names[j]=temp;
			}
		}
	}
	
	/**
	 * Same in-place pairwise sort, comparing the details' toString values with a Collator for the
	 * default locale.
	 */
	public static void sortByName(Object[] names, Map<String, ReportDetails> childMap){
		Collator collator=Collator.getInstance();
		for(int i=0;i<names.length-1;i++){
			for(int j=i+1;j<names.length;j++){
				ReportDetails details1=childMap.get(names[i]);
				ReportDetails details2=childMap.get(names[j]);
				if(collator.compare(details1.toString(), details2.toString())<=0) continue;
				String temp=(String)names[i];
				names[i]=names[j];
				names[j]=temp;
			}
		}
	}
	
	/**
	 * Returns the scroll pane in scroll mode, otherwise contentPanel alone, without the header.
	 */
	@Override
	public JComponent getReportComponent(){
		if(details!=null && details.getCompositeReportDefinition().isShowScrollPane())return scrollPane;
		else return contentPanel;
	}

	/**
	 * Returns the live list, which is null until createChildViews runs.
	 */
	public List<ReportComponent> getChildViews(){
		return childViews;
	}

	/**
	 * Tolerates childViews being null before any children exist, and forwards the refresh to each
	 * child.
	 */
	@Override
	public void refreshView(){
		for(int i=0;childViews!=null && i<childViews.size();i++){
			ReportComponent child=childViews.get(i);
			child.refreshView();
		}
	}
	
	/**
	 * Unlike refreshView, this expects childViews to be built.
	 */
	@Override
	public void resetChildren(){
		for(int i=0;i<childViews.size();i++){
			ReportComponent container=childViews.get(i);
			container.resetChildren();
		}
	}
	
	/**
	 * Reads the definition, which setTabPosition2 keeps in step with the field.
	 */
	public int getTabPosition2(){
		return details.getCompositeReportDefinition().getTabPosition();
	}
	
	//The tab positions by index are different than the locations found in SwingConstants. Map here.
	public static int mapTabPosition(int position){
		// 1 to 4 map to top, bottom, left and right; any other value, including 0, which
		// setReportDetails treats as no tabs, is returned unchanged.
		int tabPosition=position;
		if(position==1) tabPosition=SwingConstants.TOP;
		else if(position==2) tabPosition=SwingConstants.BOTTOM;
		else if(position==3) tabPosition=SwingConstants.LEFT;
		else if(position==4) tabPosition=SwingConstants.RIGHT;
		return tabPosition;
	}
	
	@Override
	public void handleAction(java.awt.event.ActionEvent evt, String actionFlag){
		// On COMMIT_CHANGES, each child whose view is a ReportEditor commits its edits; other
		// flags do nothing here.
		if(Utils.checkEqualsIgnoreNull(actionFlag, "COMMIT_CHANGES")){
			List<ReportComponent> reports=getChildViews();
			for(int i=0;i<reports.size();i++){
				if(reports.get(i) instanceof SimpleReportContainer){
					SimpleReportContainer container=(SimpleReportContainer)reports.get(i);
					if(container.getView() instanceof ReportEditor) ((ReportEditor)container.getView()).commitChanges();
				}
			}
		}
	}

	/**
	 * Export and printing use this to decide where the header image goes, if anywhere.
	 */
	public String getLayoutStyle(){
		if(ReportUtils.shouldShowFilter(this.details)) return this.details.getGeneralReportDefinition().getLayoutStyle();
		else return "H";
	}

	@Override
	public int getFlagIndex(String flag){
		//If there are ReportEditor children, the index depends on the state of those editors
		if(flag.equals("COMMIT_CHANGES")){
			// flag must not be null. Result codes: 3 when the flag is not COMMIT_CHANGES or there
			// are no children or no editor children; 4 as soon as any editor reports state 4; 2
			// when editors exist but none is in state 4.
			List<ReportComponent> reports=getChildViews();
			if(Utils.checkNullEmpty(reports)) return 3;

			boolean showSave=false;
			for(int i=0;i<reports.size();i++){
				if(reports.get(i) instanceof SimpleReportContainer){
					SimpleReportContainer container=(SimpleReportContainer)reports.get(i);
					if(container.getView() instanceof ReportEditor){
						showSave=true;
						if(((ReportEditor)container.getView()).getFlagState(flag)==4) return 4;
					}
				}
			}
			if(showSave) return 2;
		}
		return 3;
	}

	@Override
	public Object exportTo(int format, OutputStream out, Map<String, Object> parameters) throws IOException{
		// Only format 5 is handled, through exportComposite; every format returns null.
		switch(format){
			case 5:
				exportComposite(out, parameters);
		}
		return null;
	}
	
	public Object exportComposite(OutputStream out, Map<String, Object> parameters) throws IOException{
		ClientLogger.logMessage("Export: In composite");
		//If the layout is 'N' then put that in first
		//If the layout style says so, add it to the document. This will add both information and filter
		Object rtfDocument=parameters.get("RTF_DOCUMENT");
		// The header is written as an image before the children for style N and after them for S;
		// for any other style, including H when the filter is hidden, only the children are
		// exported, each in format 5.
		if(getLayoutStyle().equals("N")) ReportUtils.addComponentImage(rtfDocument, headerPanel, parameters);
		for(int i=0;i<childViews.size();i++){
			ReportComponent container=childViews.get(i);
			container.exportTo(5, out, parameters);
		}
		if(getLayoutStyle().equals("S")) ReportUtils.addComponentImage(rtfDocument, headerPanel, parameters);
		return null;
	}
	
	@Override
	public Dimension measure(Graphics g, int width, int height, int[] paginationContext, boolean showHeader, Map<String, Object> context){
		// With no tabs, stored layout information selects printStacked and its absence selects
		// printGrid; any tab position selects printTabs. Each returns the total height and paints
		// only when g is non-null.
		CompositeReportDefinition reportDefinition=details.getCompositeReportDefinition();
		int tabPosition=reportDefinition.getTabPosition();
		if(tabPosition==0){
			if(reportDefinition.getLayoutInformation()!=null && !reportDefinition.getLayoutInformation().isEmpty())
				return printStacked(g, width, height, paginationContext, showHeader, context);
			else return printGrid(g, width, height, paginationContext, showHeader, context);
		}else return printTabs(g, width, height, paginationContext, showHeader, context);
	}

	/**
	 * Measures the child reports laid out in a grid, together with the frame title and the header.
	 * When a graphics is given, they are also painted onto it.
	 */
	public Dimension printGrid(Graphics g, int width, int height, int[] paginationContext, boolean showHeader, Map<String, Object> context){
		// Width -1 means rootPanel's current width. Title and header are scaled to the target
		// width, so a 500x80 header printed 1000 wide becomes 1000x160; a header with zero height
		// gets scale 0 and adds nothing. With showHeader false, frameHeight ends at zero and no
		// title is painted.
		Graphics2D g2=(Graphics2D)g;
		if(width==-1) width=rootPanel.getWidth();
		
		JComponent frame=getViewer().getTitleComponent();
		int frameHeight=showHeader?frame.getHeight():0, frameWidth=showHeader?frame.getWidth():0;
		double scale=(double)width/frameWidth;
		frameHeight=(int)(frameHeight*scale);
		frameWidth=width;
		
		double localHeight=0;
		localHeight+=frameHeight;
		int headerWidth=headerPanel.getWidth();
		int headerHeight=headerPanel.getHeight();
		double scaleXLayout=(headerHeight==0)?0:(double)width/headerWidth;
		headerWidth*=scaleXLayout;
		headerHeight*=scaleXLayout;
		localHeight+=headerHeight;
		// For example, 1000 px over 3 columns gives cells 334 wide.
		int cellWidth=(int)Math.ceil(width/(double)columnCount);//prevent fraction from happening on the first layout
			
		double[] rowHeight=new double[rowCount];
		int[][] rowImageContext=new int[childViews.size()][2];
		//First call should be in a straight line, so need to clear the y of the page offset
		rowImageContext[0]=new int[]{paginationContext[0], (int)(height==-1?0:(paginationContext[1]+localHeight)%height)};
		boolean defaultPageBreak=details.getCompositeReportDefinition().isPageBreaks();
		
		//First measure everything and find the row height
		for(int c=0;c<childViews.size();c++){
			int row=c/columnCount;
			ReportComponent container=childViews.get(c);
			double reportMeasurement=container.measure(null, cellWidth, height, rowImageContext[c], false, context).getHeight();
			//If the parent needs its Y going stacked on a page, then decide page break
			boolean pageBreak=defaultPageBreak;
			// PRINT-GAP-BOTTOM set to PAGE forces a page break after this child; any other value
			// is parsed by Utils.getInt and added below it.
			String printGapY=Utils.getFlagValue(container.getReportDetails().getGeneralReportDefinition().getAdvanceOptions(), "PRINT-GAP-BOTTOM");
			if(Utils.checkEqualsIgnoreNullAndCase(printGapY, "PAGE")) pageBreak=true;
			else reportMeasurement+=Utils.getInt(printGapY);
			//The first report also accounts for the title and header above it
			if(pageBreak && height>0){
				// A page break pads a child down to the next page boundary. A later child at
				// offset 800 measuring 300 on 1000 pages gets ceil(1100/1000)*1000-800 = 1200. The
				// first child counts from the incoming y plus title and header: 300+200+900 gives
				// 2000-200-900 = 900.
				if(c==0) reportMeasurement=((int)Math.ceil((reportMeasurement+localHeight+paginationContext[1])/height))*height-localHeight-paginationContext[1];
				else reportMeasurement=((int)Math.ceil((reportMeasurement+rowImageContext[c][1])/height))*height-rowImageContext[c][1];
			}
			// A row is as tall as its tallest cell.
			rowHeight[row]=Math.max(reportMeasurement, rowHeight[row]);
			// The next cell in the same row starts at the same page offset; the first cell of a
			// new row starts after the finished row, so offset 800 plus row height 1200 on 1000
			// pages gives 0.
			if(c<childViews.size()-1) rowImageContext[c+1]=((c+1)%columnCount!=0)?new int[]{rowImageContext[c][0], rowImageContext[c][1]}:new int[]{rowImageContext[c][0], height==-1?0:(int)(rowImageContext[c][1]+rowHeight[row])%height};
		}
		for(double d:rowHeight) localHeight+=d;
		
		Dimension dimension=new Dimension(width, (int)localHeight);
		// Measuring calls, including those this method makes on its children, pass null and stop
		// here.
		if(g==null) return dimension;
		
		g2.setBackground(Color.white);
		
		if(frameHeight!=0){
			IconLoader.paintScaled(frame, g2, frameWidth, frameHeight, scale);
			g2.translate(0, frameHeight);
		}
		//The header is drawn before all the other reports when the layout style is 'N'
		if(getLayoutStyle().equals("N")){
			IconLoader.paintScaled(headerPanel, g2, headerWidth, headerHeight, scaleXLayout);
			g2.translate(0, headerHeight);
		}
		
		for(int c=0; c<childViews.size();c++){
			int row=c/columnCount;
			int column=c%columnCount;
			// The cell is shifted right by its column, and the shift is undone after each cell.
			// The vertical offset only advances after the last column of a row or the last report.
			g2.translate(column*cellWidth, 0);
			ReportComponent container=childViews.get(c);
			container.measure(g, cellWidth, height, rowImageContext[c], false, context);
			if(column==columnCount-1 || c==childViews.size()-1) g2.translate(0, rowHeight[row]);
			g2.translate(-column*cellWidth, 0);
		}
		
		if(getLayoutStyle().equals("S")){
			IconLoader.paintScaled(headerPanel, g2, headerWidth, headerHeight, scaleXLayout);
			g2.translate(0, headerHeight);
		}

		// Moves the origin back up by the measured height so the caller's coordinates are restored
		// after painting.
		g2.translate(0, -localHeight);
		return dimension;
	}
	
	/**
	 * Uses the same measuring and paging rules as printGrid, but each child gets the full width
	 * and its own row, one below another in childViews order; the layout tree's split positions
	 * play no part in printing.
	 */
	public Dimension printStacked(Graphics g, int width, int height, int[] paginationContext, boolean showHeader, Map<String, Object> context){
		Graphics2D g2=(Graphics2D)g;
		if(width==-1) width=rootPanel.getWidth();

		int localHeight=0;
		//Print the top frame
		JComponent frame=getViewer().getTitleComponent();
		int frameHeight=showHeader?frame.getHeight():0, frameWidth=showHeader?frame.getWidth():0;
		double scale=(double)width/frameWidth;
		frameHeight=(int)(frameHeight*scale);
		frameWidth=width;
		localHeight+=frameHeight;
		//Get the layout information and step print it down
		int headerWidth=headerPanel.getWidth(), headerHeight=headerPanel.getHeight();
		double scaleXLayout=(headerHeight==0)?0:(double)width/headerWidth;
		headerWidth*=scaleXLayout;
		headerHeight*=scaleXLayout;
		localHeight+=headerHeight;

		//need to give each child the same width
		boolean defaultPageBreak=details.getCompositeReportDefinition().isPageBreaks();
		// One height per child rather than per grid row.
		double[] rowHeight=new double[childViews.size()];
		int[][] rowImageContext=new int[childViews.size()][2];
		//First call should be in a straight line, so need to clear the y of the page offset
		rowImageContext[0]=new int[]{paginationContext[0], (height==-1?0:(paginationContext[1]+localHeight)%height)};
		for(int i=0;i<childViews.size();i++){
			ReportComponent container=childViews.get(i);
			double reportMeasurement=container.measure(null, width, height, rowImageContext[i], false, context).getHeight();
			//If the parent needs its Y going stacked on a page, then decide page break
			boolean pageBreak=defaultPageBreak;
			String printGapY=Utils.getFlagValue(container.getReportDetails().getGeneralReportDefinition().getAdvanceOptions(), "PRINT-GAP-BOTTOM");
			if(Utils.checkEqualsIgnoreNullAndCase(printGapY, "PAGE")) pageBreak=true;
			else reportMeasurement+=Utils.getInt(printGapY);
			//The first report also accounts for the title and header above it
			if(pageBreak && height>0){
				if(i==0) reportMeasurement=((int)Math.ceil((reportMeasurement+localHeight+paginationContext[1])/height))*height-localHeight-paginationContext[1];
				else reportMeasurement=((int)Math.ceil((reportMeasurement+rowImageContext[i][1])/height))*height-rowImageContext[i][1];
			}

			rowHeight[i]=reportMeasurement;
			// Each next child's page offset is the previous offset plus its padded height, wrapped
			// to the page height.
			if(i<childViews.size()-1) rowImageContext[i+1]=new int[]{rowImageContext[i][0], height==-1?0:(int)(rowImageContext[i][1]+rowHeight[i])%height};
		}
		for(double d:rowHeight) localHeight+=d;

		Dimension dimension=new Dimension(width, localHeight);
		if(g==null) return dimension;

		g2.setBackground(Color.white);

		if(frameHeight!=0){
			IconLoader.paintScaled(frame, g2, frameWidth, frameHeight, scale);
			g2.translate(0, frameHeight);
		}

		//If the layout is 'N' then put that in first
		//If the layout style says so, add it to the document. This will add both information and filter
		if(getLayoutStyle().equals("N")){
			IconLoader.paintScaled(headerPanel, g2, headerWidth, headerHeight, scaleXLayout);
			g2.translate(0, headerHeight);
		}
		
		for(int i=0;i<childViews.size();i++){
			ReportComponent container=childViews.get(i);
			container.measure(g, width, height, rowImageContext[i], false, context);
			g2.translate(0, rowHeight[i]);
		}

		if(getLayoutStyle().equals("S")){
			IconLoader.paintScaled(headerPanel, g2, headerWidth, headerHeight, scaleXLayout);
			g2.translate(0, headerHeight);
		}
		
		g2.translate(0, -localHeight);
		return dimension;
	}
	
	/**
	 * Prints every child of the tabbed pane one after another at full width, as printStacked does,
	 * so tabs hidden on screen are printed too.
	 */
	public Dimension printTabs(Graphics g, int width, int height, int[] paginationContext, boolean showHeader, Map<String, Object> context){
		Graphics2D g2=(Graphics2D)g;
		if(width==-1) width=rootPanel.getWidth();
		
		int childReportWidth=width;

		int localHeight=0;
		//Print the top frame
		JComponent frame=getViewer().getTitleComponent();
		int frameHeight=showHeader?frame.getHeight():0, frameWidth=showHeader?frame.getWidth():0;
		double scale=(double)width/frameWidth;
		frameHeight=(int)(frameHeight*scale);
		frameWidth=width;
		localHeight+=frameHeight;
		int headerWidth=headerPanel.getWidth(), headerHeight=headerPanel.getHeight();
		double scaleXLayout=(headerHeight==0)?0:(double)width/headerWidth;
		headerWidth*=scaleXLayout;
		headerHeight*=scaleXLayout;
		localHeight+=headerHeight;
		
		//need to give each child the same width
		double[] rowHeight=new double[childViews.size()];
		boolean defaultPageBreak=details.getCompositeReportDefinition().isPageBreaks();
		int[][] rowImageContext=new int[childViews.size()][2];
		
		// The guard keeps rowImageContext[0] from being written when there are no children; the
		// height is then only title and header.
		if(childViews.size()>0){
			//First call should be in a straight line, so need to clear the y of the page offset
			rowImageContext[0]=new int[]{paginationContext[0], (height==-1?0:(paginationContext[1]+localHeight)%height)};
			for(int i=0;i<childViews.size();i++){
				ReportComponent container=childViews.get(i);
				double reportMeasurement=container.measure(null, childReportWidth, height, rowImageContext[i], false, context).getHeight();

				//If the parent needs its Y going stacked on a page, then decide page break
				boolean pageBreak=defaultPageBreak;
				String printGapY=Utils.getFlagValue(container.getReportDetails().getGeneralReportDefinition().getAdvanceOptions(), "PRINT-GAP-BOTTOM");
				if(Utils.checkEqualsIgnoreNullAndCase(printGapY, "PAGE")) pageBreak=true;
				else reportMeasurement+=Utils.getInt(printGapY);
				//The first report also accounts for the title and header above it
				if(pageBreak && height>0){
					if(i==0) reportMeasurement=((int)Math.ceil((reportMeasurement+localHeight+paginationContext[1])/height))*height-localHeight-paginationContext[1];
					else reportMeasurement=((int)Math.ceil((reportMeasurement+rowImageContext[i][1])/height))*height-rowImageContext[i][1];
				}

				rowHeight[i]=reportMeasurement;
				if(i<childViews.size()-1) rowImageContext[i+1]=new int[]{rowImageContext[i][0], height==-1?0:(int)(rowImageContext[i][1]+rowHeight[i])%height};
			}
		}
		for(double d:rowHeight) localHeight+=d;

		Dimension dimension=new Dimension(width, localHeight);
		if(g==null) return dimension;

		g2.setBackground(Color.white);

		if(frameHeight!=0){
			IconLoader.paintScaled(frame, g2, frameWidth, frameHeight, scale);
			g2.translate(0, frameHeight);
		}

		//If the layout style says so, draw the header above the reports. This will add both information and filter
		if(getLayoutStyle().equals("N")){
			IconLoader.paintScaled(headerPanel, g2, headerWidth, headerHeight, scaleXLayout);
			g2.translate(0, headerHeight);
		}

		// With no children, the whole on-screen component is painted, scaled by the title's scale
		// factor, in place of child output.
		if(childViews==null || childViews.size()<=0) IconLoader.paintScaled(getComponent(), g2, width, localHeight, scale);
		else{
			for(int i=0;i<childViews.size();i++){
				ReportComponent container=childViews.get(i);
				container.measure(g, childReportWidth, height, rowImageContext[i], false, context);
				g2.translate(0, rowHeight[i]);
			}
		}

		if(getLayoutStyle().equals("S")){
			// Unlike the N case, the S header is skipped when its scaled height is zero.
			if(headerHeight!=0){
				IconLoader.paintScaled(headerPanel, g2, headerWidth, headerHeight, scaleXLayout);
				g2.translate(0, headerHeight);
			}
		}
		
		g2.translate(0, -localHeight);
		return dimension;
	}
	
	/**
	 * A Layout Node representing a Layout Item. It contains either a report or a split which has two child 
	 * LayoutNodes.
	 */
	private static class LayoutNode extends PaintedPanel{
		/**
		 * layoutItem is the item this node stands for; splitPane is set only when the node is a
		 * split; parentNode links upward for applyDividerSize and is null for the tree root.
		 */
		private CompositeLayoutItem layoutItem;
		private CustomSplitPane splitPane;
		private LayoutNode parentNode;
		
		/**
		 * The tree root is made with this constructor and gets its item later through
		 * setLayoutItem.
		 */
		public LayoutNode(){}
		
		public LayoutNode(CompositeLayoutItem layoutItem){
			this.layoutItem=layoutItem;
		}
		
		public LayoutNode(LayoutNode parentNode, CompositeLayoutItem layoutItem){
			this.parentNode=parentNode;
			this.layoutItem=layoutItem;
		}

		public CompositeLayoutItem getLayoutItem(){
			return layoutItem;
		}

		public CustomSplitPane getSplitPane(){
			return splitPane;
		}
		
		public void setSplitPane(CustomSplitPane splitPane){
			this.splitPane=splitPane;
		}
		
		public void setLayoutItem(CompositeLayoutItem layoutItem){
			this.layoutItem=layoutItem;
		}
		
		public LayoutNode getParentNode(){
			return parentNode;
		}
		
		public void setParentNode(LayoutNode parentNode){
			this.parentNode=parentNode;
		}
	}
}
