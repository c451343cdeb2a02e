package com.prinonex.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * One cell of a GridBagLayout: a component with the constraints it is added with. The static
 * lay-out helpers (several names, one behaviour) give the container a GridBagLayout and add each
 * item at its cell.
 */
public class GridItem {

    public static final Insets NO_INSETS = new Insets(0, 0, 0, 0);
    public static final Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);
    public static final Insets defaultInsets = DEFAULT_INSETS;
    public static final Insets STANDARD_INSETS = DEFAULT_INSETS;
    public static final Insets FIELD_INSETS = new Insets(2, 2, 2, 5);
    public static final Insets fieldInsets = FIELD_INSETS;
    public static final Insets LAST_FIELD_INSETS = new Insets(2, 2, 5, 5);
    public static final Insets LABEL_INSETS = new Insets(2, 5, 2, 2);
    public static final Insets labelInsets = LABEL_INSETS;
    public static final Insets LAST_LABEL_INSETS = new Insets(2, 5, 5, 2);
    public static final Insets FORM_INSETS = new Insets(3, 5, 3, 5);
    public static final Insets ITEM_INSETS = new Insets(2, 2, 2, 2);
    public static final Insets OPTION_INSETS = new Insets(0, 5, 0, 5);
    public static final Insets TIGHT_INSETS = new Insets(1, 1, 1, 1);
    public static final Insets INSETS_NARROW = TIGHT_INSETS;
    public static final Insets INSETS_WIDE = new Insets(5, 10, 5, 10);
    public static final Insets INSETS_LEFT = new Insets(0, 5, 0, 0);
    public static final Insets LEADING_INSETS = INSETS_LEFT;
    public static final Insets TRAILING_INSETS = new Insets(0, 0, 0, 5);
    public static final Insets PANEL_INSETS = new Insets(5, 5, 5, 5);
    public static final Insets PANEL_SPACING = PANEL_INSETS;
    public static final Insets TABLE_INSETS = new Insets(5, 5, 5, 5);
    public static final Insets LIST_SPACING = new Insets(2, 5, 2, 5);
    public static final Insets DATE_INSETS = new Insets(2, 2, 2, 2);
    public static final Insets FILL_INSETS = NO_INSETS;
    public static final Insets FILL_HORIZONTAL = new Insets(2, 2, 2, 2);
    public static final Insets FILL_NONE = new Insets(2, 2, 2, 2);
    public static final Insets FILL_NONE_FLOW = new Insets(0, 0, 0, 0);
    public static final Insets FILL_BOTH = new Insets(2, 2, 2, 2);
    public static final Insets FIRST_ROW_INSETS = new Insets(5, 5, 2, 5);
    public static final Insets LAST_ROW_INSETS = new Insets(2, 5, 5, 5);
    public static final Insets BOTTOM_INSETS = new Insets(0, 0, 5, 0);
    public static final Insets FOOTER_INSETS = new Insets(10, 5, 5, 5);
    public static final Insets BUTTON_INSETS = new Insets(5, 5, 5, 5);
    public static final Insets BUTTON_SPACING = new Insets(0, 5, 0, 0);
    public static final Insets FIRST_BUTTON_INSETS = new Insets(5, 5, 5, 0);
    public static final Insets LEADING_BUTTON_INSETS = FIRST_BUTTON_INSETS;
    public static final Insets LEFT_BUTTON_INSETS = FIRST_BUTTON_INSETS;
    public static final Insets NEXT_BUTTON_INSETS = new Insets(5, 5, 5, 0);
    public static final Insets LAST_BUTTON_SPACING = new Insets(5, 5, 5, 5);
    public static final Insets TOP_BUTTON_INSETS = new Insets(5, 0, 0, 0);
    public static final Insets BOTTOM_BUTTON_INSETS = new Insets(0, 0, 5, 0);

    private final Component component;
    private final GridBagConstraints constraints;

    public GridItem(Component component, int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
        this.component = component;
        this.constraints = new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx,
                weighty, anchor, fill, insets, ipadx, ipady);
    }

    public Component getComponent() {
        return component;
    }

    /** The live constraints; changes show when the item is laid out. */
    public GridBagConstraints getConstraints() {
        return constraints;
    }

    /** Gives the target a GridBagLayout and adds every item with its constraints. */
    public static void layout(Container target, GridItem[] items) {
        target.setLayout(new GridBagLayout());
        for (GridItem item : items) {
            target.add(item.component, item.constraints);
        }
    }

    public static void layoutItems(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void layoutComponents(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void layoutGrid(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void layoutPanel(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void addAll(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void addItems(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void addToPanel(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void addComponents(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void arrange(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void apply(Container target, GridItem[] items) {
        layout(target, items);
    }

    public static void applyLayout(Container target, GridItem[] items) {
        layout(target, items);
    }
}
