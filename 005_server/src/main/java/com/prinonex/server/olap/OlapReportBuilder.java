/*
 * Reads OLAP metadata through olap4j and turns an executed MDX cell set into ReportData. The
 * metadata covers catalogs, cubes, dimensions, measures, and hierarchies with their levels.
 * readMetaData borrows a pooled connection for the connection name and user and hands it back
 * afterwards, while listCatalogs opens and closes a direct connection of its own. buildReport
 * first records the hierarchy names of the row and column axes in an OLAPData, then fills rows and
 * columns, and finally derives format masks from the member paths it stores on each data column.
 */
package com.prinonex.server.olap;

import com.prinonex.common.ColumnData;
import com.prinonex.common.DataSource;
import com.prinonex.common.FormatMask;
import com.prinonex.common.OLAPData;
import com.prinonex.common.OLAPMetaData.OLAPCube;
import com.prinonex.common.OLAPMetaData.OLAPDimension;
import com.prinonex.common.OLAPMetaData.OLAPHierarchy;
import com.prinonex.common.OLAPMetaData.OLAPLevel;
import com.prinonex.common.OLAPMetaData.OLAPMeasure;
import com.prinonex.common.OLAPMetaData.OLAPParameterSet;
import com.prinonex.common.ReportData;
import com.prinonex.common.Utils;
import com.prinonex.server.servlet.ConnectionPool;
import com.prinonex.server.servlet.DatabaseConnection;
import com.prinonex.server.servlet.LogManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.olap4j.Axis;
import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.CellSetAxisMetaData;
import org.olap4j.OlapConnection;
import org.olap4j.OlapDatabaseMetaData;
import org.olap4j.OlapException;
import org.olap4j.Position;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.NamedList;

public final class OlapReportBuilder {

	private String connectionName;
	/**
	 * When true, cells give their formatted strings; when false, cells give raw values and the
	 * value columns are typed as Number. Nothing shown sets it to false.
	 */
	private boolean formatValues = true;

	/**
	 * Creates a new OlapReportBuilder object.
	 */
	public OlapReportBuilder(String pConnectionName) {
		connectionName = pConnectionName;
	}

	/**
	 * The type code selects the result: 1 gives catalog names, 2 gives cube names, 3 gives the
	 * cube named in parameters with its dimensions and measures, and 5 gives the hierarchies of
	 * the dimension named in parameters. Any other code, or a connection that is not OLAP, gives
	 * null; parameters are read only for 3 and 5.
	 */
	public Object readMetaData(int type, String user, OLAPParameterSet parameters) throws SQLException {
		DatabaseConnection dbconn = ConnectionPool.getInstance().getConnection(connectionName, user, null);
		try {
			Connection connection = dbconn.getOrOpenConnection();
			if (!(connection instanceof OlapConnection))
				return null;

			OlapConnection olapConnection = (OlapConnection) connection;
			if (type == 1)
				return getCatalogNames(olapConnection);

			OlapDatabaseMetaData metaData = olapConnection.getMetaData();
			switch (type) {
			case 2:
				return getCubeNames(metaData);

			case 3:
				return getCube(metaData, olapConnection.getCatalog(), parameters.getSchema(), parameters.getCubeName());

			case 5:
				return getHierarchies(metaData, olapConnection.getCatalog(), parameters.getSchema(), parameters.getCubeName(), parameters.getDimension());
			}

		} finally {
			// Also runs on the early null return, so the pooled connection is released on every
			// path.
			ConnectionPool.getInstance().releaseConnection(dbconn);
		}
		return null;
	}

	/**
	 * Opens a direct connection outside the pool; it is closed on every path.
	 */
	public List<String> listCatalogs(DataSource pDataSource) throws SQLException {
		// The connection details come from the first element returned by resolveParameters.
		DataSource dataSource = (DataSource) DatabaseConnection.resolveParameters(pDataSource, null)[0];
		Connection connection = DatabaseConnection.openConnection(
				dataSource.getType(),
				dataSource.getDriver(), dataSource.getUrl(),
				dataSource.getUser(), dataSource.getPassword(),
				dataSource.getProperties());
		try {
			// For a connection that is not OLAP the cast throws ClassCastException, and the
			// finally block still closes the connection.
			return getCatalogNames((OlapConnection) connection);
		} finally {
			closeConnection(connection);
		}
	}

	private List<String> getCatalogNames(OlapConnection olapConnection) throws SQLException {
		NamedList<Catalog> catalogs = olapConnection.getOlapCatalogs();
		List<String> names = new ArrayList<String>();
		for (Catalog cat : catalogs)
			names.add(cat.getName());
		return names;
	}

