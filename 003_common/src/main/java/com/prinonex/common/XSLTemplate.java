package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * An XSL style sheet applied to the XML output of a report. It is applied to the whole report
 * document, so it has no fields to map.
 */
@Entity
@DiscriminatorValue(ReportTemplateFactory.XSL)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class XSLTemplate extends ReportTemplate implements Serializable {

    private static final long serialVersionUID = 3305917604410871268L;

    @Override
    public List<String> getFields() {
        return new ArrayList<String>();
    }

    @Override
    public List<String> getFields(String text) {
        return new ArrayList<String>();
    }
}
