package com.prinonex.server.servlet;

import java.util.Map;

/**
 * Simple class for holding request parameters.
 */
public final class RequestParams {

    /** To hold request parameter name */
    private String name;

    /** To hold request parameter title */
    private String title;

    /** To hold request parameter path */
    private String path;

    /** To hold alias */
    private String alias;

    /** To hold request value */
    private String value;

    /** Holds additional attributes of the parameter */
    private Map<String, Object> attributes;

    /**
     * The alias defaults to the title and the value to null.
     */
    public RequestParams(String crPr, String title, String path) {
        this(crPr, title, path, title, null);
    }

    /**
     * Every field is stored as given; nothing is copied or checked for null.
     */
    public RequestParams(String name, String title, String path, String alias, String val) {
        this.name = name;
        this.title = title;
        this.path = path;
        this.alias = alias;
        this.value = val;
    }


    /**
     * Gets the value
     *
     * @return returns the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value
     *
     * @param value sets the value to string
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the aliasName
     *
     * @return returns the alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias
     *
     * @param alias sets the alias to string
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Gets the path
     *
     * @return returns the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path
     *
     * @param path sets the path to string
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the title
     *
     * @return returns the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title
     *
     * @param title sets the title to string
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Gets the name
     *
     * @return returns the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name
     *
     * @param name sets the name to a string
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the attributes for the parmeters request.
     *
     * @return the attributes
     */
    public Map<String, Object> getAttributes() {
        // Stays null until setAttributes is called, because no constructor sets it.
        return attributes;
    }

    /**
     * Sets the attributes for the parameter
     *
     * @param attributes the attributes to set
     */
    public void setAttributes(Map<String, Object> attributes) {
        // The map is stored by reference, so later changes made by the caller show through
        // getAttributes.
        this.attributes = attributes;
    }
}
