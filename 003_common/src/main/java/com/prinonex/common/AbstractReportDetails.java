/*
 * Holds one persisted report record: plain columns, a sorted set of group names in a join table,
 * four ordered child lists saved with cascade and orphan removal, and three configuration objects
 * stored through custom Hibernate user types. The per-type definitions are not columns; they are
 * created lazily in memory and reach the database only through the single specificProperties
 * string. preSaveEntity encodes the definition chosen by type into that string, and the @PostLoad
 * hook entityLoaded decodes it back once the row, and so type, has been loaded. The type code must
 * therefore be set before preSaveEntity runs, and preSaveEntity has no lifecycle annotation, so
 * saving code has to call it itself.
 */
package com.prinonex.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.PostLoad;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.annotations.Type;

/**
 * Mapped superclass: its fields become columns of each concrete subclass's table, and it has no
 * table of its own.
 */
@MappedSuperclass
public abstract class AbstractReportDetails implements Serializable, HibernatePersistable {

	private static final long serialVersionUID = 931777978179070297L;
	/**
	 * Primary key rpt_id uses the IDENTITY strategy, so the database assigns it on insert and it
	 * stays null on a new, unsaved object.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "rpt_id")
	private String id;
	@Column(name = "unique_id")
	private String uniqueIdentifier;
	/**
	 * No column annotation, so it maps under its field name; the constructor fills it, and on load
	 * Hibernate overwrites it with the stored value.
	 */
	private String internalId;
	/**
	 * Report type code that picks which definition encodeSpecificReportProperties and
	 * decodeSpecificReportProperties work on; it defaults to 0.
	 */
	private int type = 0;
	@Column(name = "rpt_name")
	private String name;
	@Column(name = "parent_rpt_id")
	private String parentRptId;
	private String childType;
	private String sqlText;
	private String aliasReportId;
	private String owner;
	private int accessType = 0;
	/**
	 * Kept as text; getRetainDays turns it into a number, while getRetainDaysString returns the
	 * raw value.
	 */
	private String retainDays;
	@Column(name = "caching_type")
	private boolean userCaching;
	private String expireFrequency;
	private boolean hidden;
	private int sequence;
	@Column(name = "data_source_id")
	private String datasourceId;
	private String themeId;
	private String reportInfo;
	private String helpText;
	private String title;
	/**
	 * A TreeSet keeps group names sorted and drops duplicates; getGroups hands out copies, so
	 * changes go through setGroups.
	 */
	@CollectionOfElements(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@JoinTable(name = "rpt_report_group", joinColumns = @JoinColumn(name = "rpt_id"))
	@Column(name = "group_name")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
	private Set<String> groups = new TreeSet<String>();
	/**
	 * List order is stored in the position column, and DELETE_ORPHAN deletes the row of any
	 * element removed from the list; totals, formatMasks and masterKeys follow the same rules.
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@Cascade(value = { CascadeType.ALL, CascadeType.DELETE_ORPHAN })
	@JoinColumn(name = "rpt_id")
	@IndexColumn(name = "position")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
	private List<Parameter> parameters = new ArrayList<Parameter>();
	@OneToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@Cascade(value = { CascadeType.ALL, CascadeType.DELETE_ORPHAN })
	@JoinColumn(name = "rpt_id")
	@IndexColumn(name = "position")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
	private List<BreakTotal> totals = new ArrayList<BreakTotal>();
	@OneToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@Cascade(value = { CascadeType.ALL, CascadeType.DELETE_ORPHAN })
	@JoinColumn(name = "rpt_id")
	@IndexColumn(name = "position")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
	private List<FormatMask> formatMasks = new ArrayList<FormatMask>();
	@OneToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@Cascade(value = { CascadeType.ALL, CascadeType.DELETE_ORPHAN })
	@JoinColumn(name = "rpt_id")
	@IndexColumn(name = "position")
	@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
	private List<MasterKey> masterKeys = new ArrayList<MasterKey>();
	/**
	 * Each configuration object is written into and read from one column by the named user type,
	 * not through child tables.
	 */
	@Type(type = "PivotConfigurationUserType")
	@Column(name = "pivot_configuration")
	private PivotConfiguration pivotConfig;
	@Type(type = "GraphicalExplorerConfigUserType")
	@Column(name = "grex_configuration")
	private GraphicalExplorerConfig graphicalExplorerConfig;
	/**
	 * The only type definition persisted as its own column; it starts non-null and clone gives the
	 * copy a separate instance.
	 */
	@Type(type = "GeneralReportDefinitionUserType")
	@Column(name = "general_properties")
	protected GeneralReportDefinition generalReportDefinition = new GeneralReportDefinition();
	/**
	 * Filled by preSaveEntity from encodeSpecificReportProperties and read by entityLoaded, so it
	 * is current only after preSaveEntity has run.
	 */
	private String specificProperties; // encoded object
	private boolean deleted;

	@Transient
	protected TableReportDefinition tableReportDefinition;
	@Transient
	protected ChartReportDefinition chartReportDefinition;
	@Transient
	protected CompositeReportDefinition compositeReportDefinition;
	@Transient
	protected DataObjectReportDefinition dataObjectReportDefinition;
	@Transient
	protected ExternalLinkDefinition externalLinkDefinition;
	@Transient
	protected MapReportDefinition mapDefinition;
	@Transient
	protected GraphReportDefinition graphDefinition;
	@Transient
	protected TemplateReportDefinition templateDefinition;
	@Transient
	protected WritebackReportDefinition writebackDatasetDefinition;
	@Transient
	protected OLAPDefinition olapDefinition;

	/**
	 * Created on demand by getContextInformation() or setContextInformation(key, value); it is not
	 * persisted.
	 */
	@Transient
	private Map<String, Object> contextInformation;
	@Transient
	private ReportTheme reportTheme;
	@Transient
	private String message;

	/**
	 * Runs for every new instance, including those Hibernate builds while loading, so internalId
	 * is never null before any field is set.
	 */
	public AbstractReportDetails() {
		internalId = Utils.getUniqueInternalId();
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getInternalId() {
		return internalId;
	}

	public final void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getAliasReportId() {
		return aliasReportId;
	}

	public void setAliasReportId(String aliasReportId) {
		this.aliasReportId = aliasReportId;
	}

	public final String getOwner() {
		return owner;
	}

	public final void setOwner(String owner) {
		this.owner = owner;
	}

	public final int getAccessType() {
		return accessType;
	}

	public final void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes through the caller's reference
	 * show up here.
	 */
	public final void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Returns a new list in sorted order on each call; editing it leaves this object's groups
	 * unchanged.
	 */
	public List<String> getGroups() {
		return new ArrayList<String>(groups);
	}

	/**
	 * Copies into a fresh TreeSet, so ["b", "a", "b"] is stored as {"a", "b"}; null resets groups
	 * to an empty set rather than storing null.
	 */
	public void setGroups(List<String> list) {
		if (list == null)
			groups = new TreeSet<String>();
		else
			groups = new TreeSet<String>(list);
	}

	/**
	 * Writes the same field as setRetainDaysString; the two setters can be used interchangeably.
	 */
	public final void setRetainDays(String retainDays) {
		this.retainDays = retainDays;
	}

	public final String getSqlText() {
		return sqlText;
	}

	public final void setSqlText(String sqlText) {
		this.sqlText = sqlText;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live mapped list; adding or removing elements changes what is saved, including
	 * orphan deletion.
	 */
	public final List<FormatMask> getFormatMasks() {
		return formatMasks;
	}

	public final List<Parameter> getParameters() {
		return parameters;
	}

	public final List<BreakTotal> getTotals() {
		return totals;
	}

	public final void setTotals(List<BreakTotal> totals) {
		this.totals = totals;
	}

	/**
	 * Null or blank text yields 0; otherwise the text is parsed as a double, so "7.5" gives 7.5
	 * and non-numeric text makes Double.parseDouble throw NumberFormatException.
	 */
	public final double getRetainDays() {
		if (retainDays == null || retainDays.trim().length() == 0)
			return 0;
		else
			return Double.parseDouble(retainDays);
	}

	public final String getRetainDaysString() {
		return retainDays;
	}

	public final void setRetainDaysString(String retainDays) {
		this.retainDays = retainDays;
	}

	public final boolean isUserCaching() {
		return userCaching;
	}

	public final void setUserCaching(boolean userCaching) {
		this.userCaching = userCaching;
	}

	public final int getSequence() {
		return sequence;
	}

	public final void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public final String getReportInfo() {
		return reportInfo;
	}

	public final void setReportInfo(String reportInfo) {
		this.reportInfo = reportInfo;
	}

	public final String getDatasourceId() {
		return datasourceId;
	}

	public final void setDatasourceId(String datasourceId) {
		this.datasourceId = datasourceId;
	}

	public final String getThemeId() {
		return themeId;
	}

	public final void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public final void setFormatMasks(List<FormatMask> formatMasks) {
		this.formatMasks = formatMasks;
	}

	public final List<MasterKey> getMasterKeys() {
		return masterKeys;
	}

	public final void setMasterKeys(List<MasterKey> masterKeys) {
		this.masterKeys = masterKeys;
	}

	public final String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public final void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public final String getHelpText() {
		return helpText;
	}

	public final void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getExpireFrequency() {
		return expireFrequency;
	}

	public final void setExpireFrequency(String expireFrequency) {
		this.expireFrequency = expireFrequency;
	}

	public final PivotConfiguration getPivotConfig() {
		return pivotConfig;
	}

	public final void setPivotConfig(PivotConfiguration pivotConfig) {
		this.pivotConfig = pivotConfig;
	}

	public final GraphicalExplorerConfig getGraphicalExplorerConfig() {
		return graphicalExplorerConfig;
	}

	public final void setGraphicalExplorerConfig(GraphicalExplorerConfig graphicalExplorerConfig) {
		this.graphicalExplorerConfig = graphicalExplorerConfig;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Never returns null: the first call creates an empty definition and keeps it, so after any
	 * getter call clone will also copy this definition.
	 */
	public final TableReportDefinition getTableReportDefinition() {
		if (tableReportDefinition == null)
			tableReportDefinition = new TableReportDefinition();
		return tableReportDefinition;
	}

	public final void setTableReportDefinition(TableReportDefinition tableReportDefinition) {
		this.tableReportDefinition = tableReportDefinition;
	}

	public final ChartReportDefinition getChartReportDefinition() {
		if (chartReportDefinition == null) {
			chartReportDefinition = new ChartReportDefinition();
		}
		return chartReportDefinition;
	}

	public final void setChartReportDefinition(ChartReportDefinition chartReportDefinition) {
		this.chartReportDefinition = chartReportDefinition;
	}

	public final CompositeReportDefinition getCompositeReportDefinition() {
		if (compositeReportDefinition == null) {
			compositeReportDefinition = new CompositeReportDefinition();
		}
		return compositeReportDefinition;
	}

	public final void setCompositeReportDefinition(CompositeReportDefinition compositeReportDefinition) {
		this.compositeReportDefinition = compositeReportDefinition;
	}

	public final DataObjectReportDefinition getDataObjectReportDefinition() {
		if (dataObjectReportDefinition == null) {
			dataObjectReportDefinition = new DataObjectReportDefinition();
		}
		return dataObjectReportDefinition;
	}

	public final void setDataObjectReportDefinition(DataObjectReportDefinition dataObjectReportDefinition) {
		this.dataObjectReportDefinition = dataObjectReportDefinition;
	}

	/**
	 * Recreated here if a caller earlier passed null to the setter.
	 */
	public final GeneralReportDefinition getGeneralReportDefinition() {
		if (generalReportDefinition == null) {
			generalReportDefinition = new GeneralReportDefinition();
		}
		return generalReportDefinition;
	}

	public final void setGeneralReportDefinition(GeneralReportDefinition generalReportDefinition) {
		this.generalReportDefinition = generalReportDefinition;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public final ExternalLinkDefinition getExternalLinkDefinition() {
		if (externalLinkDefinition == null) {
			externalLinkDefinition = new ExternalLinkDefinition();
		}
		return externalLinkDefinition;
	}

	public final void setExternalLinkDefinition(ExternalLinkDefinition externalLinkDefinition) {
		this.externalLinkDefinition = externalLinkDefinition;
	}

	/**
	 * clone copies neither this definition nor the writeback or OLAP ones, so a copy and its
	 * source share these instances by reference.
	 */
	public TemplateReportDefinition getTemplateDefinition() {
		if (templateDefinition == null) {
			templateDefinition = new TemplateReportDefinition();
		}
		return templateDefinition;
	}

	public void setTemplateDefinition(TemplateReportDefinition templateDefinition) {
		this.templateDefinition = templateDefinition;
	}

	public MapReportDefinition getMapDefinition() {
		if (mapDefinition == null) {
			mapDefinition = new MapReportDefinition();
		}
		return mapDefinition;
	}

	public void setMapDefinition(MapReportDefinition mapDefinition) {
		this.mapDefinition = mapDefinition;
	}

	public GraphReportDefinition getGraphDefinition() {
		if (graphDefinition == null) {
			graphDefinition = new GraphReportDefinition();
		}
		return graphDefinition;
	}

	public void setGraphDefinition(GraphReportDefinition graphDefinition) {
		this.graphDefinition = graphDefinition;
	}

	/**
	 * Shallow copy through Object.clone; the copy shares the collections, the context map and the
	 * theme with this object. The definition fields below are given fresh clones on the copy,
	 * leaving this object's definitions in place. If cloning is refused, the stack trace is printed and this same
	 * instance is returned, so a caller cannot count on getting a distinct object.
	 */
	public Object clone() {
		try {
			// Object.clone copies every field, including id, uniqueIdentifier and internalId, so
			// the copy has the same identifiers as its source.
			AbstractReportDetails detail = (AbstractReportDetails) super.clone();
			// Each null check keeps an absent definition absent on the copy instead of creating
			// one through its getter.
			if (generalReportDefinition != null) {
				detail.generalReportDefinition = (GeneralReportDefinition) generalReportDefinition.clone();
			}
			if (tableReportDefinition != null) {
				detail.tableReportDefinition = (TableReportDefinition) tableReportDefinition.clone();
			}
			if (chartReportDefinition != null) {
				detail.chartReportDefinition = (ChartReportDefinition) chartReportDefinition.clone();
			}
			if (compositeReportDefinition != null) {
				detail.compositeReportDefinition = (CompositeReportDefinition) compositeReportDefinition.clone();
			}
			if (dataObjectReportDefinition != null) {
				detail.dataObjectReportDefinition = (DataObjectReportDefinition) dataObjectReportDefinition.clone();
			}
			if (externalLinkDefinition != null) {
				detail.externalLinkDefinition = (ExternalLinkDefinition) externalLinkDefinition.clone();
			}
			if (mapDefinition != null) {
				detail.mapDefinition = (MapReportDefinition) mapDefinition.clone();
			}
			if (graphDefinition != null) {
				detail.graphDefinition = (GraphReportDefinition) graphDefinition.clone();
			}
			return detail;
		} catch (CloneNotSupportedException cns) {
			cns.printStackTrace();
			return this;
		}
	}

	public WritebackReportDefinition getWritebackDatasetDefinition() {
		if (writebackDatasetDefinition == null) {
			writebackDatasetDefinition = new WritebackReportDefinition();
		}
		return writebackDatasetDefinition;
	}

	public void setWritebackDatasetDefinition(WritebackReportDefinition writebackDatasetDefinition) {
		this.writebackDatasetDefinition = writebackDatasetDefinition;
	}

	public OLAPDefinition getOLAPDefinition() {
		if (olapDefinition == null) {
			olapDefinition = new OLAPDefinition();
		}
		return olapDefinition;
	}

	public void setOLAPDefinition(OLAPDefinition olapDefinition) {
		this.olapDefinition = olapDefinition;
	}

	/**
	 * Returns the name directly, so it yields null for a report that has no name yet.
	 */
	public final String toString() {
		return getName();
	}

	/**
	 * Creates the map on first use and returns the live map, so callers may add to it directly.
	 */
	public Map<String, Object> getContextInformation() {
		if (contextInformation == null) {
			contextInformation = new HashMap<String, Object>();
		}
		return contextInformation;
	}

	/**
	 * Does not create the map; it returns null both for a missing key and for a key mapped to
	 * null, and always returns null before the map exists.
	 */
	public Object getContextInformation(Object key) {
		if (contextInformation == null)
			return null;
		else
			return contextInformation.get(key);
	}

	/**
	 * Creates the map if needed, so this is a safe first write even when no context has been set.
	 */
	public void setContextInformation(String key, Object value) {
		if (contextInformation == null) {
			contextInformation = new HashMap<String, Object>();
		}
		contextInformation.put(key, value);
	}

	/**
	 * Replaces the whole map and may store null; the other accessors then treat it as empty or
	 * recreate it.
	 */
	public void setContextInformation(Map<String, Object> contextInformation) {
		this.contextInformation = contextInformation;
	}

	public ReportTheme getReportTheme() {
		return reportTheme;
	}

	public void setReportTheme(ReportTheme reportTheme) {
		this.reportTheme = reportTheme;
	}

	public String getParentRptId() {
		return parentRptId;
	}

	public void setParentRptId(String parentRptId) {
		this.parentRptId = parentRptId;
	}

	public String getChildType() {
		return childType;
	}

	public void setChildType(String childType) {
		this.childType = childType;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Serializes only the definition that matches the report type; the others are not saved.
	 * SMDUtils predicates are checked in this fixed order, mixed with single type codes, so when
	 * a type fits more than one branch, the first match wins. Reordering the branches changes
	 * which definition gets saved. A type that matches no branch yields null.
	 */
	public String encodeSpecificReportProperties() {
		String encode = null;
		if (SMDUtils.isTableReport(type)) {
			encode = this.getTableReportDefinition().encode();
		} else if (SMDUtils.isChartReport(type)) {
			encode = this.getChartReportDefinition().encode();
		} else if (SMDConstants.REPORT_TYPE_COMPOSITE == type) {
			encode = this.getCompositeReportDefinition().encode();
		} else if (SMDConstants.REPORT_TYPE_DATA_OBJECT == type) {
			encode = this.getDataObjectReportDefinition().encode();
		} else if (SMDUtils.isTemplateReport(type)) {
			encode = this.getTemplateDefinition().encode();
		} else if (SMDConstants.REPORT_TYPE_EXTERNAL_LINK == type) {
			encode = this.getExternalLinkDefinition().encode();
		} else if (SMDConstants.REPORT_TYPE_MAP == type) {
			encode = this.getMapDefinition().encode();
		} else if (SMDUtils.isGraphReport(type)) {
			encode = this.getGraphDefinition().encode();
		} else if (SMDConstants.REPORT_TYPE_WRITEBACK_DATASET == type) {
			encode = this.getWritebackDatasetDefinition().encode();
		} else if (SMDConstants.REPORT_TYPE_OLAP == type) {
			encode = this.getOLAPDefinition().encode();
		}
		return encode;
	}

	/**
	 * Uses the same branches in the same order as encodeSpecificReportProperties, so a string is
	 * read back by the definition that wrote it. If type changed between saving and loading, the
	 * string goes to a different definition, and a type that matches no branch ignores the input.
	 */
	public void decodeSpecificReportProperties(String decode) {
		if (SMDUtils.isTableReport(type)) {
			this.getTableReportDefinition().decode(decode);
		} else if (SMDUtils.isChartReport(type)) {
			this.getChartReportDefinition().decode(decode);
		} else if (SMDConstants.REPORT_TYPE_COMPOSITE == type) {
			this.getCompositeReportDefinition().decode(decode);
		} else if (SMDConstants.REPORT_TYPE_DATA_OBJECT == type) {
			this.getDataObjectReportDefinition().decode(decode);
		} else if (SMDUtils.isTemplateReport(type)) {
			this.getTemplateDefinition().decode(decode);
		} else if (SMDConstants.REPORT_TYPE_EXTERNAL_LINK == type) {
			this.getExternalLinkDefinition().decode(decode);
		} else if (SMDConstants.REPORT_TYPE_MAP == type) {
			this.getMapDefinition().decode(decode);
		} else if (SMDUtils.isGraphReport(type)) {
			this.getGraphDefinition().decode(decode);
		} else if (SMDConstants.REPORT_TYPE_WRITEBACK_DATASET == type) {
			this.getWritebackDatasetDefinition().decode(decode);
		} else if (SMDConstants.REPORT_TYPE_OLAP == type) {
			this.getOLAPDefinition().decode(decode);
		}
	}

	/**
	 * Runs after Hibernate has filled the fields, so type and specificProperties hold their stored
	 * values. When Utils.checkNullEmpty flags the string, nothing is decoded and every definition
	 * stays null until its getter creates an empty one.
	 */
	@PostLoad
	public void entityLoaded() {
		if (!Utils.checkNullEmpty(specificProperties))
			this.decodeSpecificReportProperties(specificProperties);
	}

	/**
	 * Overwrites specificProperties even when the encoding is null, as it is for a type that
	 * matches no branch, which erases the previous stored content.
	 */
	public void preSaveEntity() {
		this.specificProperties = encodeSpecificReportProperties();
	}

	/**
	 * Before writing, each collection field is replaced on this live object, not only in the
	 * stream, by a plain ArrayList or TreeSet copy, so the stream holds ordinary java.util
	 * collections rather than the instances Hibernate put into the fields when it loaded the
	 * object.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// getGroups already returns a copy, and setGroups copies it once more into a new TreeSet.
		setGroups(new ArrayList<String>(getGroups()));
		setParameters(new ArrayList<Parameter>(getParameters()));
		setTotals(new ArrayList<BreakTotal>(getTotals()));
		setFormatMasks(new ArrayList<FormatMask>(getFormatMasks()));
		setMasterKeys(new ArrayList<MasterKey>(getMasterKeys()));
		// Also writes the JPA-transient fields (the definitions, context map, theme and message),
		// so every object stored in contextInformation must be Serializable or the write fails.
		stream.defaultWriteObject();
	}

}