	private List<String> getCubeNames(OlapDatabaseMetaData metaData) throws SQLException {
		// Null filters list every cube visible to the connection; column 3 is the cube name column
		// of the olap4j cube rowset.
		ResultSet rsc = metaData.getCubes(null, null, null);
		try {
			List<String> names = new ArrayList<String>();
			while (rsc.next())
				names.add(rsc.getString(3));
			return names;
		} finally {
			DbUtils.closeQuietly(rsc);
		}
	}

	private OLAPCube getCube(OlapDatabaseMetaData metaData, String catalog, String schema, String cubeName) throws SQLException {
		LogManager.logDebug("OLAP: Get olap cube: " + cubeName);
		OLAPCube cube = null;
		ResultSet rsc = metaData.getCubes(catalog, schema, cubeName);
		try {
			// The metadata filter takes a name pattern, so names are compared exactly and the
			// first exact match is used, with the cube name serving as both of the cube's names.
			while (rsc.next())
				if (Utils.checkEquals(cubeName, rsc.getString(3))) {
					cube = new OLAPCube(cubeName, cubeName);
					break;
				}
		} finally {
			DbUtils.closeQuietly(rsc);
		}
		// For a missing cube, dimensions and measures are not loaded and null is returned.
		if (cube != null) {
			cube.setDimensions(getDimensions(metaData, catalog, schema, cubeName));
			cube.setMeasures(getMeasures(metaData, catalog, schema, cubeName));
		} else {
			LogManager.logError("Cube not found: " + cubeName);
		}
		return cube;
	}

	private List<OLAPDimension> getDimensions(OlapDatabaseMetaData metaData, String catalog, String schema, String cubeName) throws SQLException {
		LogManager.logDebug("OLAP: Getting dimensions for cube: " + cubeName);
		ResultSet rsd = metaData.getDimensions(catalog, schema, cubeName, null);
		try {
			List<OLAPDimension> dimensions = new ArrayList<OLAPDimension>();
			while (rsd.next()) {
				OLAPDimension dimension = new OLAPDimension(rsd.getString(4), rsd.getString(5));
				// Column 9 holds the dimension type code, which is compared with the MEASURE enum
				// ordinal so that the measures dimension is excluded; measures are read separately
				// through getMeasures.
				if (Utils.getInt(rsd.getString(9)) != Dimension.Type.MEASURE.ordinal())
					dimensions.add(dimension);
			}
			return dimensions;
		} finally {
			DbUtils.closeQuietly(rsd);
		}
	}

	private List<OLAPMeasure> getMeasures(OlapDatabaseMetaData metaData, String catalog, String schema, String cubeName) throws SQLException {
		LogManager.logDebug("OLAP: Getting measures for cube: " + cubeName);
		ResultSet rsm = metaData.getMeasures(catalog, schema, cubeName, null, null);
		try {
			List<OLAPMeasure> measures = new ArrayList<OLAPMeasure>();
			while (rsm.next()) {
				OLAPMeasure measure = new OLAPMeasure(rsm.getString(4), rsm.getString(5));
				measures.add(measure);
			}
			return measures;
		} finally {
			DbUtils.closeQuietly(rsm);
		}
	}

	/**
	 * Loads the hierarchies of a dimension together with their levels.
	 */
	private List<OLAPHierarchy> getHierarchies(OlapDatabaseMetaData metaData, String catalog, String schema, String cubeName, String dimensionName) throws SQLException {
		// Every hierarchy is first indexed by its unique name and given an empty level list, so
		// the level query can attach levels to it.
		ResultSet rsh = metaData.getHierarchies(catalog, schema, cubeName, dimensionName, null);
		Map<String, OLAPHierarchy> hierarchiesMap = new HashMap<String, OLAPHierarchy>();
		List<OLAPHierarchy> hierarchies = new ArrayList<OLAPHierarchy>();
		try {
			while (rsh.next()) {
				OLAPHierarchy hierarchy = new OLAPHierarchy(rsh.getString(4), rsh.getString(5), rsh.getString(6));
				hierarchy.setLevels(new ArrayList<OLAPLevel>());
				hierarchies.add(hierarchy);
				hierarchiesMap.put(hierarchy.getUniqueName(), hierarchy);
			}
		} finally {
			DbUtils.closeQuietly(rsh);
		}
		
		// Each level row is matched to a hierarchy by its column 5 value; rows that match no
		// loaded hierarchy are dropped. Levels keep the order of the result set.
		ResultSet rsl = metaData.getLevels(catalog, null, cubeName, dimensionName, null, null);
		try {
			while (rsl.next()) {
				OLAPHierarchy hierarchy = hierarchiesMap.get(rsl.getString(5));
				if (hierarchy != null) {
					OLAPLevel level = new OLAPLevel(hierarchy, rsl.getString(6), rsl.getString(7));
					hierarchy.getLevels().add(level);
				}
			}
		} finally {
			DbUtils.closeQuietly(rsl);
		}
		return hierarchies;
	}

