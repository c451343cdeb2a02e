package com.prinonex.reporter.dialogs.tilecache;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.DataFormatException;
import com.prinonex.common.MapKey;
import com.prinonex.common.MapReportDefinition;
import com.prinonex.common.ReportData;
import com.prinonex.common.SMDMapLocation;
import com.prinonex.common.ServerException;
import com.prinonex.common.Utils;
import com.prinonex.reporter.ApplicationContext;
import com.prinonex.reporter.data.ReportDataAccess;
import com.prinonex.reporter.dialogs.AbstractReportView;
import com.prinonex.reporter.dialogs.ReportMenuBar;
import com.prinonex.reporter.tilecache.ImageTileCache;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.DefaultTileFactory;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.mapviewer.Waypoint;
import org.jdesktop.swingx.mapviewer.WaypointPainter;

/**
 * Report type 35 (map): each data row is a point on a map. The row's location comes from the
 * columns the map definition maps to latitude/longitude, postcode, city, state and country, looked
 * up by the server (request 131); the map tiles come from the server's MapTileServlet (request
 * 601) and are kept in a shared in-memory cache.
 */
public class TileReportView extends AbstractReportView {
	/** Tile zoom levels as the providers count them (0 the whole world); the viewer counts down. */
	private static final int MAX_ZOOM = 17;
	private static final int DEFAULT_WAYPOINT_SIZE = 8;
	private static final ImageTileCache TILE_CACHE = new ImageTileCache();
	private static final int[] FORMATS = { 4, 2 };

	private JXMapKit mapKit;

	public TileReportView(ApplicationContext context) {
		super(context);
	}

	@Override
	protected void initComponents() {
		mapKit = new JXMapKit();
		mapKit.setMiniMapVisible(false);
	}

	@Override
	protected void refreshContent() throws DataFormatException {
		final MapReportDefinition definition = reportDetails.getMapDefinition();
		final String url = ReportDataAccess.getInstance().getMapTileServletUrl();
		final int provider = definition.getProvider();
		TileFactoryInfo info = new TileFactoryInfo(1, MAX_ZOOM - 2, MAX_ZOOM, 256, true, true, url, "x", "y", "z") {
			@Override
			public String getTileUrl(int x, int y, int zoom) {
				return url + "?RequestType=601&Provider=" + provider + "&x=" + x + "&y=" + y + "&z=" + (MAX_ZOOM - zoom);
			}
		};
		DefaultTileFactory factory = new DefaultTileFactory(info);
		factory.setTileCache(TILE_CACHE);
		mapKit.setTileFactory(factory);

		Set<Waypoint> waypoints = new HashSet<Waypoint>();
		GeoPosition first = null;
		for (SMDMapLocation location : findLocations(definition)) {
			if (location == null)
				continue;
			Waypoint waypoint = new Waypoint(location.getLatitude(), location.getLongitude());
			waypoints.add(waypoint);
			if (first == null)
				first = waypoint.getPosition();
		}
		final int size = definition.getWaypointSize() > 0 ? definition.getWaypointSize() : DEFAULT_WAYPOINT_SIZE;
		WaypointPainter<JXMapViewer> painter = new WaypointPainter<JXMapViewer>();
		painter.setWaypoints(waypoints);
		painter.setRenderer((Graphics2D g, JXMapViewer map, Waypoint waypoint) -> {
			g.setColor(definition.getWaypointColor());
			g.fillOval(-size / 2, -size / 2, size, size);
			return true;
		});
		mapKit.getMainMap().setOverlayPainter(painter);
		mapKit.setZoom(definition.getZoom());
		SMDMapLocation center = definition.getCenterLocation();
		if (center != null)
			mapKit.setCenterPosition(new GeoPosition(center.getLatitude(), center.getLongitude()));
		else if (first != null)
			mapKit.setCenterPosition(first);
		chartPanel.removeAll();
		chartPanel.add(mapKit, BorderLayout.CENTER);
	}

	/** One location per data row (null where the server knows none). */
	private List<SMDMapLocation> findLocations(MapReportDefinition definition) throws DataFormatException {
		ReportData data = reportDetails.getReportData();
		if (data == null || data.getData() == null || data.getData().isEmpty())
			return new ArrayList<SMDMapLocation>();
		Map<String, String> columns = new HashMap<String, String>();
		for (List<String> mapping : definition.getColumnMappings() == null ? new ArrayList<List<String>>()
				: definition.getColumnMappings())
			if (mapping.size() > 1)
				columns.put(mapping.get(0), mapping.get(1));
		List<MapKey> keys = new ArrayList<MapKey>();
		for (int row = 0; row < data.getData().size(); row++) {
			String country = value(data, row, columns.get(MapReportDefinition.FIELD_COUNTRY));
			String state = value(data, row, columns.get(MapReportDefinition.FIELD_STATE));
			String city = value(data, row, columns.get(MapReportDefinition.FIELD_CITY));
			String postcode = value(data, row, columns.get(MapReportDefinition.FIELD_POSTCODE));
			String latitude = value(data, row, columns.get(MapReportDefinition.FIELD_LATITUDE));
			String longitude = value(data, row, columns.get(MapReportDefinition.FIELD_LONGITUDE));
			boolean stateOnly = city == null && postcode == null && (latitude == null || longitude == null) && state != null;
			keys.add(new MapKey(country, state, city, postcode, latitude, longitude, stateOnly ? 2 : 1));
		}
		try {
			return ReportDataAccess.getInstance().getMapLocations(keys);
		} catch (ServerException e) {
			ClientLogger.logException(e);
			throw new DataFormatException(e.getMessage());
		}
	}

	private static String value(ReportData data, int row, String column) {
		if (column == null)
			return null;
		Object value = data.getValueAt(row, column);
		return value == null ? null : Utils.getString(value);
	}

	@Override
	protected JMenu createSaveMenu() {
		return ReportMenuBar.createSaveAsMenu(getReportHost(), FORMATS);
	}

	@Override
	protected JMenu createOpenMenu() {
		return ReportMenuBar.createOpenWindowMenu(getReportHost(), FORMATS, null);
	}

	@Override
	protected JMenu createEmailMenu() {
		return ReportMenuBar.createEmailMenuWithLink(getReportHost(), FORMATS, null);
	}
}
