/*
 * Holds one alias together with an owner and a method name; HsqldbManager reads each entry from
 * the report function map and registers it as CREATE ALIAS <ALIAS> FOR "owner.methodName".
 */
package com.prinonex.server.servlet;

import java.io.Serializable;

public class DatabaseFunction implements Serializable {
    private static final long serialVersionUID = -1526151693421657749L;

    private String owner;
    private String methodName;
    private String alias;

    /**
     * The argument order is alias, owner, method name, which differs from the order the fields are
     * declared in.
     */
    public DatabaseFunction(String alias, String owner, String methodName) {
        this.alias = alias;
        this.owner = owner;
        this.methodName = methodName;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
