/*
 * Holds a page number together with an offset and size as plain mutable values.
 */
package com.prinonex.server.servlet;

public class PagingState {

    private int offset;
    private int size;
    private int page = -1;

    public PagingState(int p) {
        // Offset and size start at zero when only a page is given.
        this(p, 0, 0);
    }

    public PagingState(int p, int o, int s) {
        // Both constructors overwrite the -1 default on the page field.
        this.page = p;
        this.offset = o;
        this.size = s;
    }
    
    public int getPage() {
        return page;
    }
    
    public void setPage(int pg) {
        this.page = pg;
    }
    
    public int getSize() {
        return size;
    }
    
    public void setSize(int pg) {
        this.size = pg;
    }
    
    public int getOffset() {
        return offset;
    }
    
    public void setOffset(int value) {
        this.offset = value;
    }
}
