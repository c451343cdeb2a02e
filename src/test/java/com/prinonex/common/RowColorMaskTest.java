package com.prinonex.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RowColorMaskTest {

    @Test
    public void ruleWithCommasInItsValueAndExpressionIsDecodedAsEncoded() {
        RowColorMask mask = RowColorMask.decode(RowColorMask.encode("=", "Smith, John", 2, "NAME", "IF(A > 1, 1, 0)"));

        assertEquals("Smith, John", mask.getValue());
        assertEquals("NAME", mask.getApplyToColumnStr());
        assertEquals("IF(A > 1, 1, 0)", mask.getExpression());
        assertEquals("0,=,1000,SALES,", RowColorMask.encode("=", "1000", 0, "SALES", ""));
    }
}
