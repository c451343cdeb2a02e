// Stand-in for the commercial JIDE grid class of the same name (not served by any registry): only the members this project calls.
package com.jidesoft.grid;

import java.util.List;

/** A row that holds child rows. */
public interface Expandable {

    boolean hasChildren();

    List<?> getChildren();

    void setChildren(List<?> children);
}
