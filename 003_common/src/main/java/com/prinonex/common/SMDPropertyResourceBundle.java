/*
 * Implements a ResourceBundle whose values come from a map filled from properties streams. Each
 * loadBundle call parses one stream and merges its entries into the map, so a key loaded later
 * replaces the earlier value. handleGetObject reads that map directly, so the map must exist,
 * through loadBundle or setLookup, before any lookup.
 */
package com.prinonex.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class SMDPropertyResourceBundle extends ResourceBundle implements Serializable {
    private static final long serialVersionUID = -2429023536722659316L;

    private Map<Object, Object> lookup;

    public SMDPropertyResourceBundle() {
        // Default Constructor
    }

    public SMDPropertyResourceBundle(InputStream bundle) throws IOException {
        loadBundle(bundle);
    }

    public void loadBundle(InputStream bundle) throws IOException {
        Properties properties = new Properties();

        // A null stream adds no entries, but the map is still created, so later lookups return
        // null instead of failing.
        if (bundle != null) {
            properties.load(bundle);
        }
        if(lookup == null)
            lookup = new HashMap<Object, Object>();
        lookup.putAll(properties);
        
    }

    @Override
    public Object handleGetObject(String key) {
        // If neither loadBundle nor setLookup has run, the map is null and this throws
        // NullPointerException.
        return lookup.get(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return null;
    }

    public Map<Object, Object> getLookup() {
        return lookup;
    }

    public void setLookup(Map<Object, Object> lookup){
	this.lookup = lookup;
    }
}
