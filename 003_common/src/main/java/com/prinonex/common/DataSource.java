/*
 * A persistent, cached description of a connection source: driver, URL, credentials, a type code,
 * named properties and group names. Properties are held in memory as a list of [key, type, value]
 * lists and mirrored into one string column. The password is encrypted in place before insert or
 * update and decrypted after load. isDatabaseType and isSAPType group the type codes, and
 * getTypeForLicense refines database types into Excel or Access codes by URL prefix.
 */
package com.prinonex.common;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Cache(usage=CacheConcurrencyStrategy.READ_WRITE, region="SMD")
public class DataSource extends TableRowRecord implements java.io.Serializable, Cloneable, HibernatePersistable, ExportableRecord
{
	private static final long serialVersionUID = -8292884386629195269L;

	private static final int[] ENCRYPT_KEY = { 0, 0, 0, 0, 0 };
	/**
	 * Hands out a copy, so callers cannot alter the shared key array.
	 */
	public static int[] getEncryptKey()
	{
		return ENCRYPT_KEY.clone();
	}

	/**
	 * A marker prefix put on encrypted passwords; decryptPassword decrypts only values that start
	 * with it.
	 */
	private static final String PREPEND_VALUE = "SMD_R35-100_JAVA";

	public static final String REPOSITORY_DATA_SOURCE_ID = "-1";
	public static final String DATA_OBJECT_IN_MEMORY_DATA_SOURCE_ID = "-2";
	public static final String DATA_OBJECT_REPOSITORY_DATA_SOURCE_ID = "-3";
	public static final String DATA_OBJECT_ORACLE_DATA_SOURCE_ID = "-4";

	/**
	 * Type codes stored in the source_type column.
	 */
	public static final int INTERNAL_TYPE = 0;
	public static final int DATABASE_TYPE = 1;
	public static final int SAP_FUNCTION_TYPE = 2;
	public static final int SAP_OPENSQL_TYPE = 3;
	public static final int SAP_REPORT_TYPE = 4;
	public static final int APPLICATION_AUTH_TYPE = 5;
	public static final int ETL_TARGET_TYPE = 6;
	public static final int WRITEBACK_TYPE = 7;
	public static final int OLAP_TYPE = 8;

	/**
	 * Codes that are only derived by getTypeForLicense from the URL, outside the stored range 0 to
	 * 8.
	 */
	public static final int EXCEL_TYPE = 101;
	public static final int ACCESS_TYPE = 102;

    /**
     * Property type names, matched against the second element of a property entry ignoring case in
     * getProperty.
     */
    public static final String PROP_TYPE_DRIVER = "Driver";
    public static final String PROP_TYPE_SQL = "SQL";
    public static final String PROP_TYPE_SESSION = "SESSION";
    public static final String PROP_TYPE_SMD = "SMD";
    public static final String PROP_TYPE_DEFAULT = "Default";

    /**
     * Property keys, matched against the first element of a property entry in getProperty.
     */
    public static final String PROP_MAX_CONNECTIONS = "MAX-CONNECTIONS";
    public static final String PROP_DATABASE_NAME = "DATABASE-NAME";
    public static final String PROP_DATABASE_VERSION = "DATABASE-VERSION";
    public static final String PROP_POOLING = "POOLING";
    public static final String PROP_AUTO_COMMIT = "AUTO-COMMIT";

