/*
 * Static Swing helpers: building trees and finding nodes, checking required fields with message
 * dialogs, option and file-chooser dialogs, committing table edits and moving rows, snapshots of
 * components to image files, streams or bytes, loading icons against the ReportDataAccess base
 * URL, and drawing arrows and marker shapes. Message and question helpers end in showOptionPane or
 * JOptionPane.showOptionDialog, with titles and button labels taken from SMDResourceBundle. The
 * only mutable shared state is the report-type icon map, built on first use. The nested icon
 * classes and MarkerShapes keep their shapes in fields set at construction or class load.
 */
package com.prinonex.ui;

import com.jidesoft.popup.JidePopup;
import com.prinonex.backup.ClientLogger;
import com.prinonex.common.SMDFont;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.Utils;
import com.prinonex.reporter.data.ReportDataAccess;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Not instantiable; every member is static or a static nested class.
 */
public final class IconLoader
{
    private IconLoader()
    {
    }

    /**
     * Builds a single-selection tree whose renderer returns no leaf, open or closed icon, so nodes
     * are drawn as text only.
     */
    public static JTree createTree()
    {
        JTree tree = new JTree();
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer()
        {
            @Override
            public Icon getLeafIcon()
            {
                return null;
            }
            @Override
            public Icon getClosedIcon()
            {
                return null;
            }
            @Override
            public Icon getOpenIcon()
            {
                return null;
            }
        };
        tree.setCellRenderer(renderer);
        return tree;
    }
    /**
     * Selects and scrolls to the first node whose user object equals value. On null or no match
     * the selection is cleared and false returned. The model root must be a
     * DefaultMutableTreeNode, since it is cast without a check.
     */
    public static boolean selectNode(JTree tree, Object value)
    {
        boolean success = true;
        if (value == null)
        {
            tree.clearSelection();
            success = false;
        }
        else
        {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
            DefaultMutableTreeNode node = findNode(root, value);
            if (node != null)
            {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
            }
            else
            {
                tree.clearSelection();
                success = false;
            }
        }
        return success;
    }
    /**
     * Depth-first pre-order search: parent first, then each child with its whole subtree before
     * the next sibling, so with duplicate user objects the first in that order wins. value must
     * not be null because equals is called on it; returns null when nothing matches.
     */
    public static DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Object value)
    {
        if (value.equals(parent.getUserObject()))
            return parent;
        Enumeration en = parent.children();
        while (en.hasMoreElements())
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)en.nextElement();
            if (value.equals(child.getUserObject()))
                return child;
            DefaultMutableTreeNode node = findNode(child, value);
            if (node != null)
                return node;
        }
        return null;
    }

    /**
     * Checks run in order. A ValueHolder is judged only by getValue, even if it is also a text
     * component. Text is trimmed, so whitespace counts as empty. A combo box is empty when nothing
     * is selected or its item's toString is blank. Any other component type returns false and is
     * never reported as empty.
     */
    public static boolean isEmptyInput(JComponent component)
    {
        if (component instanceof ValueHolder)
        {
            ValueHolder holder = (ValueHolder)component;
            if (Utils.checkNullEmpty(holder.getValue()))
                return true;
            else
                return false;
        }
        if (component instanceof JTextComponent)
        {
            JTextComponent textComp = (JTextComponent)component;
            if (textComp.getText() == null || textComp.getText().trim().length() == 0)
                return true;
            else
                return false;
        }
        else
            if (component instanceof JComboBox)
            {
                JComboBox comboBox = (JComboBox)component;
                if (comboBox.getSelectedItem() == null || comboBox.getSelectedItem().toString().trim().length() == 0)
                    return true;
                else
                    return false;
            }
            else
                if (component instanceof CellEditorPanel)
                {
                    CellEditorPanel popupField = (CellEditorPanel)component;
                    if (Utils.checkNullEmpty(popupField.getCurrentValue()))
                        return true;
                    else
                        return false;
                }
        return false;
    }
    /**
     * Shows msg and returns false when field is empty, true otherwise; focus is requested on
     * parentComp, not on the field itself.
     */
    public static boolean validateField(Component parentComp, JComponent field, String msg)
    {
        if (isEmptyInput(field))
        {
            showMessage(parentComp, msg);
            parentComp.requestFocus();
            return false;
        }
        else
            return true;
    }
    /**
     * Same as validateField, but the message text is looked up with getMessage only when the field
     * is empty.
     */
    public static boolean validateLocalizedField(Component parentComp, JComponent field, String msgKey)
    {
        if (isEmptyInput(field))
        {
            String msg = SMDResourceBundle.getInstance().getMessage(msgKey);
            showMessage(parentComp, msg);
            parentComp.requestFocus();
            return false;
        }
        else
            return true;
    }
    /**
     * Stops at the first empty component, so at most one message is shown per call. Each
     * component's parent serves as the dialog parent, and its getName value is filled into the
     * message, so components should carry a name for a readable text.
     */
    public static boolean validateRequired(JComponent... components)
    {
        for (JComponent component : components)
        {
            if (!validateField(component.getParent(), component, SMDResourceBundle.getInstance().getCommonString("SMDTextField.emptyField.msg", component.getName())))
                return false;
        }
        return true;
    }

    /**
     * Commits the active cell edit so the model holds the typed value before rows are read or
     * moved. The row guard returns early when the editing row index is no longer below the row
     * count, e.g. after rows were removed during editing. The boolean from stopCellEditing is
     * ignored, so an editor that rejects its value stays open.
     */
    public static void stopTableEditing(JTable theTable)
    {
        if (theTable.isEditing())
        {
            if (theTable.getEditingRow() >= theTable.getRowCount())
                return;
            TableCellEditor editor = theTable.getCellEditor(theTable.getEditingRow(), theTable.getEditingColumn());
            if (editor != null)
                editor.stopCellEditing();
        }
    }
    public static void stopEditing(JTable theTable)
    {
        stopTableEditing(theTable);
    }
    /**
     * Error dialog titled from "message.title"; options are null, so the pane supplies its own
     * button and showOptionPane returns the pane's Integer result.
     */
    public static void showError(Component parentComponent, String msg)
    {
        showOptionPane(parentComponent, msg, SMDResourceBundle.getInstance().getCommonString("message.title"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
    }
    public static void showLocalizedMessage(Component parentComponent, String msgKey)
    {
        showMessage(parentComponent, SMDResourceBundle.getInstance().getMessage(msgKey));
    }
    /**
     * Information dialog with a single button labelled from "ok.label".
     */
    public static void showMessage(Component parentComponent, String msg)
    {
        showMessageWithTitle(parentComponent, msg, SMDResourceBundle.getInstance().getCommonString("ok.label"));
    }
    public static void showPopupMessage(Component parentComponent, String msg)
    {
        AlertPopups.SimpleAlert alert = new AlertPopups.SimpleAlert(parentComponent, msg);
        alert.show();
    }
    /**
     * Long messages are cut to 500 characters plus "...", and anything over 200 characters is
     * shown in a wrapped read-only text area instead of a plain label.
     */
    public static void showMessageWithTitle(Component parentComponent, String msg, String okText)
    {
        String[] options = new String[]{okText};
        if (msg != null && msg.length() > 500)
        {
            msg = msg.substring(0, 500) + "...";
        }

        Object displayMsg = msg;
        if (msg != null && msg.length() > 200)
        {
            JTextArea aTextArea = new JTextArea(msg);
            aTextArea.setEditable(false);
            aTextArea.setLineWrap(true);
            // The option pane font is applied in bold only when the look-and-feel defines one;
            // colors are copied so the area looks like the pane.
            if ((Font)  UIManager.get("OptionPane.font") != null)
                aTextArea.setFont(((Font) UIManager.get("OptionPane.font")).deriveFont(Font.BOLD));
            aTextArea.setBackground((Color) UIManager.get("OptionPane.background"));
            aTextArea.setForeground((Color) UIManager.get("OptionPane.foreground"));
            aTextArea.setBorder(null);

            // Allows 20 pixels per 100 characters at a fixed width of 600: 350 characters give
            // ceil(3.5) = 4 lines, 80 pixels; a 900-character message is first cut to 503
            // characters, giving ceil(5.03) = 6 lines, 120 pixels.
            int preferredHeight = (int) (Math.ceil(msg.length() * 1.0 / 100.0) * 20);
            aTextArea.setPreferredSize(new Dimension(600, preferredHeight));
            displayMsg = aTextArea;
        }
        IconLoader.showOptionPane(parentComponent,
            displayMsg,
            SMDResourceBundle.getInstance().getCommonString("message.title"),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE,
            null,
            options,
            options[0]);
    }
    /**
     * Returns the index of the chosen entry in options, or -1 when the dialog is closed without a
     * choice or the value matches no option. When options is null the pane's own Integer result,
     * such as OK_OPTION, is returned. Blocks until the modal dialog closes, then disposes it.
     */
    public static int showOptionPane(Component parentComponent, Object msg, String title, int optionType,
        int messageType, Icon icon, Object[] options, Object initialValue)
    {

        JOptionPane pane = new JOptionPane(msg, messageType, optionType, icon, options, initialValue);

        pane.setInitialValue(initialValue);

        // The root frame stands in for a null parent only when reading the orientation; the dialog
        // itself is still created with the given, possibly null, parent.
        Component aParentComponent = (parentComponent == null) ? JOptionPane.getRootFrame() : parentComponent;
        pane.setComponentOrientation(aParentComponent.getComponentOrientation());
        JDialog dialog = pane.createDialog(parentComponent, title);

        // Gives initial focus to the initialValue button before the dialog opens.
        pane.selectInitialValue();
        // Replaces the position createDialog chose, so a parent reaching the screen bottom gets a
        // screen-centred dialog.
        centerWindow(dialog, parentComponent);
        dialog.setVisible(true);
        dialog.dispose();
        Object selectedValue = pane.getValue();
        if (selectedValue == null)
        return -1;
        if (options == null)
        {
        if (selectedValue instanceof Integer)
        return ((Integer)selectedValue).intValue();
        return -1;
        }
        // Options are compared with equals, so with duplicate labels the first matching index is
        // returned.
        int counter = 0;
        for (int maxCharLevels = options.length; counter < maxCharLevels; counter++)
            if (options[counter].equals(selectedValue))
                return counter;

        return -1;
    }
    /**
     * Queues the message on the event dispatch thread and returns at once, so it may be called
     * from any thread; the dialog appears after pending events are handled.
     */
    public static void showMessageLater(final Component parentComponent, final String msg)
    {
        Runnable aRunnable = new Runnable()
        {
            public void run()
            {
                showMessage(parentComponent, msg);
            }
        };
        SwingUtilities.invokeLater(aRunnable);
    }
    /**
     * Returns 0 for the first (yes) button, 1 for no and -1 when closed; these equal
     * JOptionPane.YES_OPTION, NO_OPTION and CLOSED_OPTION, which callers such as chooseFile
     * compare against.
     */
    public static int askYesNo(Component parentComponent, String msg)
    {
        return askYesNoTitled(parentComponent, msg, SMDResourceBundle.getInstance().getCommonString("message.title"));
    }
    public static int askYesNoTitled(Component parentComponent, String msg, String title)
    {
        return askChoice(parentComponent, msg, title, JOptionPane.YES_NO_OPTION);
    }
    public static int askChoice(Component parentComponent, String msg, String title, int optionType)
    {
        return showChoiceDialog(parentComponent, msg, title, optionType, JOptionPane.YES_OPTION);
    }
    /**
     * Buttons follow optionType: two for YES_NO_OPTION, three for YES_NO_CANCEL_OPTION, ok and
     * cancel for every other type. defaultOption indexes that array, so YES_OPTION (0) makes the
     * first button the default, and a value past the button count throws
     * ArrayIndexOutOfBoundsException. The result is the chosen button's index or CLOSED_OPTION.
     */
    public static int showChoiceDialog(Component parentComponent, String msg, String title, int optionType,
        int defaultOption)
    {

        String[] options = null;
        if (optionType == JOptionPane.YES_NO_OPTION)
            options = new String[]{
                                      SMDResourceBundle.getInstance().getCommonString("yes.label"),
                                      SMDResourceBundle.getInstance().getCommonString("no.label")
            };
        else
        if (optionType == JOptionPane.YES_NO_CANCEL_OPTION)
            options = new String[]{
                                      SMDResourceBundle.getInstance().getCommonString("yes.label"),
                                      SMDResourceBundle.getInstance().getCommonString("no.label"),
                                      SMDResourceBundle.getInstance().getCommonString("cancel.label")
            };
        else
            options = new String[]{
                                      SMDResourceBundle.getInstance().getCommonString("ok.label"),
                                      SMDResourceBundle.getInstance().getCommonString("cancel.label")
            };
        return JOptionPane.showOptionDialog(parentComponent, msg, title, optionType,
            JOptionPane.QUESTION_MESSAGE, null, options, options[defaultOption]);
    }
    /**
     * Overload chain: each fills in defaults (null directory, null file name, no overwrite
     * confirmation) and ends in the six-argument chooseFile.
     */
    public static String chooseFile(Component parent, String fileDesc, String fileExtension)
    {
        return chooseFile(parent, fileDesc, fileExtension, (File)null);
    }
    public static String chooseFile(Component parent, String fileDesc, String fileExtension, File defaultDir)
    {
        return chooseFile(parent, fileDesc, fileExtension, defaultDir, null);
    }
    public static String chooseFile(Component parent, String fileDesc, String fileExtension, File defaultDir,
        boolean confirmOverride)
    {
        return chooseFile(parent, fileDesc, fileExtension, defaultDir, null, confirmOverride);
    }
    public static String chooseFile(Component parent, String fileDesc, String fileExtension, File defaultDir,
        String defaultFileName)
    {
        return chooseFile(parent, fileDesc, fileExtension, defaultDir, defaultFileName, false);
    }
    /**
     * Opens a file chooser filtered to fileExtension and returns the chosen absolute path, or null
     * when cancelled or nothing is selected. fileExtension is appended verbatim, so with ".csv" a
     * chosen "report" becomes "report.csv".
     */
    public static String chooseFile(Component parent, String fileDesc, String fileExtension, File defaultDir, String defaultFileName,
        final boolean confirmOverride)
    {
        JFileChooser chooser = new JFileChooser()
        {
            @Override
            public void approveSelection()
            {
                // With confirmOverride, approval waits until the user agrees to overwrite an
                // existing file; answering no, or having no selected file, leaves the chooser
                // open. The extension is appended before the existence test, so the file checked
                // carries the extension.
                if (confirmOverride)
                {
                    File f = getSelectedFile();
                    if (f != null)
                    {
                        String path = f.getAbsolutePath();
                        // The dot test covers the whole absolute path, so a dot in any directory
                        // name also counts as an extension.
                        if (path.lastIndexOf(".") == -1)
                            path += fileExtension;
                        String msg = SMDResourceBundle.getInstance().getCommonString("ConfirmFileOverride.msg", path);
                        File nf = new File(path);
                        if (!nf.exists() || IconLoader.askYesNo(this, msg) == JOptionPane.YES_OPTION)
                            super.approveSelection();
                    }
                }
                else
                {
                    super.approveSelection();
                }
            }
        };
        ExtensionFilter iconFilter = new ExtensionFilter(Utils.getValueAsList(fileExtension), fileDesc);
        chooser.addChoosableFileFilter(iconFilter);
        chooser.setFileFilter(iconFilter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // A null defaultDir makes JFileChooser start in the user's default directory.
        chooser.setCurrentDirectory(defaultDir);
        if (defaultFileName != null)
            chooser.setSelectedFile(new File(defaultFileName));
        else
            chooser.setSelectedFile(null);
        chooser.rescanCurrentDirectory();
        chooser.cancelSelection();
        // Runs before the chooser opens so an enclosing JIDE popup is not hidden while the chooser
        // has focus.
        keepPopupVisible(parent);
        int n = chooser.showDialog(parent, SMDResourceBundle.getInstance().getCommonString("select.label"));
        if (n == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
        {
            String filePath = chooser.getSelectedFile().getAbsolutePath();
            // A dot anywhere after the first character keeps the path as is; otherwise the
            // extension is added, e.g. ".../out" with ".png" gives ".../out.png".
            if (filePath.lastIndexOf(".") > 0)
                return filePath;
            else
                return filePath + fileExtension;
        }
        else
        {
            return null;
        }
    }
    /**
     * Falls back to JOptionPane's shared root frame when the component has no enclosing frame.
     */
    public static Frame getParentFrame(Component parent)
    {
        return JOptionPane.getFrameForComponent(parent);
    }

    public static void saveAsPng(Component comp, String fileName)
    {
        saveAsImage(comp, fileName, "png");
    }
    /**
     * Paints comp at its current size into an opaque RGB image and writes it with ImageIO in
     * pictureType format. A zero width or height makes the BufferedImage constructor throw
     * IllegalArgumentException. Write failures are only logged, so callers get no signal. Areas
     * comp leaves unpainted stay black, as new image pixels are zero.
     */
    public static void saveAsImage(Component comp, String fileName, String pictureType)
    {
        int width = comp.getWidth();
        int height = comp.getHeight();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        comp.paint(g);
        try
        {
            ImageIO.write(out, pictureType, new File(fileName));
        }
        catch (IOException e)
        {
            ClientLogger.logException(e);
        }
        finally
        {
            if (g != null) g.dispose();
            if (out != null) out.flush();
        }
    }
    public static void writeComponentPng(Component comp, OutputStream stream)
    {
        writeComponentImage(comp, stream, "png");
    }
    /**
     * Same as saveAsImage but into a stream the caller owns; ImageIO.write neither closes it here
     * nor reports failure beyond the log.
     */
    public static void writeComponentImage(Component comp, OutputStream stream, String pictureType)
    {
        int width = comp.getWidth();
        int height = comp.getHeight();
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        comp.paint(g);
        try
        {
            ImageIO.write(out, pictureType, stream);
        }
        catch (IOException e)
        {
            ClientLogger.logException(e);
        }
        finally
        {
            if (g != null) g.dispose();
            if (out != null) out.flush();
        }
    }
    public static byte[] toPngBytes(Component comp)
    {
        return toImageBytes(comp, "png");
    }
    /**
     * Since errors are only logged, a failed write yields whatever bytes were written, possibly
     * none; a pictureType with no ImageIO writer also gives an empty array.
     */
    public static byte[] toImageBytes(Component comp, String pictureType)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeComponentImage(comp, stream, pictureType);
        return stream.toByteArray();
    }
    /**
     * The image is flushed in finally whether or not writing succeeded; the stream stays open.
     */
    public static void writeImagePng(BufferedImage image, OutputStream stream)
    {
        try
        {
            ImageIO.write(image, "png", stream);
        }
        catch (IOException e)
        {
            ClientLogger.logException(e);
        }
        finally
        {
            if (image != null)
                image.flush();
        }
    }

    /**
     * Returns a listener that moves each selected row of a DefaultTableModel up one place; the
     * model is cast without a check. Any open edit is committed first so the edited value moves
     * with its row.
     */
    public static ActionListener moveRowUpAction(final JTable table)
    {
        ActionListener moveRowUp = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                IconLoader.stopTableEditing(table);
                DefaultTableModel model = (DefaultTableModel) table.getModel();
                int[] rows = table.getSelectedRows();
                // Ascending order keeps a block intact: with rows 2 and 3 selected, row 2 goes to
                // 1, then row 3 to 2. A row already at 0 stays put.
                for (final int row : rows)
                {
                    if (row > 0)
                        model.moveRow(row, row, row - 1);
                    // Selection is reset only when the topmost selected row could move, and is
                    // deferred with invokeLater so it runs after the model change events; each
                    // queued call replaces the selection with a single row.
                    if (rows[0] > 0)
                    {
                        Runnable operation = new Runnable()
                        {
                            public void run()
                            {
                                table.setRowSelectionInterval(row - 1, row - 1);
                            }
                        };
                        SwingUtilities.invokeLater(operation);
                    }
                }
            }
        };
        return moveRowUp;
    }
    /**
     * Counterpart of moveRowUpAction, moving selected rows down one place.
     */
    public static ActionListener moveRowDownAction(final JTable table)
    {
        ActionListener moveRowDown = new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                IconLoader.stopTableEditing(table);
                int[] rows = table.getSelectedRows();
                DefaultTableModel model = (DefaultTableModel) table.getModel();
                // Iterates from the last selected row upward so lower rows move out of the way
                // first: rows 4 and 5 of 7 end as 5 and 6. A row already last stays put.
                for (int counter = rows.length - 1; counter >= 0; counter--)
                {
                    if (rows[counter] < model.getRowCount() - 1)
                        model.moveRow(rows[counter], rows[counter], rows[counter] + 1);
                    // moveRow keeps the row count, so this repeats the test above; the new
                    // selection index is row + 1.
                    if (rows[counter] < model.getRowCount() - 1)
                    {
                        final int row = rows[counter];
                        Runnable operation = new Runnable()
                        {
                            public void run()
                            {
                                table.setRowSelectionInterval(row + 1, row + 1);
                            }
                        };
                        SwingUtilities.invokeLater(operation);
                    }
                }
            }
        };
        return moveRowDown;
    }
    public static void setTitledBorder(JComponent comp, String name)
    {
        // Black line border with name as its title.
        TitledBorder border = new TitledBorder(LineBorder.createBlackLineBorder(), name);
        comp.setBorder(border);
    }
    public static JSeparator createSeparator()
    {
        JSeparator sep = new JSeparator();
        sep.setForeground(Color.black);
        sep.putClientProperty("Synthetica.foreground", Color.black);
        return sep;
    }
    /**
     * Applies widths to columns by index; extra widths or extra columns are ignored. A width of 0
     * hides a column by pinning min and max to 0.
     */
    public static void setColumnWidths(JTable table, int... widths)
    {
        TableColumnModel cModel = table.getColumnModel();
        for (int arg = 0; arg < cModel.getColumnCount() && arg < widths.length; arg++)
        {
            // Min and max are reset first so a column hidden by an earlier 0 becomes resizable
            // again: a min of 0 becomes 15 and a max of 0 becomes Integer.MAX_VALUE before the new
            // preferred width is set.
            if (cModel.getColumn(arg).getMinWidth() == 0)
                cModel.getColumn(arg).setMinWidth(15);
            if (cModel.getColumn(arg).getMaxWidth() == 0)
                cModel.getColumn(arg).setMaxWidth(Integer.MAX_VALUE);
            cModel.getColumn(arg).setPreferredWidth(widths[arg]);
            if (widths[arg] == 0)
            {
                cModel.getColumn(arg).setMinWidth(widths[arg]);
                cModel.getColumn(arg).setMaxWidth(widths[arg]);
            }
        }
    }
    /**
     * The header gets the row height through its preferred size, whose width is a fixed 5000.
     */
    public static void setTableRowHeight(JTable table, int height)
    {
        table.setRowHeight(height);
        table.getTableHeader().setPreferredSize(new Dimension(5000, height));
    }

    /**
     * The icon path comes from the bundle key and is resolved against the base URL by
     * loadIconFromUrl.
     */
    public static ImageIcon loadBundleIcon(SMDResourceBundle bundle, String key)
    {
        String path = bundle.getString(key);
        return loadIconFromUrl(path);
    }
    /**
     * Same as loadBundleIcon, but reads the path from the common strings.
     */
    public static ImageIcon loadCommonIcon(SMDResourceBundle bundle, String key)
    {
        String path = bundle.getCommonString(key);
        return loadIconFromUrl(path);
    }
    /**
     * Joins the ReportDataAccess base URL and path, adding one slash when the base lacks it: base
     * "B" and path "img/a.gif" give "B/img/a.gif". A malformed URL is logged and an empty
     * ImageIcon returned; a missing image is not detected here, unlike in loadReportIcon.
     */
    public static ImageIcon loadIconFromUrl(String path)
    {
        String url = ReportDataAccess.getInstance().getUrlString();
        if (!url.endsWith("/"))
            url += "/";
        url += path;
        try
        {
            return new ImageIcon(new URL(url));
        }
        catch (IOException e)
        {
            ClientLogger.logException(e);
            return new ImageIcon();
        }
    }

    /**
     * A name with no dot gets ".gif", and a name with no slash or backslash is placed under
     * "images/report/": "sales" becomes "images/report/sales.gif", while "custom/sales.png" is
     * used as is. Returns null for a null or empty name, an errored or aborted load, or any
     * exception; the report name becomes the icon description.
     */
    public static ImageIcon loadReportIcon(String reportName)
    {
        if (Utils.checkNullEmpty(reportName))
            return null;
        String iconName = reportName;
        if (iconName.indexOf(".") == -1)
            iconName += ".gif";
        if (reportName.indexOf("\\") == -1 && reportName.indexOf("/") == -1)
            iconName = "images/report/" + iconName;
        String locationString = ReportDataAccess.getInstance().getUrlString();
        if (!locationString.endsWith("/"))
            locationString += "/";
        locationString += iconName;
        ImageIcon icon = null;
        try
        {
            icon = new ImageIcon(new java.net.URL(locationString), reportName);

            // ImageIcon waits for the load through a MediaTracker before returning, so this status
            // is final.
            int status = icon.getImageLoadStatus();
            if (status == MediaTracker.ABORTED || status == MediaTracker.ERRORED)
            {
                icon = null;
                ClientLogger.logMessage("Image not found: " + locationString);
            }
        }
        catch (Exception e)
        {
            ClientLogger.logException(e);
            ClientLogger.logMessage("Image icon not found: " + locationString);
        }
        return icon;
    }

    /**
     * Scales g, paints comp without double buffering, then scales back, leaving g's transform as
     * before up to rounding. width and height are only tested for zero and not otherwise used; a
     * zero scale is skipped because undoing it would divide by zero.
     */
    public static void paintScaled(JComponent comp, Graphics2D g, int width, int height, double scale)
    {
        if (width != 0 && height != 0 && scale != 0.0)
        {
            g.scale(scale, scale);
            paintUnbuffered(comp, g);
            g.scale(1.0 / scale, 1.0 / scale);
        }
    }

    /**
     * A null font falls back to a default SMDFont, and enlarged adds 2 points. The result rounds
     * up: letters totalling 338 pixels give ceil(6.5) = 7.
     */
    public static int measureAverageCharWidth(SMDFont font, boolean enlarged)
    {
        if (font == null)
            font = new SMDFont();
        Font javaFont = font.createJavaFont();
        if (enlarged)
            javaFont = javaFont.deriveFont((float) (javaFont.getSize() + 2));
        // average width over the 52 upper- and lower-case letters
        return (int) Math.ceil(new JTextPane().getFontMetrics(javaFont)
            .stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz") * 1.0 / 52.0);
    }

    /**
     * Turns off double buffering on the current RepaintManager so paint draws straight into g, as
     * needed when g belongs to an image rather than the screen. The manager is shared, so
     * buffering is off for other painting too until it is turned back on.
     */
    public static void paintUnbuffered(JComponent comp, Graphics2D g)
    {
        RepaintManager manager = RepaintManager.currentManager(comp);
        manager.setDoubleBufferingEnabled(false);
        if (comp != null && g != null)
            comp.paint(g);
        manager.setDoubleBufferingEnabled(true);
    }

    /**
     * Nine-pixel box icon with a horizontal bar, a minus sign; PlusIcon adds the vertical bar.
     */
    public static class CheckBoxIcon
        implements javax.swing.Icon
    {

        protected static final int markOffset = 4;
        protected static final int iconSize = 9;

        public static javax.swing.Icon create()
        {
            return new CheckBoxIcon();
        }

        public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y)
        {
            // Fills with the host component's background so the box blends in, white when none is
            // set.
            java.awt.Color bgColor = c.getBackground();
            if (bgColor != null)
                g.setColor(bgColor);
            else
                g.setColor(java.awt.Color.white);
            // drawRect with size 8 covers 9 pixels, matching getIconWidth and getIconHeight.
            g.fillRect(x, y, 8, 8);
            g.setColor(java.awt.Color.gray);
            g.drawRect(x, y, 8, 8);
            g.setColor(java.awt.Color.black);
            // The bar runs from x+2 to x+6 on the middle row y+4.
            g.drawLine(x + 2, y + 4, (x + 9) - 3, y + 4);
        }

        public int getIconWidth()
        {
            return 9;
        }

        public int getIconHeight()
        {
            return 9;
        }

    }

    /**
     * Draws the base box and bar, then a vertical bar from y+2 to y+6 in the black the parent left
     * set, forming a plus.
     */
    public static class PlusIcon
        extends CheckBoxIcon
    {
        public static javax.swing.Icon create()
        {
            return new PlusIcon();
        }
        @Override
        public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y)
        {
            super.paintIcon(c, g, x, y);
            g.drawLine(x + 4, y + 2, x + 4, (y + 9) - 3);
        }
    }

    /**
     * Filled circle of diameter size in the given color; the previous graphics color is restored
     * after painting.
     */
    public static class DotIcon
        implements Icon
    {
        private int size;
        private Color color;

        public DotIcon(Color color, int size, boolean grey)
        {
            this.color = color;
            this.size = size;
        }
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Color oriColor = g.getColor();
            g.setColor(this.color);
            Graphics2D g2 = (Graphics2D) g;
            g2.fillOval(x, y, size, size);
            g.setColor(oriColor);
        }

        public int getIconWidth()
        {
            return size;
        }

        public int getIconHeight()
        {
            return size;
        }
    }

    /**
     * Paints nothing and only reserves width by height pixels, e.g. to align entries that have no
     * icon.
     */
    public static class SpaceIcon
        implements Icon
    {
        private int width;
        private int height;

        public SpaceIcon(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
        }

        public int getIconWidth()
        {
            return width;
        }

        public int getIconHeight()
        {
            return height;
        }
    }

    public static Line2D drawLine(Graphics g, Color lineColor, int strokeWidth, int headSize, Point start, Point end)
    {
        return drawLine(g, lineColor, strokeWidth, headSize, start.getX(), start.getY(), end.getX(), end.getY());
    }
    /**
     * Draws a line in lineColor and strokeWidth with an arrow head at (x2, y2), then restores g's
     * color and stroke. End points pass through Point and are truncated to ints, so the returned
     * line holds the truncated values.
     */
    public static Line2D drawLine(Graphics g, Color lineColor, int strokeWidth, int headSize, double x1, double y1, double x2, double y2)
    {
        Graphics2D g2d = (Graphics2D) g;
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();
        g2d.setColor(lineColor);
        g2d.setStroke(new BasicStroke(strokeWidth));
        Line2D.Double line = new Line2D.Double(new Point((int) x1, (int) y1), new Point((int) x2, (int) y2));
        g2d.draw(line);

        drawArrowHead(g, lineColor, strokeWidth, headSize, x1, y1, x2, y2);

        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);

        return line;
    }
    /**
     * Draws only the head, at end, pointing away from start.
     */
    public static void drawArrow(Graphics g, Color lineColor, int strokeWidth, int headSize, Point start, Point end)
    {
        drawArrowHead(g, lineColor, strokeWidth, headSize, start.getX(), start.getY(), end.getX(), end.getY());
    }
    /**
     * Fills an arrow head pointing from (x1, y1) toward (x2, y2). The head is built in unit space,
     * then scaled by headSize, rotated to the line's angle and moved to the end point, in that
     * order; each step makes a new shape.
     */
    public static void drawArrowHead(Graphics g, Color lineColor, int strokeWidth, int headSize, double x1, double y1, double x2, double y2)
    {
        Graphics2D g2d = (Graphics2D) g;
        Color oldColor = g2d.getColor();
        Stroke oldStroke = g2d.getStroke();
        g2d.setColor(lineColor);
        g2d.setStroke(new BasicStroke(strokeWidth));
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        // Unit shape: tip at (0.2, 0), base at x = -1.2 spanning y from -0.5 to 0.5, so with
        // headSize 10 the tip sits 2 pixels beyond the end point and the base lies 12 pixels back
        // and 10 wide. The second moveTo replaces the first.
        path.moveTo(.2f, 0.0f);
        path.moveTo(-1.2f, 0.5f);
        path.lineTo(-1.2f, -0.5f);
        path.lineTo(0.2f, 0.0f);

        AffineTransform scale = new AffineTransform();
        scale.scale(headSize, headSize);
        Shape shape = path.createTransformedShape(scale);

        AffineTransform at = new AffineTransform();
        // atan2 of the line direction; equal points give angle 0, so the head then points along
        // +x.
        at.rotate(Math.atan2( (float) (y2 - y1), (float) (x2 - x1)));
        Shape shape1 = at.createTransformedShape(shape);

        AffineTransform at2 = new AffineTransform();
        at2.setToTranslation(x2, y2);
        Shape shape2 = at2.createTransformedShape(shape1);

        g2d.fill(shape2);

        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
    }

    /**
     * An HTML editor kit whose image views load
     * their images asynchronously.
     **/
    public static class AsyncImageEditorKit
        extends HTMLEditorKit
    {

        /**
         * Wraps the parent factory in a new AsyncImageViewFactory on each call.
         */
        @Override
        public ViewFactory getViewFactory()
        {
            return new AsyncImageViewFactory(super.getViewFactory());
        }


        /**
         * A view factory that returns ImageViews that load
         * their images asynchronously.
         */
        static class AsyncImageViewFactory
            implements ViewFactory
        {

            /**
             * Creates every view; this factory only adjusts image views afterwards.
             */
            private ViewFactory delegate;

            /**
             * Creates an async image view factory.
             *
             * @param delegate The view factory to delegate
             *				   creation of views to.
             */
            AsyncImageViewFactory(ViewFactory delegate)
            {
                this.delegate = delegate;
            }

            /**
             * Creates and returns a view for
             * the given element. If the result
             * is an ImageView, the view is
             * configured to load
             * its image asynchronously.
             */
            public View create(Element elem)
            {
                View view = delegate.create(elem);
                if (view != null &&
                    view instanceof ImageView)
                {
                    ((ImageView) view).setLoadsSynchronously(false);
                }
                return view;
            }

        }
    }

    /**
     * Marker shapes defined once in unit coordinates and scaled per request by createShape. All
     * but the bubble lie within -0.5 to 0.5 on both axes around the origin, so size is roughly
     * their pixel extent.
     */
    public static final class MarkerShapes
    {

        private MarkerShapes()
        {
        }

        private static GeneralPath crossPath;
        private static GeneralPath starPath;
        private static GeneralPath trianglePath;
        private static GeneralPath arrowPath;
        private static GeneralPath bubblePath;
        private static GeneralPath ringsPath;

        static
        {

            // path for a cross
            crossPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            // Plus-shaped cross whose arms are 0.25 wide and reach ±0.5.
            crossPath.moveTo(0.5f, 0.125f);
            crossPath.lineTo(0.125f, 0.125f);
            crossPath.lineTo(0.125f, 0.5f);
            crossPath.lineTo(-0.125f, 0.5f);
            crossPath.lineTo(-0.125f, 0.125f);
            crossPath.lineTo(-0.5f, 0.125f);
            crossPath.lineTo(-0.5f, -0.125f);
            crossPath.lineTo(-0.125f, -0.125f);
            crossPath.lineTo(-0.125f, -0.5f);
            crossPath.lineTo(0.125f, -0.5f);
            crossPath.lineTo(0.125f, -0.125f);
            crossPath.lineTo(0.5f, -0.125f);
            crossPath.lineTo(0.5f, 0.125f);

            // path for a five pointed star
            starPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            // Star points are given in the 0..1 square, then shifted by -0.5 on both axes to
            // centre that square on the origin.
            starPath.moveTo(0.191f, 0.0f);
            starPath.lineTo(0.250f, 0.344f);
            starPath.lineTo(0.0f, 0.588f);
            starPath.lineTo(0.346f, 0.638f);
            starPath.lineTo(0.5f, 0.951f);
            starPath.lineTo(0.654f, 0.638f);
            starPath.lineTo(1.0f, 0.588f);
            starPath.lineTo(0.750f, 0.344f);
            starPath.lineTo(0.890f, 0.0f);
            starPath.lineTo(0.5f, 0.162f);
            starPath.lineTo(0.191f, 0.0f);
            AffineTransform affineTransform = new AffineTransform();
            affineTransform.translate(-0.5, -0.5);
            starPath.transform(affineTransform);

            // path for an equilateral triangle
            trianglePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            // Vertices lie on a unit circle. The transform scales first, then shifts: (0, 1)
            // becomes (0, 0.5) then (0, 0.25), and (±0.866, -0.5) becomes (±0.433, -0.5), so the
            // triangle spans y from -0.5 to 0.25.
            trianglePath.moveTo(0.0f, 1.0f);
            trianglePath.lineTo(0.866f, -0.5f);
            trianglePath.lineTo(-0.866f, -0.5f);
            trianglePath.lineTo(0.0f, 1.0f);
            AffineTransform affineTransform2 = new AffineTransform();
            affineTransform2.translate(0.0, -0.25);
            affineTransform2.scale(0.5, 0.5);
            trianglePath.transform(affineTransform2);

            // path for arrow
            arrowPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            // Arrow pointing along +x: head from x 0 to the tip at 0.5 with half-height 0.5, shaft
            // 0.2 high back to x -0.5.
            arrowPath.moveTo(0.0f, -0.5f);
            arrowPath.lineTo(0.5f, 0.0f);
            arrowPath.lineTo(0.0f, 0.5f);
            arrowPath.lineTo(0.0f, 0.1f);
            arrowPath.lineTo(-0.5f, 0.1f);
            arrowPath.lineTo(-0.5f, -0.1f);
            arrowPath.lineTo(0.0f, -0.1f);
            arrowPath.lineTo(0.0f, -0.5f);

            // path for rings
            ringsPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
            // A single circle of diameter 1, closed into the path.
            Ellipse2D.Double circle = new Ellipse2D.Double(-0.5, -0.5, 1.0, 1.0);
            ringsPath.append(circle, true);

            // path for bubble
            bubblePath = createBubblePath();
        }

        /**
         * Speech-bubble outline with its tail tip at the origin and its round head above. The arc
         * has centre (0, -1.2), radius 0.5, and runs 270 degrees from -45 (lower right) over the
         * top to 225 (lower left), leaving a gap at the bottom. Two quadratic curves with control
         * point (0, -0.5) join the gap ends to the tip, and append with connect true links the
         * pieces into one outline.
         */
        private static GeneralPath createBubblePath()
        {
            GeneralPath path = new GeneralPath();

            Arc2D.Double arc = new Arc2D.Double(-0.5, -1.7, 1.0, 1.0, -45, 270, Arc2D.OPEN);

            Point2D endPoint = arc.getEndPoint();
            Point2D startPoint = arc.getStartPoint();

            QuadCurve2D.Double q1 = new QuadCurve2D.Double(endPoint.getX(), endPoint.getY(), 0.0, -0.5, 0.0, 0.0);
            QuadCurve2D.Double q2 = new QuadCurve2D.Double(0.0, 0.0, 0.0, -0.5, startPoint.getX(), startPoint.getY());
            path.append(q2, true);
            path.append(arc, true);
            path.append(q1, true);

            return path;
        }

        /**
         * Scales about the origin, so each shape keeps its anchor point there.
         */
        public static Shape scalePath(GeneralPath path, int size)
        {
            AffineTransform affineTransform = new AffineTransform();
            affineTransform.scale(size, size);
            return path.createTransformedShape(affineTransform);
        }

        /**
         * Maps a case-insensitive code to a shape of the given pixel size; unknown codes give a
         * centred square. code must not be null, as equalsIgnoreCase is called on it.
         */
        public static Shape createShape(String code, int size)
        {
            Shape shape;

            if (code.equalsIgnoreCase("cross"))
            {
                shape = scalePath(crossPath, size);
            }
            else
            if (code.equalsIgnoreCase("circle"))
            {
                shape = new Ellipse2D.Double(-0.5 * size, -0.5 * size, 1.0 * size, 1.0 * size);
            }
            else
            if (code.equalsIgnoreCase("triangle"))
            {
                shape = scalePath(trianglePath, size);
            }
            else
            if (code.equalsIgnoreCase("X"))
            {
                // The X is the cross turned 45 degrees; the scale applies before the rotation,
                // both about the origin.
                AffineTransform affineTransform = new AffineTransform();
                affineTransform.rotate(Math.PI / 4);
                affineTransform.scale(size, size);
                shape = crossPath.createTransformedShape(affineTransform);
            }
            else
            if (code.equalsIgnoreCase("star"))
            {
                shape = scalePath(starPath, size);
            }
            else
            if (code.equalsIgnoreCase("arrow"))
            {
                shape = scalePath(arrowPath, size);
            }
            else
            if (code.equalsIgnoreCase("bubble"))
            {
                shape = scalePath(bubblePath, size);
            }
            else
            if (code.equalsIgnoreCase("rings"))
            {
                shape = scalePath(ringsPath, size);
            }
            else
            {
                shape = new Rectangle2D.Double(-0.5 * size, -0.5 * size, 1.0 * size, 1.0 * size);
            }
            return shape;
        }
    }

    /**
     * Builds the icon map on the first call, then looks up the decimal form of reportType; an
     * unmapped type returns null.
     */
    public static Icon getReportTypeIcon(int reportType)
    {
        if (iconMap == null)
            loadIconMap();

        return iconMap.get(String.valueOf(reportType));
    }

    /**
     * Null until the first getReportTypeIcon call; keys are report types as decimal strings.
     */
    private static Map<String, Icon> iconMap = null;

    /**
     * The catalog table holds two rows aligned by column: row 0 has the keys, row 1 the bundle
     * keys of the icon paths. Every icon is loaded at once through loadBundleIcon, so a malformed
     * path is stored as an empty icon rather than skipped.
     */
    private static Map<String, Icon> loadIconMap()
    {
        String[][] iconPairs = OptionCatalog.getTable("REPORT_TYPE_ICON_MAP");

        SMDResourceBundle rb = SMDResourceBundle.getInstance();
        iconMap = new HashMap<String, Icon>();
        for (int i = 0; i < iconPairs[0].length; i++)
        {
            String key = iconPairs[0][i];
            String value = iconPairs[1][i];
            iconMap.put(String.valueOf(key), loadBundleIcon(rb, value));
        }
        return iconMap;
    }

    /**
     * Null entries are skipped.
     */
    public static void setEnabledAll(boolean enabled, JComponent... components)
    {
        for (JComponent c : components)
        {
            if (c != null)
                c.setEnabled(enabled);
        }
    }

    /**
     * Centres on the parent unless the parent's bottom edge reaches the screen bottom, then
     * centres on the screen. A parent at screen y 700 and 400 high on a 1080-pixel screen gives
     * 1100 ≥ 1080, so the screen centre is used. A parent not showing counts as at y 0, and a null
     * parent always centres on the screen.
     */
    public static void centerWindow(Window window, Component parentComponent)
    {
        double screenY = 0;
        if (parentComponent != null)
        {
            if (parentComponent.isShowing())
                screenY = parentComponent.getLocationOnScreen().getY();
            if (parentComponent.getBounds().getHeight() + screenY >= parentComponent.getToolkit().getScreenSize().getHeight())
                window.setLocationRelativeTo(null);
            else
                window.setLocationRelativeTo(parentComponent);
        }
        else
            window.setLocationRelativeTo(null);
    }

    /**
     * Releases the enclosing popup before showing dlg, so the new window does not make the popup
     * hide.
     */
    public static void showDialogVisible(Component parentComponent, JDialog dlg)
    {
        keepPopupVisible(parentComponent);
        dlg.setVisible(true);
    }

    // keeps an enclosing JIDE popup open while another window is shown
    public static void keepPopupVisible(Component parentComponent)
    {
        if (parentComponent == null)
            return;
        // Finds the nearest JidePopup enclosing the component, if any; without one nothing
        // changes.
        Container popup = SwingUtilities.getAncestorOfClass(JidePopup.class, parentComponent);
        if ((Object) popup instanceof JidePopup)
        {
            ((JidePopup) (Object) popup).setTransient(false);
            ((JidePopup) (Object) popup).setTimeout(0);
        }
    }
}
