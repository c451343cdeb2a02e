package com.prinonex.admin;

import java.awt.Color;

/**
 * Colors used by the application's user interface components.
 */
public interface ColorScheme extends com.prinonex.ui.UIConstants {

    /** Background color. */
    public Color BACKGROUND_COLOR = Color.white;

    /** Header color. */
    public Color HEADER_COLOR = new Color(204, 204, 255);

    /** General text color. */
    public Color TEXT_COLOR = Color.black;

    /** Border width. */
    public int BORDER_WIDTH = 1;

    /**
     * The selection, highlight and panel colors use the same light blue.
     */
    public Color SELECTION_COLOR = new Color(230, 237, 250);

    public Color BORDER_COLOR = new Color(175, 175, 175);

    public Color LIGHT_HIGHLIGHT_COLOR = new Color(230, 237, 250);

    public Color GRID_COLOR = new Color(224, 224, 224);

    public Color PANEL_COLOR = new Color(230, 237, 250);

    public Color FOCUS_BACKGROUND_COLOR = Color.white;
}
