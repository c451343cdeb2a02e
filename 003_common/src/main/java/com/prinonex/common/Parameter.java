package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A parameter of a report: the user is prompted for it (or it is hidden/preset) and its value
 * replaces the {{name}} tokens of the report SQL. Its type ("text", "date", "list", "sql",
 * "m-list", "hidden", ...) tells how the value is entered; value holds the type's settings: the
 * choices of a list ("key,display;key,display"), the SQL of an sql type, or for a date the
 * format, optionally followed by ";true" when the date may be typed in.
 * The parameters of a report are kept in rpt_parms, or packed into one string by
 * encodeParameters.
 */
@Entity
@Table(name = "rpt_parms")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class Parameter implements Serializable, Cloneable {

    private static final long serialVersionUID = 1780497911011367522L;

    /** Starts every parameter in the encoded string */
    private static final String PARAMETER_SEPARATOR = ":~";

    /** Separates the fields of one parameter in the encoded string */
    private static final String FIELD_SEPARATOR = ">^";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "parm_id")
    private String id;

    @Column(name = "parm_name")
    private String name;

    @Column(name = "parm_type")
    private String type;

    private String prompt;

    @Column(name = "parm_value")
    private String value;

    private String defaultValue;

    private boolean mandatory;

    @Column(name = "data_source_id")
    private String datasource;

    public Parameter() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * Id of the data source the SQL of the parameter runs against; null for the report's own.
     */
    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    /**
     * The date format of a date parameter: the value up to the first ';' ("yyyy/MM/dd;true" gives
     * "yyyy/MM/dd"). Null when the value is empty.
     */
    public String getDateFormat() {
        if (Utils.checkNullEmpty(value)) {
            return null;
        }
        int index = value.indexOf(";");
        return index == -1 ? value : value.substring(0, index);
    }

    /**
     * True when the value of a date parameter ends with ";true", that is the user may type the
     * date rather than only pick it.
     */
    public boolean isDateEditable() {
        if (Utils.checkNullEmpty(value)) {
            return false;
        }
        int index = value.indexOf(";");
        return index != -1 && Utils.getBoolean(value.substring(index + 1));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: the class is Cloneable
            throw new InternalError(e.toString());
        }
    }

    /**
     * Packs the parameters into one string: each parameter is ":~" followed by its name, type,
     * prompt, value, default value, mandatory flag and data source id joined by ">^", for example
     * ":~ID>^text>^Enter id>^>^1>^true>^". Null fields are written empty. An empty or null list
     * gives "".
     */
    public static String encodeParameters(List<Parameter> parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters == null) {
            return sb.toString();
        }
        for (Parameter p : parameters) {
            sb.append(PARAMETER_SEPARATOR);
            sb.append(Utils.getString(p.getName())).append(FIELD_SEPARATOR);
            sb.append(Utils.getString(p.getType())).append(FIELD_SEPARATOR);
            sb.append(Utils.getString(p.getPrompt())).append(FIELD_SEPARATOR);
            sb.append(Utils.getString(p.getValue())).append(FIELD_SEPARATOR);
            sb.append(Utils.getString(p.getDefaultValue())).append(FIELD_SEPARATOR);
            sb.append(p.isMandatory()).append(FIELD_SEPARATOR);
            sb.append(Utils.getString(p.getDatasource()));
        }
        return sb.toString();
    }

    /**
     * Reads the string written by encodeParameters. Name, type, prompt and value are required;
     * default value, mandatory flag and data source may be missing, as in strings written before
     * they existed (":~name>^type>^prompt>^value"). Empty default values and data sources are
     * read as null. Null or empty input gives an empty list.
     */
    public static List<Parameter> decodeParameters(String encoded) {
        List<Parameter> parameters = new ArrayList<Parameter>();
        if (Utils.checkNullEmpty(encoded)) {
            return parameters;
        }
        List<String> tokens = Utils.getValueAsList(encoded, PARAMETER_SEPARATOR, true);
        for (String token : tokens) {
            List<String> fields = Utils.getValueAsList(token, FIELD_SEPARATOR, false);
            Parameter p = new Parameter();
            p.setName(fields.get(0));
            p.setType(fields.get(1));
            p.setPrompt(fields.get(2));
            p.setValue(fields.get(3));
            if (fields.size() > 4 && !Utils.checkNullEmpty(fields.get(4))) {
                p.setDefaultValue(fields.get(4));
            }
            if (fields.size() > 5) {
                p.setMandatory(Utils.getBoolean(fields.get(5)));
            }
            if (fields.size() > 6 && !Utils.checkNullEmpty(fields.get(6))) {
                p.setDatasource(fields.get(6));
            }
            parameters.add(p);
        }
        return parameters;
    }

    /**
     * The id takes no part: two parameters are equal when they are defined the same.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((datasource == null) ? 0 : datasource.hashCode());
        result = prime * result + ((defaultValue == null) ? 0 : defaultValue.hashCode());
        result = prime * result + (mandatory ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((prompt == null) ? 0 : prompt.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Parameter other = (Parameter) obj;
        return Utils.checkEquals(datasource, other.datasource)
                && Utils.checkEquals(defaultValue, other.defaultValue)
                && mandatory == other.mandatory
                && Utils.checkEquals(name, other.name)
                && Utils.checkEquals(prompt, other.prompt)
                && Utils.checkEquals(type, other.type)
                && Utils.checkEquals(value, other.value);
    }
}
