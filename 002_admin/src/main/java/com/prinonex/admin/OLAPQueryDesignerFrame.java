/*
 * Window that hosts an OLAP QueryDesignerPanel above Save and Cancel buttons. loadQuery keeps the
 * XML it receives and loads it into the designer. Cancel compares the designer's current XML with
 * that kept copy to decide whether to ask before closing. Saving builds an OlapQuery and gives its
 * MDX and XML forms to the controller's SQL panel, then hides the window instead of disposing it.
 */
package com.prinonex.admin;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.gui.designer.QueryDesignerResult;
import com.prinonex.reporter.olap.OlapQuery;
import com.prinonex.reporter.olap.QueryDesignerPanel;
import com.prinonex.ui.ButtonBar;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OLAPQueryDesignerFrame extends JFrame
{
    private static final long serialVersionUID = 350107L;
    private ReportController controller;

    private QueryDesignerPanel designer;
    private JPanel designerPanel;
    private String savedQuery; // query as loaded, to detect changes on close.
    
    public OLAPQueryDesignerFrame(Component parent, EditableTextWrapper queryField, ReportController controller)
    {
    	super();
    	this.controller = controller;
    	// buildLayout creates the designer, and it must run before loadQuery, which calls into
    	// that designer.
    	buildLayout();
    	setTitle(SMDResourceBundle.getInstance().getTitle("OLAPQueryDesigner"));
    	
		String iconImagePath = SMDResourceBundle.getInstance().getCommonString("SMDIconPath");
		setIconImage(DialogUtils.loadIcon(
				SMDResourceBundle.getInstance(), iconImagePath).getImage());
	
		setSize(1200, 650);
		setLocation(50, 50);
    }
    
	public void loadQuery(String dataSource, String cube, String queryContent) 
    	throws ServerException 
    {
		// The incoming text is kept before loading so a later Cancel can tell whether anything
		// changed. If no query was ever loaded, savedQuery stays null and checkEqualsIgnoreNull
		// handles that comparison.
		savedQuery = queryContent;
    	designer.loadQuery(dataSource, cube, queryContent);
	}

	private void buildLayout()
    {
	    designer = new QueryDesignerPanel(AdminContext.getInstance(), true);
	    designerPanel = new JPanel(new BorderLayout());
	    designerPanel.add(designer.getContentComponent());
	    
	    ButtonBar.ButtonBarListener listener = new ButtonBar.ButtonBarListener()
	    {
			@Override
			public void onOk()
			{
				saveAndHide();
			}

			@Override
			public void onCancel()
			{
				// An unchanged design closes without asking. Otherwise Yes saves and hides, No
				// hides and drops the edits, and Cancel or dismissing the prompt leaves the window
				// open.
				if (Utils.checkEqualsIgnoreNull(designer.buildQuery().toXml(), savedQuery))
				{
					setVisible(false);
				}
				else
				{
					int confirm = DialogUtils.showConfirm(OLAPQueryDesignerFrame.this, 
							SMDResourceBundle.getInstance().getMessage("OLAPQueryDesigner.confirmClose"), 
							SMDResourceBundle.getInstance().getTitle("OLAPQueryDesigner.confirmClose"), 
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
					if (confirm == JOptionPane.YES_OPTION)
					{
						saveAndHide();
					}
					else if (confirm == JOptionPane.NO_OPTION)
					{
						setVisible(false);
					}
				}
			}

			public void onHelp()
			{
			}

	    };
	    
		ButtonBar buttonBar;

        buttonBar = new ButtonBar(listener, true, 
        			SMDResourceBundle.getInstance().getCommonString("save.label"), true,
					SMDResourceBundle.getInstance().getCommonString("cancel.label"));
        getRootPane().setDefaultButton(buttonBar.getDefaultButton());
        
        getContentPane().add(designerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
    }
	
	private boolean isDesignValid()
	{
		// Accepts every design, so saveAndHide never stops here.
		return true;
	}
	
	private void saveAndHide()
    {
		if (!isDesignValid())
			return;
		
	    // Declared final so the anonymous result can use it; the MDX and XML are generated from
	    // this one query object whenever the SQL panel asks for them.
	    final OlapQuery queryData = designer.buildQuery();
		SqlPanel sqlTabPanel = controller.getSqlPanel();
		// The query goes to the SQL tab; nothing is stored on the server from this window.
		// The SQL tab runs the MDX and keeps the XML form for the next designer load.
		sqlTabPanel.loadFromQueryDesigner(new QueryDesignerResult() {
			public String getSql() { return queryData.toMdx(); }
			public String getQueryDesignerSql() { return queryData.toXml(); }
		});
	    
	    // Hiding keeps the frame and its designer state for the next loadQuery.
	    setVisible(false);
    }
}
