/*
 * Serialises collected statistics into a stats XML document, and parses an XML reply that carries
 * adverts and the latest build info. writeStats builds a DOM tree through three append helpers,
 * each adding one section under the stats root, then adds client-info and writes the document to
 * the stream. On the read side, readAdvertsAndBuildInfo sends each element child of the root, by
 * tag name, either to parseAdverts (which calls parseAdvert once per advert) or to parseBuildInfo.
 * The class keeps no state, so each call builds or parses its own document.
 */
package com.prinonex.server.fredi;

import com.prinonex.common.AdvertRecord;
import com.prinonex.common.AdvertStat;
import com.prinonex.common.CollectiveStats;
import com.prinonex.common.ReportRunStat;
import com.prinonex.common.RepositoryStats;
import com.prinonex.common.UsageStats;
import com.prinonex.common.Utils;
import com.prinonex.common.XMLUtils;
import com.prinonex.server.servlet.ServerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StatsXmlCodec {
	
	//Collective Stats Tags
	private static final String STATS_TAG = "stats";
	private static final String CLIENT_INFO_TAG = "client-info";
	/**
	 * Used as the attribute name on advert-stat and advert elements; client-info sets the same
	 * name as the literal "id".
	 */
	private static final String ID_ATTR = "id";

	//Advert Stat Tag
	private static final String ADVERT_STATS_TAG = "advert-stats";
	private static final String ADVERT_STAT_TAG = "advert-stat";
	private static final String CLICK_COUNT_ATTR = "click-count";
	private static final String DISPLAY_COUNT_ATTR = "display-count";
	/**
	 * Shared by advert-stat and report-run-stat; the value written is the date's getTime() result
	 * as a decimal string.
	 */
	private static final String STAT_DATE_ATTR = "stat-date";
	

	//Usage Stats Tag
	private static final String USAGE_STATS_TAG = "usage-stats";	
	private static final String REPORT_RUN_STAT_TAG = "report-run-stat";
	private static final String RUN_COUNT_ATTR = "run-count";
	private static final String USER_ID_ATTR = "user-id";
	
	//Repository Stats Tag
	private static final String REPOSITORY_STATS_TAG = "repository-stats";
	private static final String SCHEMA_INSTALL_DATE_ATTR = "schema-install-date";
	private static final String USER_STATS_TAG = "user-stats";
	private static final String ADMIN_COUNT_ATTR = "admin-count";
	private static final String DEV_COUNT_ATTR = "dev-count";
	private static final String REPORTER_COUNT_ATTR = "reporter-count";
	private static final String PU_COUNT_ATTR = "pu-count";
	private static final String RU_COUNT_ATTR = "ru-count";
	private static final String DS_STATS_TAG  = "ds-stats";
	
	// Latest Build Info Tags
	private static final String ADVERTS_TAG = "adverts";
	private static final String DATA_TAG = "data";
	private static final String LATEST_BUILD_INFO_TAG = "latest-build-info";
	private static final String RELEASE_TAG = "release";
	private static final String BUILD_TAG = "build";

	//Advert Tag Definitions
	private static final String ADVERT_TAG = "advert";
	private static final String NAME_ATTR = "name";
	private static final String TYPE_ATTR = "type";
	private static final String CONTENT_TYPE_ATTR = "content-type";
	private static final String FILE_NAME_ATTR = "file-name";
	private static final String FILE_EXT_TAG = "file-ext";
	private static final String DESCRIPTION_TAG = "description";
	private static final String CLICK_URL_TAG = "click-url";
	private static final String CONTENT_TAG = "content";
	private static final String ADVERT_IDS_TAG = "advert-ids";
	
	
	/**
	 * The document is built in memory and written to out only at the end, so an exception thrown
	 * earlier in this method writes nothing to the stream. The root's children come out in the
	 * order advert-stats, usage-stats, repository-stats, client-info.
	 */
	public void writeStats(CollectiveStats col, OutputStream out) throws SQLException, IOException, ParserConfigurationException, TransformerException{
		
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = builder.newDocument();
		Element el = doc.createElement(STATS_TAG);
		Element client = doc.createElement(CLIENT_INFO_TAG);
		// The id attribute holds the repository version, read through the DAO factory of the
		// environment for the first database id.
		client.setAttribute("id", ServerManager.getInstance().getEnvironment(ServerManager.getInstance().getFirstDatabaseId()).getDAOFactory().getRepositoryDAO().getRepositoryVersion());
		appendAdvertStats(doc, el, col.getAdvertStats());
		appendUsageStats(doc, el, col.getUsageStats());
		appendRepositoryStats(doc, el, col.getRepStats());
		// client-info goes in after the three stats sections, and the root is attached to the
		// document only once it is fully populated.
		el.appendChild(client);
		doc.appendChild(el);
		XMLUtils.writeDocument(doc, out);
	}
	
	/**
	 * A null list still yields an empty advert-stats element, so the section is present even with
	 * no stats; each stat becomes one advert-stat with its id, click count, display count and stat
	 * date.
	 */
	private void appendAdvertStats(Document doc, Element stats, List<AdvertStat> astats){
		Element advertStats = doc.createElement(ADVERT_STATS_TAG);
		if (astats != null){
			Iterator<AdvertStat> it = astats.iterator();
			while (it.hasNext()){
				AdvertStat stat = it.next();
				Element st = doc.createElement(ADVERT_STAT_TAG);
				st.setAttribute(ID_ATTR, stat.getId());
				st.setAttribute(CLICK_COUNT_ATTR, Utils.getString(stat.getClickCount()));
				st.setAttribute(DISPLAY_COUNT_ATTR, Utils.getString(stat.getDisplayCount()));
				st.setAttribute(STAT_DATE_ATTR, Utils.getString(stat.getStatDate().getTime()));
				advertStats.appendChild(st);
			}
		}
		stats.appendChild(advertStats);
	}
	
	/**
	 * Unlike the advert helper, ustats itself is dereferenced and must be non-null; only its run
	 * list may be missing, and Utils.checkNullEmpty then leaves an empty usage-stats element.
	 */
	private void appendUsageStats(Document doc, Element stats, UsageStats ustats){
		Element usageStats = doc.createElement(USAGE_STATS_TAG);
		List<ReportRunStat> rstats = ustats.getRunStats();
		if (!Utils.checkNullEmpty(rstats)){
			Iterator<ReportRunStat> it = rstats.iterator();
			while (it.hasNext()){
				ReportRunStat rs = it.next();
				Element runStats = doc.createElement(REPORT_RUN_STAT_TAG);
				runStats.setAttribute(STAT_DATE_ATTR, String.valueOf((rs.getStatDate().getTime())));
				runStats.setAttribute(USER_ID_ATTR, rs.getUserId()); 
				runStats.setAttribute(RUN_COUNT_ATTR, String.valueOf(rs.getRunCount()));
				usageStats.appendChild(runStats);
			}
		}
		stats.appendChild(usageStats);
	}
	
	/**
	 * Writes the schema install date on repository-stats itself and the five per-role user counts
	 * on a single user-stats child; rstats and its install date are dereferenced, so both must be
	 * non-null.
	 */
	private void appendRepositoryStats(Document doc, Element stats, RepositoryStats rstats){
		Element repStats = doc.createElement(REPOSITORY_STATS_TAG);
		repStats.setAttribute(SCHEMA_INSTALL_DATE_ATTR, Utils.getString(rstats.getSchemaInstallDate().getTime()));
		
		Element userStats = doc.createElement(USER_STATS_TAG);
		userStats.setAttribute(ADMIN_COUNT_ATTR, Utils.getString(rstats.getAdminUsersCnt()));
		userStats.setAttribute(DEV_COUNT_ATTR, Utils.getString(rstats.getDevUsersCnt()));
		userStats.setAttribute(REPORTER_COUNT_ATTR, Utils.getString(rstats.getReporterUsersCnt()));
		userStats.setAttribute(PU_COUNT_ATTR, Utils.getString(rstats.getPowerUserCnt()));
		userStats.setAttribute(RU_COUNT_ATTR, Utils.getString(rstats.getRemoteUserCnt()));
		repStats.appendChild(userStats);
		// ds-stats is emitted with no attributes or children.
		Element dss = doc.createElement(DS_STATS_TAG);
		repStats.appendChild(dss);
		
		stats.appendChild(repStats);
	}
	
	/**
	 * Returns an empty array when the parsed document has no root element. Otherwise it returns a
	 * two-slot array: slot 0 holds parseAdverts' result and slot 1 holds parseBuildInfo's, and
	 * either slot stays null if its section is absent. If a section tag repeats, the last one
	 * wins.
	 */
	public Object[] readAdvertsAndBuildInfo(InputStream in) throws SAXException, IOException, ParserConfigurationException{
		
		Document doc = XMLUtils.parseDocument(in);
		Element el = doc.getDocumentElement();
		if (el == null){
			return new Object[0];
		}
		
		Object[] objs = new Object[2];
		NodeList children = el.getChildNodes();
		for (int i=0;i<children.getLength();i++){

			Node nd = children.item(i);
			// Skips whitespace text and comments between elements, so only element children are
			// matched by name.
			if (nd.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			String nm = nd.getNodeName();
			if (nm.equals(ADVERTS_TAG)){
				objs[0] = parseAdverts(nd);
			}
			else if (nm.equals(LATEST_BUILD_INFO_TAG)){
				objs[1] = parseBuildInfo(nd);
			}
		}
		
		return objs;
	}
	
	/**
	 * Returns {release, build}; each slot stays null if its tag is missing, and a repeated tag
	 * overwrites the earlier value.
	 */
	public String[] parseBuildInfo(Node el) throws SAXException, ParserConfigurationException{
		NodeList children = el.getChildNodes();
		String[] vals = new String[2];
		for (int i=0;i<children.getLength();i++){
			Node nd = children.item(i);
			if (nd.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			String nm = nd.getNodeName();
			if (nm.equals(RELEASE_TAG)){
				vals[0] = XMLUtils.getNodeValue(nd);
			}
			else if (nm.equals(BUILD_TAG)){
				vals[1] = XMLUtils.getNodeValue(nd);
			}
		}
		
		return vals;
	}

	/**
	 * Returns {advertIds, adverts}. advertIds stays null without an advert-ids element, while
	 * adverts is a list, possibly empty, filled in document order by parseAdvert. A null node
	 * gives an empty array instead of the two-slot shape, so callers reading slot 0 or 1 have to
	 * check the length.
	 */
	public Object[] parseAdverts(Node el) throws SAXException, ParserConfigurationException{
		
		List<AdvertRecord> adverts = new ArrayList<AdvertRecord>();
		if (el == null){
			return new Object[0];
		}
		List<String> advertIds = null;

		NodeList children = el.getChildNodes();
		for (int i=0;i<children.getLength();i++){

			Node nd = children.item(i);
			if (nd.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			String nm = nd.getNodeName();
			if (nm.equals(ADVERT_TAG)){
				parseAdvert(nd, adverts);
			}
			else if (nm.equals(ADVERT_IDS_TAG)){
				String ids = XMLUtils.getNodeValue(nd);
				advertIds = Utils.getValueAsList(ids);
			}
		}
		
		return new Object[]{advertIds, adverts};
	}
	
	/**
	 * Reads id, type and content-type from the advert element's attributes, then scans its
	 * children by name for file extension, click URL and base64 content. The cast to Element holds
	 * because parseAdverts passes only element nodes.
	 */
	private void parseAdvert(Node nd, List<AdvertRecord> records){
		
		NodeList children = nd.getChildNodes();
		AdvertRecord advert = new AdvertRecord();
		advert.setAdvertId(((Element)nd).getAttribute(ID_ATTR));
		advert.setDisplayType(Utils.getInt(((Element)nd).getAttribute(TYPE_ATTR)));
		advert.setContentType(Utils.getInt(((Element)nd).getAttribute(CONTENT_TYPE_ATTR)));
		// Children are not filtered by node type here; text and comment nodes are named #text and
		// #comment, which match none of the tags, so they fall through.
		for (int i=0;i<children.getLength();i++){
			nd = children.item(i);
			String nm = nd.getNodeName();
			if (nm.equals(FILE_EXT_TAG)){
				advert.setContentExtension(XMLUtils.getNodeValue(nd));
			}
			else if (nm.equals(CLICK_URL_TAG)){
				advert.setClickUrl(XMLUtils.getNodeValue(nd));
			}
			else if (nm.equals(CONTENT_TAG)){
				String b64 = XMLUtils.getNodeValue(nd);
				// The content element's text is base64-decoded into the advert's raw bytes.
				advert.setContent(FrediSynchroniser.base64Decode(b64));
			}
		}
		// Each advert element adds exactly one record, even when none of the expected children are
		// present.
		records.add(advert);
	}
}
