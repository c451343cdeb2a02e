/*
 * Provides two overlay panels built on SwingX's JXGlassBox: a bordered loading box with a spinner
 * and a Stop button, and a lighter spinner-only strip. Each factory returns an anonymous subclass
 * whose buildContent override fills the panel. The base constructor calls buildContent, so the
 * content exists as soon as construction ends. A static initializer installs the repaint manager
 * once, when the class first loads.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.BusySpinner;
import com.prinonex.ui.RoundedBorder;
import com.prinonex.ui.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RepaintManager;

import org.jdesktop.swingx.JXGlassBox;
import org.jdesktop.swingx.TranslucentRepaintManager;

public class LoadingGlassPane extends JXGlassBox
{
    static {
        // swingx 0.9.3's RepaintManagerX calls Container.getPeer(), gone since Java 9; a manager
        // marked translucent keeps JXPanel.setAlpha from installing it.
        RepaintManager.setCurrentManager(new TranslucentManager());
    }

    /**
     * The annotation is what the static initializer relies on; the class adds no behaviour to
     * RepaintManager.
     */
    @TranslucentRepaintManager
    static class TranslucentManager extends RepaintManager { }

    /**
     * Protected, so instances come from the factories or subclasses. buildContent runs inside this
     * constructor, before any subclass field is initialized, so overrides must work only with
     * locals, as both of these do.
     */
    protected LoadingGlassPane()
    {
        // Starts almost fully opaque; createSpinnerPanel lowers this to 0.7.
        super(0.99f);
        buildContent();
    }
    
    /**
     * Empty by default, so a plain LoadingGlassPane has no content.
     */
    protected void buildContent() { }
    
    public static LoadingGlassPane createLoadingPanel()
    {
        return new LoadingGlassPane()
        {
            protected void buildContent()
            {
                // The same light colour is used for the border, the label row and the button row,
                // so the box reads as one surface.
                Color borderColor = new Color(0xc2dDff);
                setLayout(new BorderLayout(0, 0));
                setBorder(new RoundedBorder(borderColor, 10));
                BusySpinner busySpinner = new BusySpinner();
                busySpinner.setPreferredSize(new Dimension(20, 20));
                busySpinner.start();
                
                final JButton button = new JButton(SMDResourceBundle.getInstance().getLabel("Toolbar.REPORT_STOP"));
                button.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Stop ends loading by cancelling the query the server runs for the session,
                        // not a single request.
                        ReportPeer.getInstance().cancelQuery();
                    }
                });
                
                // The label text is fixed English, while the Stop button text comes from the
                // resource bundle.
                JLabel label = new JLabel("Loading report...");
                // The button uses a bold copy of the label's font.
                button.setFont(label.getFont().deriveFont(Font.BOLD));
                
                JPanel panel = new JPanel();
                panel.add(busySpinner);
                panel.add(label);
                panel.setBackground(borderColor);
                
                JPanel buttonPanel = new JPanel(new BorderLayout());
                buttonPanel.add(IconLoader.createSeparator(), BorderLayout.NORTH);
                buttonPanel.add(button, BorderLayout.CENTER);
                buttonPanel.setPreferredSize(new Dimension(30, 30));
                buttonPanel.setBackground(borderColor);
                
                add(panel, BorderLayout.NORTH);
                add(buttonPanel, BorderLayout.SOUTH);
                
                // Clicks do not dismiss this box, so it goes away only when code removes it; the
                // spinner panel below allows dismissal by click.
                setDismissOnClick(false);
            }
        };
    }
    
    public static LoadingGlassPane createSpinnerPanel()
    {
        return new LoadingGlassPane()
        {
            protected void buildContent()
            {
                // Set in buildContent, which runs after super(0.99f), so it replaces that value.
                setAlpha(0.7f);
                setLayout(new FlowLayout(FlowLayout.LEFT));
                BusySpinner busySpinner = new BusySpinner();
                busySpinner.setPreferredSize(new Dimension(20, 20));
                busySpinner.start();
                
                JLabel label = new JLabel("Loading ...");
                label.setForeground(Color.orange);
                add(busySpinner);
                add(label);
                
                setDismissOnClick(true);
            }
        };
    }
}
