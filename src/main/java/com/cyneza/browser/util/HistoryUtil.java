/*
 * Converts HistoryInfo objects to and from XML with one shared, statically configured XStream
 * instance.
 */
package com.cyneza.browser.util;

import com.cyneza.browser.common.HistoryInfo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class HistoryUtil {
	static final String XML = "";
	static XStream xstream = new XStream(new DomDriver());
	static {
		xstream.alias("HistoryInfo", HistoryInfo.class);
		// Each history entry is written as a HistoryItem element.
		xstream.alias("HistoryItem", String.class);
		// Only HistoryInfo is added to the types XStream permits when reading XML back.
		xstream.allowTypes(new Class[] { HistoryInfo.class });
	}

	public static String toXML(Object object) {
		return XML + xstream.toXML(object);
	}

	public static Object fromXML(String xml) {
		Object obj = null;
		// Returns null for null or empty input instead of calling the parser.
		if (xml != null && !"".equals(xml)) {
			obj = xstream.fromXML(xml);
		}
		return obj;
	}
}
