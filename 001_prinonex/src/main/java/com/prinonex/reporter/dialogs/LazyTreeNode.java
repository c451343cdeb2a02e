/*
 * Tree node that fills in its children on demand: asking for the child count runs loadChildren
 * while the node is unloaded, and reload clears the children and refills them.
 */
package com.prinonex.reporter.dialogs;

import javax.swing.tree.DefaultMutableTreeNode;

public class LazyTreeNode extends DefaultMutableTreeNode {
	protected boolean loaded = false;
	protected boolean expandable = true;

	public LazyTreeNode(Object o) {
		this(o,true);
	}


	public LazyTreeNode(Object o,boolean expandable) {
		super(o);
		this.expandable = expandable;
	}

	protected void loadChildren() {

	}


	@Override
	public int getChildCount() {
		// The base loadChildren does not set loaded, so a subclass must mark itself loaded or
		// loading repeats on every count.
		if(!isLoaded())
			loadChildren();
		return super.getChildCount();
	}

	public void reload() {
		this.removeAllChildren();
		setLoaded(false);
		loadChildren();
		setLoaded(true);
	}

	public boolean isLoaded() {
		return loaded;
	}


	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isExpandable() {
		return expandable;
	}

	protected void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

}
