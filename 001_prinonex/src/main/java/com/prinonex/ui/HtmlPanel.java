/*
 * Read-only HTML viewer: a non-editable JEditorPane set to text/html sits inside a borderless
 * scroll pane that fills the panel, and setHtml replaces the whole document with the given markup.
 */
package com.prinonex.ui;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HtmlPanel extends PaintedPanel {
	private static final long serialVersionUID = -5420950373232957992L;
	
	private JEditorPane editor = new JEditorPane();
	public HtmlPanel() {
		
		super(new BorderLayout(0,0));
		
		editor.setEditable(false);
		editor.setContentType("text/html");
		editor.setBorder(null);
		editor.addHyperlinkListener(new HyperlinkListener()	{
			@Override
			public void hyperlinkUpdate(HyperlinkEvent event) {
						}
		});
				
		// The scroll pane is added in place of the bare editor, so long content scrolls.
		JScrollPane sc = new JScrollPane(editor);
		sc.setBorder(null);
		add(sc, BorderLayout.CENTER);
	}
	
	public void setHtml(String html)	{
		editor.setText(html);
	}
}
