package com.prinonex.common;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A saved set of parameter values of a report (parameter name to value), applied when the
 * report is run with the treatment.
 */
@Entity
@DiscriminatorValue("1")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class ParameterTreatment extends ReportTreatment implements Serializable {

    private static final long serialVersionUID = 5516794427357880566L;

    /**
     * Not persisted; it is kept in the data column through encode() and decode().
     */
    @Transient
    private Map<String, Object> valueMap;

    public ParameterTreatment() {
        this.treatmentType = PARAMETER;
    }

    public Map<String, Object> getValueMap() {
        return valueMap;
    }

    @SuppressWarnings("unchecked")
    public void setValueMap(Map<String, ?> valueMap) {
        this.valueMap = (Map<String, Object>) valueMap;
    }

    @Override
    public String encode() {
        return valueMap == null ? null : Utils.encode(valueMap);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void decode(String encodedString) {
        valueMap = Utils.decode(encodedString, Map.class);
    }
}
