package com.prinonex.server.servlet;

import com.prinonex.common.ReportData;

/**
 * Mutable holder for one report's options, with no validation. Unset fields stay null, false or 0,
 * and setData keeps the given ReportData reference.
 */
public class ReportSettings
{

    private String name;
    private String title;
    private String format;
    private boolean printable;
    private boolean landscape;
    private ReportData data;
    /**
     * Stays 0 until setPages is called. The setter accepts any int, including negative values.
     */
    private int pages;

    /**
     * @return the format
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @param aFormat
     *            the format to set
     */
    public void setFormat(String aFormat)
    {
        format = aFormat;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * @param aTitle
     *            the title to set
     */
    public void setTitle(String aTitle)
    {
        title = aTitle;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param aName
     *            the name to set
     */
    public void setName(String aName)
    {
        name = aName;
    }

    /**
     * @return the printable
     */
    public boolean isPrintable()
    {
        return printable;
    }

    /**
     * @param aPrintable
     *            the printable to set
     */
    public void setPrintable(boolean aPrintable)
    {
        printable = aPrintable;
    }

    /**
     * @return the data
     */
    public ReportData getData()
    {
        return data;
    }

    /**
     * @param aData
     *            the data to set
     */
    public void setData(ReportData aData)
    {
        data = aData;
    }

    /**
     * @return the pages
     */
    public int getPages()
    {
        return pages;
    }

    /**
     * @param aPages
     *            the pages to set
     */
    public void setPages(int aPages)
    {
        pages = aPages;
    }

    /**
     * @return the landscape
     */
    public boolean isLandscape()
    {
        return landscape;
    }

    /**
     * @param aLandscape
     *            the landscape to set
     */
    public void setLandscape(boolean aLandscape)
    {
        landscape = aLandscape;
    }

}
