// Stand-in for SAP JCo 2 (com.sap.mw.jco, not served by any registry): only the members this project calls.
package com.sap.mw.jco;

/**
 * Metadata of one RFC function module; each call gives a fresh function with empty parameters.
 */
public interface IFunctionTemplate {

    JCO.Function getFunction();
}
