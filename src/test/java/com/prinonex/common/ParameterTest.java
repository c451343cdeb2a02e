package com.prinonex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParameterTest {

    private static Parameter parameter(String name, String type, String prompt, String value, String defaultValue,
            boolean mandatory, String datasource) {
        Parameter p = new Parameter();
        p.setName(name);
        p.setType(type);
        p.setPrompt(prompt);
        p.setValue(value);
        p.setDefaultValue(defaultValue);
        p.setMandatory(mandatory);
        p.setDatasource(datasource);
        return p;
    }

    @Test
    public void encodedParametersDecodeToEqualParameters() {
        List<Parameter> params = new ArrayList<Parameter>();
        params.add(parameter("REGION", "m-list", "Region", "N,North;S,South", "N", true, "12"));
        params.add(parameter("FROM", "date", "From date", "yyyy/MM/dd;true", null, false, null));

        String encoded = Parameter.encodeParameters(params);
        List<Parameter> decoded = Parameter.decodeParameters(encoded);

        assertEquals(params, decoded);
        assertNull(decoded.get(1).getDefaultValue());
        assertNull(decoded.get(1).getDatasource());
        assertEquals(Parameter.encodeParameters(params), Parameter.encodeParameters(decoded));
    }

    @Test
    public void shortFormWithoutOptionalFieldsDecodes() {
        // the form written by StaticParameter.getDatabaseString when there is no default value
        List<Parameter> decoded = Parameter.decodeParameters(":~ID>^text>^Enter id>^:~CITY>^list>^City>^A,Aa;B,Bb");

        assertEquals(2, decoded.size());
        assertEquals("ID", decoded.get(0).getName());
        assertEquals("Enter id", decoded.get(0).getPrompt());
        assertFalse(decoded.get(0).isMandatory());
        assertEquals("list", decoded.get(1).getType());
        assertEquals("A,Aa;B,Bb", decoded.get(1).getValue());
        assertTrue(Parameter.decodeParameters(null).isEmpty());
    }

    @Test
    public void dateValueHoldsFormatAndEditableFlag() {
        Parameter editable = parameter("D", "date", "Date", "dd.MM.yyyy;true", null, false, null);
        assertEquals("dd.MM.yyyy", editable.getDateFormat());
        assertTrue(editable.isDateEditable());

        Parameter pickOnly = parameter("D", "date", "Date", "dd.MM.yyyy", null, false, null);
        assertEquals("dd.MM.yyyy", pickOnly.getDateFormat());
        assertFalse(pickOnly.isDateEditable());
    }
}
