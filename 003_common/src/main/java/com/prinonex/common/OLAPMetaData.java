package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The OLAP metadata objects exchanged between the OLAP query designer and the server: cubes with
 * their dimensions and measures, hierarchies with their levels, and the parameters of a metadata
 * request.
 */
public class OLAPMetaData implements Serializable {
	private static final long serialVersionUID = 2143557160453711085L;

	/**
	 * A named metadata object: its name, its unique (MDX) name and its display text, which is the
	 * name unless set otherwise.
	 */
	public static class OLAPEntity implements Serializable {
		private static final long serialVersionUID = -7716196497040906395L;

		private String name;
		private String uniqueName;
		private String display;

		public OLAPEntity() {
		}

		public OLAPEntity(String name, String uniqueName) {
			this.name = name;
			this.uniqueName = uniqueName;
			this.display = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUniqueName() {
			return uniqueName;
		}

		public void setUniqueName(String uniqueName) {
			this.uniqueName = uniqueName;
		}

		public String getDisplay() {
			return display;
		}

		public void setDisplay(String display) {
			this.display = display;
		}
	}

	public static class OLAPCube extends OLAPEntity {
		private static final long serialVersionUID = 4410983129398367601L;

		private List<OLAPDimension> dimensions;
		private List<OLAPMeasure> measures;

		public OLAPCube(String name, String uniqueName) {
			super(name, uniqueName);
		}

		public List<OLAPDimension> getDimensions() {
			return dimensions;
		}

		public void setDimensions(List<OLAPDimension> dimensions) {
			this.dimensions = dimensions;
		}

		public List<OLAPMeasure> getMeasures() {
			return measures;
		}

		public void setMeasures(List<OLAPMeasure> measures) {
			this.measures = measures;
		}
	}

	public static class OLAPDimension extends OLAPEntity {
		private static final long serialVersionUID = -2907372785224658712L;

		public OLAPDimension() {
		}

		public OLAPDimension(String name, String uniqueName) {
			super(name, uniqueName);
		}
	}

	public static class OLAPHierarchy extends OLAPEntity {
		private static final long serialVersionUID = 6911315734094432716L;

		private String dimensionUniqueName;
		private ArrayList<OLAPLevel> levels;

		public OLAPHierarchy() {
		}

		public OLAPHierarchy(String dimensionUniqueName, String name, String uniqueName) {
			super(name, uniqueName);
			this.dimensionUniqueName = dimensionUniqueName;
		}

		public String getDimensionUniqueName() {
			return dimensionUniqueName;
		}

		public void setDimensionUniqueName(String dimensionUniqueName) {
			this.dimensionUniqueName = dimensionUniqueName;
		}

		public ArrayList<OLAPLevel> getLevels() {
			return levels;
		}

		public void setLevels(ArrayList<OLAPLevel> levels) {
			this.levels = levels;
		}
	}

	public static class OLAPLevel extends OLAPEntity {
		private static final long serialVersionUID = -4650135208016396018L;

		private OLAPHierarchy hierarchy;

		public OLAPLevel() {
		}

		public OLAPLevel(OLAPHierarchy hierarchy, String name, String uniqueName) {
			super(name, uniqueName);
			this.hierarchy = hierarchy;
		}

		public OLAPHierarchy getHierarchy() {
			return hierarchy;
		}

		public void setHierarchy(OLAPHierarchy hierarchy) {
			this.hierarchy = hierarchy;
		}
	}

	public static class OLAPMeasure extends OLAPEntity {
		private static final long serialVersionUID = 3305874452004806247L;

		public OLAPMeasure() {
		}

		public OLAPMeasure(String name, String uniqueName) {
			super(name, uniqueName);
		}
	}

	/**
	 * What a metadata request is about: the schema, the cube and, for hierarchies, the dimension.
	 */
	public static class OLAPParameterSet implements Serializable {
		private static final long serialVersionUID = -811094380129957166L;

		private final String schema;
		private final String cubeName;
		private final String dimension;

		public OLAPParameterSet(String schema, String cubeName, String dimension) {
			this.schema = schema;
			this.cubeName = cubeName;
			this.dimension = dimension;
		}

		public String getSchema() {
			return schema;
		}

		public String getCubeName() {
			return cubeName;
		}

		public String getDimension() {
			return dimension;
		}
	}
}
