package com.prinonex.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ParameterUtilsTest {

    @Before
    public void setUp() {
        SMDDefaults.setInstance(new SMDDefaults());
        InputStream strings = new ByteArrayInputStream("CONDITIONAL_PARA_ALL=ALL\n".getBytes());
        SMDResourceBundle.setInstance(new SMDResourceBundle(new InputStream[0], new InputStream[] { strings },
                new InputStream[0], null, "en"));
    }

    @Test
    public void parameterAndExpressionTokensAreReplaced() throws Exception {
        ListValue regions = new ListValue(Arrays.asList("N", "S"));
        regions.setValueDisplay("North,South");
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("REGION", regions);
        paraMap.put("YEAR", "2024");
        Map<String, Object> expressions = new HashMap<String, Object>();
        // an expression may itself hold parameter tokens: they are replaced after the expression
        expressions.put("EXPR:REGION_FILTER", "region in ({{REGION}})");

        String sql = ParameterUtils.replaceParameterTokens(
                "select * from sales where {{EXPR:REGION_FILTER}} and year = <<year>> -- {{REGION#DISPLAY}}",
                paraMap, null, expressions);

        assertEquals("select * from sales where region in (N,S) and year = 2024 -- North,South", sql);
    }
}
