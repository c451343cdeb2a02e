// Stand-in for SAP JCo 2 (com.sap.mw.jco, not served by any registry): only the members this project calls.
package com.sap.mw.jco;

/**
 * Function metadata repository of one SAP system, reached through a client pool.
 */
public interface IRepository {

    /** Returns the template of the named RFC function module, or null if the system has none. */
    IFunctionTemplate getFunctionTemplate(String functionName);
}
