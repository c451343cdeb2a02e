/*
 * Serializable holder for a column's display settings: width, name, original and replacement
 * label, order text and a hide flag.
 */
package com.prinonex.common;

import java.io.Serializable;

public class ColumnProperties implements Serializable
{
    private static final long serialVersionUID = 6079355417505869681L;
    private int width;
    private String name;
    private String label;
    private String newLabel;
    /**
     * Order is kept as free text; this class checks none of its values.
     */
    private String order;
    private boolean hide;

    public ColumnProperties()
    {
    }

    /**
     * Arguments run name, label, newLabel, order, width, hide, which differs from the field order;
     * the no-argument constructor leaves the strings null, width zero and hide false.
     */
    public ColumnProperties(String name, String label, String newLabel, String order, int width,
            boolean hide)
    {
        this.name = name;
        this.label = label;
        this.newLabel = newLabel;
        this.order = order;
        this.width = width;
        this.hide = hide;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getNewLabel()
    {
        return newLabel;
    }

    public void setNewLabel(String newLabel)
    {
        this.newLabel = newLabel;
    }

    public String getOrder()
    {
        return order;
    }

    public void setOrder(String order)
    {
        this.order = order;
    }

    public boolean isHide()
    {
        return hide;
    }

    public void setHide(boolean hide)
    {
        this.hide = hide;
    }
}