	public ReportData buildReport(ResultSet resultSet) throws OlapException {
		// The result set must be an olap4j CellSet; any other kind fails in the cast.
		CellSet cellSet = (CellSet) resultSet;
		ReportData reportData = new ReportData();
		reportData.setOlapData(buildOlapData(cellSet));

		// Always passes true, so the context layout is used and the flat layout is never reached
		// from here.
		return fillReport(cellSet, reportData, true);
	}

	/**
	 * Collects hierarchy names per axis. Rows keep all of them, columns skip the measures
	 * hierarchy, and the filter axis adds nothing. For example, columns Time by Measures give
	 * columnAxes ["Time"].
	 */
	private OLAPData buildOlapData(CellSet cellSet) throws OlapException {
		List<String> rowAxes = new ArrayList<String>();
		List<String> columnAxes = new ArrayList<String>();
		for (CellSetAxisMetaData axisMeta : cellSet.getMetaData().getAxesMetaData()) {
			if (axisMeta.getAxisOrdinal().equals(Axis.ROWS)) {
				for (Hierarchy hierarchy : axisMeta.getHierarchies()) {
					rowAxes.add(hierarchy.getName());
				}
			} else if (axisMeta.getAxisOrdinal().equals(Axis.COLUMNS)) {
				for (Hierarchy hierarchy : axisMeta.getHierarchies()) {
					if (hierarchy.getDimension().getDimensionType() == Dimension.Type.MEASURE)
						continue;
					columnAxes.add(hierarchy.getName());
				}
			} else if (axisMeta.getAxisOrdinal().equals(Axis.FILTER)) {
			}
		}

		OLAPData data = new OLAPData();
		data.setRowAxes(rowAxes);
		data.setColumnAxes(columnAxes);
		return data;
	}

	private ReportData fillReport(CellSet cellSet, ReportData reportData, boolean context) throws OlapException {
		if (context)
			return fillReportWithContext(cellSet, reportData);
		else
			return fillReportFlat(cellSet, reportData);
	}

	/**
	 * Makes one record per pair of row position and column position: the row member names, the
	 * non-measure column member names, the measure name, and then the cell value. It then writes
	 * these records into lines that have one column per measure.
	 */
	private ReportData fillReportFlat(CellSet cellSet, ReportData reportData) throws OlapException {
		OLAPData olapData = reportData.getOlapData();
		List<String> rowAxes = olapData.getRowAxes();
		List<String> columnAxes = olapData.getColumnAxes();

		List<List<Object>> rows = new ArrayList<List<Object>>();
		List<CellSetAxis> axes = cellSet.getAxes();
		CellSetAxis row0Axes = axes.get(Axis.ROWS.axisOrdinal());
		CellSetAxis columnsAxis = axes.get(Axis.COLUMNS.axisOrdinal());

		int cont = 0;
		List<String> measures = new ArrayList<String>();
		for (Position rowPos : row0Axes.getPositions()) {
			List<String> row0 = new ArrayList<String>();
			for (Member member : rowPos.getMembers()) {
				row0.add(member.getName());
			}
			for (Position pos : columnsAxis.getPositions()) {
				List<Object> row = new ArrayList<Object>(row0);
				Member mea = null;
				for (Member member : pos.getMembers()) {
					if (member.getDimension().getDimensionType() == Dimension.Type.MEASURE)
						mea = member;
					else
						row.add(member.getName());
				}
				// Every column position must hold a measure member, because mea is dereferenced
				// here.
				row.add(mea.getName());
				if (!measures.contains(mea.getName()))
					measures.add(mea.getName());
				// Cells are taken by ordinal in row-major order: with 3 column positions, ordinals
				// 0 to 2 belong to the first row position and 3 to 5 to the second, which matches
				// the nested loops.
				Cell cell = cellSet.getCell(cont++);
				if (formatValues)
					row.add(cell.getFormattedValue());
				else
					row.add(cell.getValue());
				rows.add(row);
			}
		}

		List<ColumnData> columns = new ArrayList<ColumnData>();
		for (String axis : rowAxes)
			columns.add(new ColumnData(axis));
		for (String axis : columnAxes)
			columns.add(new ColumnData(axis));
		for (String measure : measures) {
			ColumnData col = new ColumnData(measure);
			if (!formatValues)
				col.setColumnClass(Number.class);
			columns.add(col);
		}

		// consecutive rows with the same axis values are merged into one line, one column per measure
		List<List<Object>> data = new ArrayList<List<Object>>();
		// The axis names fill the first iMeasureCol columns, each record carries its measure name
		// at iMeasureCol, and its value follows at iMeasureCol + 1.
		int iMeasureCol = rowAxes.size() + columnAxes.size();
		int iValueCol = iMeasureCol + 1;
		List<Object> lastRow = null;
		for (List<Object> row : rows) {
			Object measure = row.get(iMeasureCol);
			Object value = row.get(iValueCol);

			List<Object> line = new ArrayList<Object>();
			for (int i = 0; i < iMeasureCol; i++)
				line.add(row.get(i));
			for (int i = 0; i < measures.size(); i++)
				line.add(null);
			
			// Measure columns follow the axis columns in first-seen order. With one row axis, no
			// column axes and measures [Sales, Cost], iMeasureCol is 1, so Sales goes to column 1
			// and Cost to column 2.
			int col = iMeasureCol + measures.indexOf(measure);
			if (Utils.checkSameCollections(lastRow, line)) {
				lastRow.set(col, value);
			} else {
				line.set(col, value);
				data.add(line);
				lastRow = line;
			}
		}
		
		reportData.setColumns(columns);
		reportData.setData(data);
		olapData.setMeasures(measures);
		return reportData;
	}

