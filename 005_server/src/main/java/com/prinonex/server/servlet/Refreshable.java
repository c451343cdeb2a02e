package com.prinonex.server.servlet;

/**
 * Implemented by classes that can be refreshed.
 */

public interface Refreshable
{

    /**
     * Refreshes the implementing object; takes no arguments and returns nothing.
     */
    void refresh();
}
