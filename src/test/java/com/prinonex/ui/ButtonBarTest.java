package com.prinonex.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ButtonBarTest {

    @Test
    public void buttonsFireTheirListenerMethods() {
        final StringBuilder calls = new StringBuilder();
        ButtonBar bar = new ButtonBar(new ButtonBar.ButtonBarListener() {
            public void onOk() {
                calls.append("ok ");
            }

            public void onCancel() {
                calls.append("cancel ");
            }
        }, true, "OK", true, "Close");

        bar.getDefaultButton().doClick();
        bar.getCloseButton().doClick();
        bar.close(null);

        assertEquals("ok cancel cancel ", calls.toString());
    }
}
