package com.prinonex.admin;

import com.prinonex.common.GraphicalExplorerConfig;
import com.prinonex.reporter.dialogs.GraphicalExplorerConfigPanel;
import com.prinonex.ui.CellEditorPanel;

import java.awt.Component;
import java.util.List;

/**
 * An editor that we can use to edit any <code>GraphicalExplorerConfig</code>
 * objects.
 */
public class GraphicalExplorerPanel implements CellEditorPanel.EditorHandler
{
	private GraphicalExplorerConfigPanel explorer;
	private ReportController parent;
	
	public GraphicalExplorerPanel(ReportController rdp)
	{
		// The parent supplies the field list that is offered in the explorer.
		this.parent = rdp;
		buildExplorer();
	}
	
	public Component getComponent()
	{
		return explorer.getPanel();
	}
	
	public void attach(CellEditorPanel listener)
	{
	}
	
	public boolean isValueValid()
	{
		return true;
	}

	/**
	 * Takes the specified graphical explorer config and applies it
	 * to the <code>GraphicalExplorer</code> used to hold the data.
	 */
	public void applyConfig(GraphicalExplorerConfig cfg)
	{
		GraphicalExplorerConfig config = cfg;
		// A null config is replaced by a new default config, so the explorer is always set up.
		if (config == null)
			config = new GraphicalExplorerConfig();

		List available = parent.getAvailableFields();
		// The same field list is passed for both field arguments of setup.
		explorer.populate(config, available, available);
	}

	public void buildExplorer()
	{
		explorer = new GraphicalExplorerConfigPanel(true);
	}

	public void onValueChanged(Object config)
	{
		// The value must be a GraphicalExplorerConfig or null, otherwise the cast throws.
		applyConfig((GraphicalExplorerConfig)config);
	}
	
	public Object getValue()
	{
		// Returns the explorer's current configuration, not the object passed to setValue.
		return explorer.buildConfig();
	}
}
