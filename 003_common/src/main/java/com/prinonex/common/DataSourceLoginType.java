package com.prinonex.common;

import java.io.Serializable;

/**
 * Login checked against a configured data source, either by calling a function or by running an
 * SQL statement there.
 */
public class DataSourceLoginType extends LoginTypeConfiguration implements Serializable {

	private static final long serialVersionUID = 4497136902714785162L;

	private String datasourceName;

	private String functionName;

	private String sql;

	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = datasourceName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((datasourceName == null) ? 0 : datasourceName.hashCode());
		result = prime * result + ((functionName == null) ? 0 : functionName.hashCode());
		result = prime * result + ((sql == null) ? 0 : sql.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj)) // call LoginTypeConfiguration
			return false;
		DataSourceLoginType other = (DataSourceLoginType) obj;
		if (!Utils.checkEqualsIgnoreNull(datasourceName, other.datasourceName))
			return false;
		if (!Utils.checkEqualsIgnoreNull(functionName, other.functionName))
			return false;
		if (!Utils.checkEqualsIgnoreNull(sql, other.sql))
			return false;
		return true;
	}
}
