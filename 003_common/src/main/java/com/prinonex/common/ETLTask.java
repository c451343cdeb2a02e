package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * An ETL target: copies the result of a source report into a table of a target data source,
 * using create/insert/truncate SQL templates and optional statements run before and after the
 * load. One row of rpt_etl_targets; the statement lists and the column type map are stored
 * encoded, as the Oracle repository does (statements joined by ":~", the map by "^~" and "^:").
 */
@Entity
@Table(name = "rpt_etl_targets")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class ETLTask extends TableRowRecord implements Serializable, Cloneable, ExportableRecord, HibernatePersistable {

    private static final long serialVersionUID = -1588427545294339815L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "target_id")
    private String id;

    private String name;

    @Column(name = "descr")
    private String desc;

    /** Id of the target data source */
    @Column(name = "datasource")
    private String targetDatasource;

    private String tableName;

    private int insertMode;

    private int batchSize;

    @Column(name = "inmemory_batches")
    private int inMemoryBatches;

    private String createTemplate;

    private String insertTemplate;

    private String truncateTemplate;

    /** Id of the report whose data is loaded */
    private String sourceReport;

    @Column(name = "attrib2")
    private int commitMode = 1;

    @Column(name = "attrib1")
    private String preETLTemplates;

    @Column(name = "post_etl_template")
    private String postETLTemplates;

    @Column(name = "column_types")
    private String columnTypes;

    @Transient
    private DataSource targetDatasourceObj;

    @Transient
    private List<ETLStatement> preETLTemplateList = new ArrayList<ETLStatement>();

    @Transient
    private List<ETLStatement> postETLTemplateList = new ArrayList<ETLStatement>();

    @Transient
    private List<List<String>> columnTypeMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getRowid() {
        return id;
    }

    @Override
    public void setRowid(String rowid) {
        this.id = rowid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTargetDatasource() {
        return targetDatasource;
    }

    public void setTargetDatasource(String targetDatasource) {
        this.targetDatasource = targetDatasource;
    }

    public DataSource getTargetDatasourceObj() {
        return targetDatasourceObj;
    }

    public void setTargetDatasourceObj(DataSource targetDatasourceObj) {
        this.targetDatasourceObj = targetDatasourceObj;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getInsertMode() {
        return insertMode;
    }

    public void setInsertMode(int insertMode) {
        this.insertMode = insertMode;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getInMemoryBatches() {
        return inMemoryBatches;
    }

    public void setInMemoryBatches(int inMemoryBatches) {
        this.inMemoryBatches = inMemoryBatches;
    }

    public int getCommitMode() {
        return commitMode;
    }

    public void setCommitMode(int commitMode) {
        this.commitMode = commitMode;
    }

    public String getCreateTemplate() {
        return createTemplate;
    }

    public void setCreateTemplate(String createTemplate) {
        this.createTemplate = createTemplate;
    }

    public String getInsertTemplate() {
        return insertTemplate;
    }

    public void setInsertTemplate(String insertTemplate) {
        this.insertTemplate = insertTemplate;
    }

    public String getTruncateTemplate() {
        return truncateTemplate;
    }

    public void setTruncateTemplate(String truncateTemplate) {
        this.truncateTemplate = truncateTemplate;
    }

    public String getSourceReport() {
        return sourceReport;
    }

    public void setSourceReport(String sourceReport) {
        this.sourceReport = sourceReport;
    }

    /** Statements run on the target before the load */
    public List<ETLStatement> getPreETLTemplateList() {
        return preETLTemplateList;
    }

    public void setPreETLTemplateList(List<ETLStatement> preETLTemplateList) {
        this.preETLTemplateList = preETLTemplateList;
    }

    /** Statements run on the target after the load */
    public List<ETLStatement> getPostETLTemplateList() {
        return postETLTemplateList;
    }

    public void setPostETLTemplateList(List<ETLStatement> postETLTemplateList) {
        this.postETLTemplateList = postETLTemplateList;
    }

    /** [column name, column type] pairs of the target table */
    public List<List<String>> getColumnTypeMap() {
        return columnTypeMap;
    }

    public void setColumnTypeMap(List<List<String>> columnTypeMap) {
        this.columnTypeMap = columnTypeMap;
    }

    /**
     * Makes this task a copy of the given one (sharing its lists).
     */
    public void copyFrom(ETLTask task) {
        setId(task.getId());
        setName(task.getName());
        setDesc(task.getDesc());
        setTargetDatasource(task.getTargetDatasource());
        setTargetDatasourceObj(task.getTargetDatasourceObj());
        setTableName(task.getTableName());
        setInsertMode(task.getInsertMode());
        setBatchSize(task.getBatchSize());
        setInMemoryBatches(task.getInMemoryBatches());
        setCommitMode(task.getCommitMode());
        setCreateTemplate(task.getCreateTemplate());
        setInsertTemplate(task.getInsertTemplate());
        setTruncateTemplate(task.getTruncateTemplate());
        setSourceReport(task.getSourceReport());
        setPreETLTemplateList(task.getPreETLTemplateList());
        setPostETLTemplateList(task.getPostETLTemplateList());
        setColumnTypeMap(task.getColumnTypeMap());
    }

    @Override
    public ETLTask clone() {
        try {
            return (ETLTask) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: the class is Cloneable
            throw new InternalError(e.toString());
        }
    }

    public void preSaveEntity() {
        preETLTemplates = Utils.getTokenSeparatedString(preETLTemplateList, ":~");
        postETLTemplates = Utils.getTokenSeparatedString(postETLTemplateList, ":~");
        columnTypes = Utils.encodeList(columnTypeMap, "^~", "^:");
    }

    @PostLoad
    public void entityLoaded() {
        preETLTemplateList = toStatements(preETLTemplates);
        postETLTemplateList = toStatements(postETLTemplates);
        columnTypeMap = Utils.decodeList(columnTypes, "^~", "^:");
    }

    private static List<ETLStatement> toStatements(String encoded) {
        List<ETLStatement> statements = new ArrayList<ETLStatement>();
        for (String sql : Utils.getValueAsList(encoded, ":~")) {
            statements.add(new ETLStatement(sql));
        }
        return statements;
    }

    /**
     * Tasks are the same when their names match, ignoring case.
     */
    public boolean isDuplicate(ExportableRecord record) {
        if (record == null) {
            return false;
        }
        return Utils.checkEqualsIgnoreNullAndCase(getName(), ((ETLTask) record).getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
