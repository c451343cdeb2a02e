/*
 * Builds text views like StyledEditorKit's default factory, except that content runs carrying a
 * WRAP_TYPE attribute get a view that can refuse to break. The value "WRAP" breaks normally; any
 * other non-null value keeps the run on one line, however wide.
 */
package com.prinonex.ui;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Styled editor kit whose content elements can be kept from word wrapping
 * through the WRAP_TYPE attribute; only the value "WRAP" lets them wrap.
 * 
 *
 */
public class WrapEditorKit extends StyledEditorKit {

	/**
	 * A new factory on every call; it holds no state, so this costs only an allocation.
	 */
	public ViewFactory getViewFactory() {
        return new ElementViewFactory();
    }

	private static class ElementViewFactory implements ViewFactory {

        public View create(Element elem) {

            String kind = elem.getName();
            if (kind == null) {

                return new LabelView(elem);

            } else if (kind.equals(AbstractDocument.SectionElementName)) {

                return new BoxView(elem, View.Y_AXIS);

            } else if (kind.equals(AbstractDocument.ParagraphElementName)) {

                return new ParagraphView(elem);

            } else if (kind.equals(AbstractDocument.ContentElementName)) {

            	// Without the attribute a plain LabelView is used, which wraps as usual.
            	if (elem.getAttributes().getAttribute("WRAP_TYPE")==null) {
                    return new LabelView(elem);
            		
            	} else {
            		
                	// The comparison is exact and case-sensitive, so "wrap" or any non-String
                	// value yields a non-wrapping view.
                	return (elem.getAttributes().getAttribute("WRAP_TYPE").equals("WRAP")) ? new WrappingLabelView(elem, true) : new WrappingLabelView(elem, false);
                	
            	}

            } else if (kind.equals(StyleConstants.ComponentElementName)) {

                return new ComponentView(elem);

            } else if (kind.equals(StyleConstants.IconElementName)) {

                return new IconView(elem);

            }

            // Element names not handled above fall back to a label view.
            return new LabelView(elem);

        }

    }
	
	private static class WrappingLabelView extends LabelView {
		
		private boolean wrap;

	    public WrappingLabelView(Element elem, boolean wrap) {
	        super(elem);
	        this.wrap = wrap;
	    }

	    /**
	     * Returning this tells the paragraph that the fragment cannot be split, so the row is laid
	     * out over-long instead of wrapping inside the run.
	     */
	    public View breakView(int axis, int direction, float x, float y) {
	    	if (this.wrap) {
	    		return super.breakView(axis, direction, x, y);
	    	} else {
	    		return this;
	    	}
	    }

	}

}