	/**
	 * URL prefixes compared after upper-casing both sides. The Excel prefix stops after "*.xls",
	 * so any driver string continuing from there matches.
	 */
	public static final String EXCEL_URL_START = "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls";
	public static final String CSV_TEXT_URL_START = "jdbc:odbc:Driver={Microsoft Text Driver (*.txt; *.csv)}";
	public static final String ACCESS_URL_START = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)}";

	/**
	 * The generated key, which doubles as the TableRowRecord row id through getRowid and setRowid.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="data_source_id")
	private String id;
	private String name;
	private String driver;
	private String url;
	@Column(name="user_name")
	private String user;
	private String password;
	@Column(name="source_type")
	private int type = DATABASE_TYPE;
	/**
	 * Not mapped as a column; it reaches storage only as propertiesStr through preSaveEntity.
	 */
	@Transient
	private List<List<String>> properties = new ArrayList<List<String>>();
	@Column(name="properties")
	private String propertiesStr;
	/**
	 * Defaults to true for new instances.
	 */
	@Column(name="use_bind_variable")
	private boolean usePreparedStatementAndBindVariable = true;
	private boolean deleted;
	private String catalogName;

	/**
	 * Loaded eagerly from rpt_data_source_group, one row per group name. As a set it collapses
	 * duplicate names.
	 */
	@CollectionOfElements(fetch=FetchType.EAGER)
	@Fetch(FetchMode.SUBSELECT)
	@JoinTable(name="rpt_data_source_group", joinColumns=@JoinColumn(name="data_source_id"))
	@Column(name="group_name")
	private Set<String> groups = new HashSet<String>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDriver()
	{
		return driver;
	}

	public void setDriver(String driver)
	{
		this.driver = driver;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public String getRowid()
	{
		return id;
	}

	@Override
	public void setRowid(String rowid)
	{
		id = rowid;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public void setCatalogName(String catalogName)
	{
		this.catalogName = catalogName;
	}

	/**
	 * Four type codes count as database sources: database, ETL target, application authentication
	 * and writeback.
	 */
	public boolean isDatabaseType()
	{
		return getType() == DATABASE_TYPE ||
			   getType() == ETL_TARGET_TYPE ||
			   getType() == APPLICATION_AUTH_TYPE ||
			   getType() == WRITEBACK_TYPE;
	}

	public boolean isSAPType()
	{
		return getType() == SAP_REPORT_TYPE ||
		 	   getType() == SAP_OPENSQL_TYPE ||
			   getType() == SAP_FUNCTION_TYPE;
	}

	/**
	 * Only database-type sources with a non-empty URL are refined. For example, type 1 with a URL
	 * beginning "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)}" gives 102, while an SAP type
	 * returns its own code.
	 */
	public int getTypeForLicense()
	{
		if (isDatabaseType() && !Utils.checkNullEmpty(url))
		{
			String upper = url.toUpperCase();
			if (upper.startsWith(EXCEL_URL_START.toUpperCase()) || upper.startsWith(CSV_TEXT_URL_START.toUpperCase()))
			{
				return EXCEL_TYPE;
			}
			else if (upper.startsWith(ACCESS_URL_START.toUpperCase()))
			{
				return ACCESS_TYPE;
			}
		}

		return getType();
	}

	public String toString()
	{
		return name;
	}

	/**
	 * A linear search returning the first exact id match, or null when the list or id is null or
	 * nothing matches.
	 */
	public static DataSource getDataSourceById(List<DataSource> dataSources, String id)
	{
		if (dataSources == null || id == null)
		{
			return null;
		}

		for (int i = 0; i < dataSources.size(); i++)
		{
			if(id.equals(dataSources.get(i).getId()))
			{
				return dataSources.get(i);
			}
		}

		return null;
	}

	/**
	 * Returns a new list, so changes to it do not touch the entity; the order follows HashSet
	 * iteration and is not fixed.
	 */
	public List<String> getGroups()
	{
		return new ArrayList<String>(groups);
	}

	/**
	 * Copies into a new set, dropping duplicates; a null argument makes the HashSet constructor
	 * throw NullPointerException.
	 */
	public void setGroups(List<String> groups)
	{
		this.groups = new HashSet<String>(groups);
	}

	public final boolean isUsePreparedStatementAndBindVariable()
	{
		return usePreparedStatementAndBindVariable;
	}

	public final void setUsePreparedStatementAndBindVariable(boolean usePreparedStatementAndBindVariable)
	{
		this.usePreparedStatementAndBindVariable = usePreparedStatementAndBindVariable;
	}

	/**
	 * Returns the stored list itself, so callers can change the properties in place.
	 */
	public List<List<String>> getProperties()
	{
	    return properties;
	}

	public void setProperties(List<List<String>> properties)
	{
	    this.properties = properties;
	}

	/**
	 * Returns the third element of the first entry whose key equals the given key and whose type
	 * matches ignoring case. Each entry scanned must hold at least three elements.
	 */
	public String getProperty(String key, String type)
	{
		if (properties == null)
		{
			return null;
		}

		for (List<String> prop : properties)
		{
			if (Utils.checkEqualsIgnoreNull(key, prop.get(0)) &&
					Utils.checkEqualsIgnoreNullAndCase(prop.get(1), type))
			{
				return prop.get(2);
			}
		}

		return null;
	}

	/**
	 * Values without the marker prefix come back unchanged, so a plain-text password passes
	 * through as is.
	 */
	public static String decryptPassword(String value)
	{
		if (value == null)
		{
			return value;
		}

		return !value.startsWith(PREPEND_VALUE) ? value :
			Utils.decrypt(value.substring(PREPEND_VALUE.length()), getEncryptKey());
	}

	/**
	 * Always prepends the marker to the encrypted text.
	 */
	public static String encryptPassword(String value)
	{
		return PREPEND_VALUE + Utils.getString(Utils.encrypt(value, getEncryptKey()));
	}

	/**
	 * After load, rebuilds the property list from the stored string and decrypts a non-empty
	 * password.
	 */
	@PostLoad
	public void entityLoaded()
	{
		setProperties(Utils.decodeList(propertiesStr, "^>", ":~"));

		//	Decrypt connection password after load
		if (!Utils.checkNullEmpty(getPassword()))
			setPassword(decryptPassword(getPassword()));
	}

	/**
	 * propertiesStr is refreshed only here, not by the callbacks below, so property changes reach
	 * the column only after this call.
	 */
	public void preSaveEntity()
	{
		propertiesStr = Utils.encodeList(getProperties(), "^>", ":~");
	}

	/**
	 * Runs before both insert and update, so the in-memory password holds the encrypted form after
	 * a save.
	 */
	@PreUpdate
	@PrePersist
	public void entityUpdated()
	{
		//	Encrypt connection password before save
		if (!Utils.checkNullEmpty(getPassword()))
			setPassword(encryptPassword(getPassword()));
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Replaces groups with a fresh java.util.HashSet copy before default serialization, so that
	 * collection type is what gets written.
	 */
	private void writeObject(ObjectOutputStream out)
	throws IOException
	{
		setGroups(new ArrayList<String>(getGroups()));
		out.defaultWriteObject();
	}

	/**
	 * Compares names ignoring case. It casts the argument to DataSource, so any other
	 * ExportableRecord type throws ClassCastException.
	 */
	public boolean isDuplicate(ExportableRecord record)
	{
		if (record == null)
		{
			return false;
		}

		if (Utils.checkEqualsIgnoreNullAndCase(getName(), ((DataSource)record).getName()))
		{
			return true;
		}

		return false;
	}
}
