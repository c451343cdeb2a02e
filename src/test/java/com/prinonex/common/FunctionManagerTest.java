package com.prinonex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class FunctionManagerTest {

    @Before
    public void setUp() {
        SMDDefaults defaults = new SMDDefaults();
        defaults.setBusinessWeekStart(Calendar.MONDAY);
        defaults.setSMDFunctionDateFormat("yyyy/MM/dd");
        SMDDefaults.setInstance(defaults);
    }

    @Test
    public void dateTokensInTextAreEvaluated() throws Exception {
        String sql = "select * from t where d >= <<SMD_THIS_MONTH_START>> and d < {{SMD_GET_DATE_END(-1)('yyyy-MM-dd')}}";
        Map<String, Object> values = FunctionManager.getFunctionNameValueMap(sql, new HashMap<String, Object>(), false);

        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, 0);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), values.get("SMD_THIS_MONTH_START"));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()),
                values.get("SMD_GET_DATE_END(-1)('yyyy-MM-dd')"));
    }

    @Test
    public void weekStartsOnBusinessWeekStart() throws Exception {
        Date start = (Date) FunctionManager.getFunctionValue("SMD_THIS_WEEK_START", null);
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        assertEquals(Calendar.MONDAY, cal.get(Calendar.DAY_OF_WEEK));
        long daysBack = (System.currentTimeMillis() - start.getTime()) / (24L * 60 * 60 * 1000);
        assertTrue(daysBack >= 0 && daysBack < 7);
    }

    @Test
    public void functionTakesAParameterTokenAsItsArgument() throws Exception {
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("OFFSET", "-1");
        Map<String, Object> values = FunctionManager.getFunctionNameValueMap("{{SMD_GET_MONTH_START({{OFFSET}})}}", paraMap, false);

        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.DAY_OF_MONTH, 1);
        expected.add(Calendar.MONTH, -1);
        expected.set(Calendar.HOUR_OF_DAY, 0);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), values.get("SMD_GET_MONTH_START({{OFFSET}})"));
    }

    @Test(expected = ServerException.class)
    public void nonNumericOffsetIsRejected() throws Exception {
        FunctionManager.getFunctionNameValueMap("<<SMD_GET_MONTH_START(abc)>>", null, false);
    }
}