	/**
	 * Builds one data row per row-axis position: the row member names followed by one cell value
	 * per column position. Columns are defined only while the first row position is processed.
	 * Each column is named after the bracketed path of its column members and carries that path as
	 * OLAP_AXES context info, and measures are collected in first-seen order.
	 */
	private ReportData fillReportWithContext(CellSet cellSet, ReportData reportData) throws OlapException {
		OLAPData olapData = reportData.getOlapData();
		List<String> rowAxes = olapData.getRowAxes();

		List<List<Object>> rows = new ArrayList<List<Object>>();
		List<CellSetAxis> axes = cellSet.getAxes();
		CellSetAxis row0Axes = axes.get(Axis.ROWS.axisOrdinal());
		CellSetAxis columnsAxis = axes.get(Axis.COLUMNS.axisOrdinal());

		int cont = 0;
		List<String> measures = new ArrayList<String>();
		List<ColumnData> columns = new ArrayList<ColumnData>();
		boolean firstRow = true;
		for (Position rowPos : row0Axes.getPositions()) {
			List<Object> row = new ArrayList<Object>();
			for (Member member : rowPos.getMembers()) {
				row.add(member.getName());
			}
			for (Position pos : columnsAxis.getPositions()) {
				if (firstRow) {
					List<String> axes2 = new ArrayList<String>();
					List<Member> members = pos.getMembers();
					for (int i = 0; i < members.size(); i++) {
						Member member = members.get(i);
						String name = member.getName();
						if (member.getDimension().getDimensionType() == Dimension.Type.MEASURE && !measures.contains(name))
							measures.add(name);
						axes2.add(name);
					}
					// For example, the members Q1 and Sales give the column name "[Q1].[Sales]".
					String colName = buildUniqueName(axes2);
					ColumnData col = new ColumnData(colName);
					if (!formatValues)
						col.setColumnClass(Number.class);
					col.setContextInfo("OLAP_AXES", axes2);
					columns.add(col);
				}
				// Uses the same row-major cell ordinal as the flat layout, so values line up with
				// the columns defined on the first pass.
				Cell cell = cellSet.getCell(cont++);
				if (formatValues)
					row.add(cell.getFormattedValue());
				else
					row.add(cell.getValue());
			}
			rows.add(row);
			firstRow = false;
		}

		// Row-axis columns come first, so data column i sits at index rowAxes.size() + i, which
		// buildFormatMasks relies on.
		List<ColumnData> cols = new ArrayList<ColumnData>();
		for (String axis : rowAxes)
			cols.add(new ColumnData(axis));
		for (ColumnData col : columns)
			cols.add(col);

		reportData.setColumns(cols);
		reportData.setData(rows);
		olapData.setMeasures(measures);
		// Must follow setColumns and setMeasures, because the mask builder reads both from
		// reportData.
		olapData.setFormatMasks(buildFormatMasks(reportData));
		return reportData;
	}

