package com.prinonex.ui;

import com.prinonex.common.SMDResourceBundle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * Static dialog, validation and table helpers of the admin client. They are the same helpers as
 * IconLoader's, under the names the admin code calls; each delegates to the IconLoader one.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    // ---- messages ----

    public static void showMessage(Component parent, String msg) {
        IconLoader.showMessage(parent, text(msg));
    }

    public static void showMessageByKey(Component parent, String msgKey) {
        IconLoader.showLocalizedMessage(parent, msgKey);
    }

    public static void showError(Component parent, String msg) {
        IconLoader.showError(parent, msg);
    }

    public static void showErrorMessage(Component parent, String msg) {
        showError(parent, text(msg));
    }

    public static void showLocalizedError(Component parent, String msgKey) {
        showError(parent, SMDResourceBundle.getInstance().getMessage(msgKey));
    }

    public static void showInfo(Component parent, String msg) {
        show(parent, msg, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarning(Component parent, String msg) {
        show(parent, msg, JOptionPane.WARNING_MESSAGE);
    }

    /** Callers pass either a text or a resource key (a key without ".msg"): a key gives its text. */
    private static String text(String msg) {
        return msg == null ? null : SMDResourceBundle.getInstance().getString(msg);
    }

    private static void show(Component parent, String msg, int messageType) {
        IconLoader.showOptionPane(parent, text(msg),
                SMDResourceBundle.getInstance().getCommonString("message.title"),
                JOptionPane.DEFAULT_OPTION, messageType, null, null, null);
    }

    // ---- questions: the JOptionPane code of the answer (YES/OK = 0, NO = 1, CANCEL = 2, -1 closed) ----

    public static int showConfirm(Component parent, String msg) {
        return IconLoader.askYesNoTitled(parent, msg, confirmTitle());
    }

    public static int showConfirm(Component parent, String msg, String title) {
        return IconLoader.askYesNoTitled(parent, msg, title);
    }

    public static int showConfirm(Component parent, String msg, String title, int optionType) {
        return IconLoader.askChoice(parent, msg, title, optionType);
    }

    public static int showConfirm(Component parent, String msg, String title, int optionType,
            int messageType) {
        return IconLoader.showOptionPane(parent, msg, title, optionType, messageType, null, null, null);
    }

    public static int confirm(Component parent, String msg) {
        return showConfirm(parent, msg);
    }

    public static int confirm(Component parent, String msg, String title, int optionType) {
        return showConfirm(parent, msg, title, optionType);
    }

    public static int confirmAction(Component parent, String msg, String title, int optionType) {
        return showConfirm(parent, msg, title, optionType);
    }

    public static int confirmOptionWithTitle(Component parent, String msg, String title, int optionType) {
        return showConfirm(parent, msg, title, optionType);
    }

    public static int confirmWithTitle(Component parent, String msg, String title) {
        return IconLoader.askYesNoTitled(parent, msg, title);
    }

    public static int confirmChange(Component parent, String msg) {
        return showConfirm(parent, msg);
    }

    public static int showConfirmation(Component parent, String msg) {
        return showConfirm(parent, msg);
    }

    public static int showConfirmDialog(Component parent, String msg) {
        return showConfirm(parent, msg);
    }

    public static int showQuestion(Component parent, String msg) {
        return IconLoader.askYesNo(parent, msg);
    }

    public static int showQuestion(Component parent, String msg, String title) {
        return IconLoader.askYesNoTitled(parent, msg, title);
    }

    public static int showOptionDialog(Component parent, String msg, String title, int optionType,
            int messageType, Icon icon, String[] options, Integer initialValue) {
        return IconLoader.showOptionPane(parent, msg, title, optionType, messageType, icon, options,
                initialValue);
    }

    private static String confirmTitle() {
        return SMDResourceBundle.getInstance().getCommonString("confirm.title");
    }

    // ---- validation: false (after a message) when a field is empty ----

    public static boolean checkNotEmpty(Component parent, JComponent field, String msg) {
        return IconLoader.validateField(parent, field, msg);
    }

    public static boolean checkRequired(Component parent, JComponent field, String msg) {
        return IconLoader.validateField(parent, field, msg);
    }

    public static boolean validateRequired(Component parent, JComponent field, String msg) {
        return IconLoader.validateField(parent, field, msg);
    }

    public static boolean validateField(Component parent, JComponent field, String msg) {
        return IconLoader.validateField(parent, field, msg);
    }

    public static boolean isEmpty(JComponent field) {
        return IconLoader.isEmptyInput(field);
    }

    public static boolean areFilled(JComponent... fields) {
        return IconLoader.validateRequired(fields);
    }

    public static boolean areFieldsValid(JComponent... fields) {
        return IconLoader.validateRequired(fields);
    }

    public static boolean checkMandatoryFields(JComponent... fields) {
        return IconLoader.validateRequired(fields);
    }

    public static boolean validateFields(JComponent... fields) {
        return IconLoader.validateRequired(fields);
    }

    // ---- tables: each commits an open cell edit first ----

    public static void stopEditing(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void stopCellEditing(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void stopCellEdit(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void cancelEditing(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void commit(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void prepareTable(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void requireSelection(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void deselectHiddenItems(JTable table) {
        IconLoader.stopTableEditing(table);
    }

    public static void setColumnWidths(JTable table, int... widths) {
        IconLoader.setColumnWidths(table, widths);
    }

    public static void setRowHeight(JTable table, int height) {
        IconLoader.setTableRowHeight(table, height);
    }

    // ---- windows ----

    public static Frame getParentFrame(Component c) {
        return IconLoader.getParentFrame(c);
    }

    public static Frame getOwnerFrame(Component c) {
        return IconLoader.getParentFrame(c);
    }

    public static Frame getOwnerWindow(Component c) {
        return IconLoader.getParentFrame(c);
    }

    public static Frame getParentWindow(Component c) {
        return IconLoader.getParentFrame(c);
    }

    public static Frame getWindowForComponent(Component c) {
        return IconLoader.getParentFrame(c);
    }

    public static Frame getFrame(Component c) {
        return IconLoader.getParentFrame(c);
    }

    // ---- files: the chosen absolute path, or null on cancel ----

    public static String chooseFile(Component parent, String fileDesc, String fileExtension, File defaultDir) {
        return IconLoader.chooseFile(parent, fileDesc, fileExtension, defaultDir);
    }

    public static String chooseOpenFile(Component parent, String fileDesc, String fileExtension, File defaultDir) {
        return IconLoader.chooseFile(parent, fileDesc, fileExtension, defaultDir);
    }

    public static String chooseSaveFile(Component parent, String fileDesc, String fileExtension, File defaultDir,
            String defaultFileName, boolean confirmOverride) {
        return IconLoader.chooseFile(parent, fileDesc, fileExtension, defaultDir, defaultFileName,
                confirmOverride);
    }

    // ---- components ----

    public static void setEnabled(boolean enabled, JComponent... components) {
        IconLoader.setEnabledAll(enabled, components);
    }

    public static void setComponentsEnabled(boolean enabled, JComponent... components) {
        IconLoader.setEnabledAll(enabled, components);
    }

    public static JSeparator createSeparator() {
        return IconLoader.createSeparator();
    }

    public static void addTitledBorder(JComponent comp, String title) {
        IconLoader.setTitledBorder(comp, title);
    }

    public static void setTitledBorder(JComponent comp, String title) {
        IconLoader.setTitledBorder(comp, title);
    }

    public static boolean selectTreeNode(JTree tree, Object value) {
        return IconLoader.selectNode(tree, value);
    }

    // ---- icons and painting ----

    /** The icon whose path the bundle holds under key. */
    public static ImageIcon getIcon(SMDResourceBundle bundle, String key) {
        return IconLoader.loadBundleIcon(bundle, key);
    }

    /** The icon whose path the bundle's common strings hold under key. */
    public static ImageIcon loadIcon(SMDResourceBundle bundle, String key) {
        return IconLoader.loadCommonIcon(bundle, key);
    }

    public static ImageIcon getIcon(String path) {
        return IconLoader.loadIconFromUrl(path);
    }

    public static Icon getIcon(int reportType) {
        return IconLoader.getReportTypeIcon(reportType);
    }

    public static Icon getReportIcon(int reportType) {
        return IconLoader.getReportTypeIcon(reportType);
    }

    /** Draws a line with an arrow head at end and returns the line. */
    public static Line2D drawArrow(Graphics g, Color color, int strokeWidth, int headSize, Point start, Point end) {
        return IconLoader.drawLine(g, color, strokeWidth, headSize, start, end);
    }

    /** Draws only the arrow head at end. */
    public static void paintArrow(Graphics g, Color color, int strokeWidth, int headSize, Point start, Point end) {
        IconLoader.drawArrow(g, color, strokeWidth, headSize, start, end);
    }

    /** A filled dot of the given colour and size. */
    public static class ColorIcon extends IconLoader.DotIcon {
        public ColorIcon(Color color, int size, boolean grey) {
            super(color, size, grey);
        }
    }
}
