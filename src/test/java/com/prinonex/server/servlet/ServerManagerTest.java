package com.prinonex.server.servlet;

import static org.junit.Assert.assertEquals;

import com.prinonex.common.ConditionParaValue;
import com.prinonex.common.NumericValue;
import com.prinonex.common.SMDConfiguration;
import com.prinonex.common.SMDDefaults;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.common.SQLValue;
import com.prinonex.common.StringValue;
import com.prinonex.server.config.ConfigXmlHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class ServerManagerTest {

    private final ServerManager manager = ServerManager.getInstance();

    @Before
    public void setUp() {
        SMDDefaults.setInstance(new SMDDefaults());
        SMDResourceBundle.setInstance(new SMDResourceBundle(empty(), empty(), empty(), empty(), "en"));
    }

    @Test
    public void parametersAndFunctionsAreSubstitutedIntoSql() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("P_NAME", new StringValue("O'Brien"));
        params.put("P_ID", new NumericValue("1050"));
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("P_NAME", new StringValue("from extras"));
        EncryptionContext context = new EncryptionContext(params, null);
        context.setExtras(extras);
        String sql = "select * from emp where name = <<P_NAME>> and id = <<P_ID>> and yr = <<SMD_TODAY_YEAR>>";

        Map<String, Object> values = manager.buildParameterMap(sql, context);

        assertEquals("select * from emp where name = 'O''Brien' and id = 1050 and yr = "
                + Calendar.getInstance().get(Calendar.YEAR), manager.replaceParameterTokens(sql, values, true));
    }

    @Test
    public void sqlTokensAreLeftUnlessAskedForOrSqlValues() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("P_CODE", "A'1");
        values.put("P_SUB", new SQLValue("select id from t"));

        assertEquals("code = A''1 or code = <<P_CODE>> or id in (select id from t)", manager.replaceParameterTokens(
                "code = {{P_CODE}} or code = <<P_CODE>> or id in (<<P_SUB>>)", values, false));
    }

    @Test
    public void conditionFallsBackToAllWhenItsParameterIsMissing() {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("P_COND", new ConditionParaValue("dept = <<P_DEPT>>"));
        String sql = "select * from emp where <<P_COND>>";

        assertEquals("select * from emp where 1 = 1", manager.replaceParameterTokens(sql, values, true));
        values.put("P_DEPT", new NumericValue("10"));
        assertEquals("select * from emp where dept = 10", manager.replaceParameterTokens(sql, values, true));
    }

    @Test
    public void everyEnabledEnvironmentOfTheConfigurationIsLoaded() throws Exception {
        SMDConfiguration config = new SMDConfiguration(new HashMap<String, String>(), null);
        String xml = "<Config><environment id=\"sales\"/><environment id=\"stock\"/></Config>";

        new ConfigXmlHandler().loadConfiguration(config, new ByteArrayInputStream(xml.getBytes("UTF-8")));

        assertEquals(2, config.getDatabases().size());
        assertEquals("sales", config.getDatabases().get(0).getId());
        assertEquals("stock", config.getDatabases().get(1).getId());
    }

    private static InputStream[] empty() {
        return new InputStream[] { new ByteArrayInputStream(new byte[0]) };
    }
}