	/**
	 * Derives masks from the OLAP_AXES paths of the data columns. For every path level below
	 * lastLevel, working from the deepest up, it emits a type 23 mask for each run of equal
	 * members, with the run length as extra info. Each data column then gets a type 2 mask with
	 * its label member and a type 7 mask, and each row-axis column gets a type 27 mask with "1".
	 */
	private List<FormatMask> buildFormatMasks(ReportData reportData) {
		List<FormatMask> masks = new ArrayList<FormatMask>();
		OLAPData olapData = reportData.getOlapData();
		List<String> measures = olapData.getMeasures();
		List<String> columnAxes = olapData.getColumnAxes();
		List<String> rowAxes = olapData.getRowAxes();
		List<ColumnData> columns = reportData.getColumns();
		
		// lastLevel is the path index used as the per-column label, and only the levels before it
		// get run masks. For example, columnAxes [Year, Quarter] with 2 measures give lastLevel 2,
		// so levels 1 and then 0 get run masks; with one measure, lastLevel is 1.
		int lastLevel = measures.size() > 1 ? columnAxes.size() : columnAxes.size() - 1;
		for (int level = lastLevel - 1; level >= 0; level--) {
			List<Object> indexes = new ArrayList<Object>();
			for (int i = rowAxes.size(); i < columns.size(); i++) {
				// Relies on every data column carrying the OLAP_AXES list set in
				// fillReportWithContext.
				List<String> idx = (List<String>) columns.get(i).getContextInfo("OLAP_AXES");
				indexes.add(idx.get(level));
			}
			// For example, level values [A, A, B] give changed [0, 2]. The mask for A gets extra
			// info 2 (2 - 0) and the mask for B gets 1 (3 - 2).
			int[] changed = changeIndexes(indexes);
			for (int i = 0; i < changed.length; i++) {
				// Each run mask is named after the first column of its run.
				String columnName = columns.get(rowAxes.size() + changed[i]).getColumnLabel();
				String value = Utils.getString(indexes.get(changed[i]));
				if (i < changed.length - 1) {
					FormatMask mask = new FormatMask(23, columnName, value);
					mask.setExtraInfo(String.valueOf(changed[i + 1] - changed[i]));
					masks.add(mask);
				} else {
					FormatMask mask = new FormatMask(23, columnName, value);
					mask.setExtraInfo(String.valueOf(indexes.size() - changed[i]));
					masks.add(mask);
				}
			}
		}
		
		for (int col = rowAxes.size(); col < columns.size(); col++) {
			List<String> idx = (List<String>) columns.get(col).getContextInfo("OLAP_AXES");
			String columnName = columns.get(col).getColumnLabel();
			// Each data column is labelled with its member at lastLevel; with one measure and no
			// column axes (lastLevel -1), with the measure.
			masks.add(new FormatMask(2, columnName, Utils.getString(idx.get(Math.max(lastLevel, 0)))));
			masks.add(new FormatMask(7, columnName, null));
		}
			
		// The row-axis columns are the first rowAxes.size() entries of the column list.
		for (int col = 0; col < rowAxes.size(); col++) {
			String columnName = columns.get(col).getColumnLabel();
			masks.add(new FormatMask(27, columnName, String.valueOf(1)));
		}
		
		return masks;
	}

	/**
	 * Wraps each name in brackets and joins them with dots, so ["Q1", "Sales"] gives
	 * "[Q1].[Sales]"; brackets inside names are kept as they are.
	 */
	private static String buildUniqueName(List<String> names) {
		List<String> names2 = new ArrayList<String>();
		for (String name : names)
			names2.add("[" + name + "]");
		return Utils.getTokenSeparatedString(names2, ".");
	}

	/**
	 * Returns the positions at which the value differs from the previous one.
	 */
	private static int[] changeIndexes(List<Object> indexes) {
		// A null or empty list gives an empty array, so the mask loop adds nothing for that level.
		if (Utils.checkNullEmpty(indexes))
			return new int[0];

		List<Integer> result = new ArrayList<Integer>();
		// The comparison starts from null, so position 0 is reported unless its value equals null.
		Object oLast = null;
		for (int i = 0; i < indexes.size(); i++) {
			Object oValue = indexes.get(i);
			if (!Utils.checkEquals(oLast, oValue))
				result.add(Integer.valueOf(i));
			oLast = oValue;
		}
		int[] iResult = new int[result.size()];
		for (int i = 0; i < result.size(); i++)
			iResult[i] = result.get(i).intValue();
		return iResult;
	}

	/**
	 * closeQuietly ignores SQLException and a null connection, so closing cannot hide the
	 * exception from the try block.
	 */
	private void closeConnection(Connection connection) {
		DbUtils.closeQuietly(connection);
	}

}
