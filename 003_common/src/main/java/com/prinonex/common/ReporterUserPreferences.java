package com.prinonex.common;

import java.io.Serializable;

/**
 * The report client's part of the user preferences (see UserPreferences). It holds no settings
 * yet.
 */
public class ReporterUserPreferences implements Serializable {

    private static final long serialVersionUID = 2235476021806430361L;
}
