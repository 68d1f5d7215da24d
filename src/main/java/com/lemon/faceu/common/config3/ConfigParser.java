/*
 * Turns two text formats into flat data. parseKvList cuts a bracketed list of groups of key=value
 * entries into an ordered list of string pairs. parseXml parses an XML string with DOM, picks
 * either the root or the first element with the given tag, and passes it to collectNodes.
 * collectNodes walks that subtree recursively and writes each node's value and attributes into one
 * shared map under dotted path keys.
 */
package com.lemon.faceu.common.config3;

import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigParser {
	private static final String TAG = "ConfigParser";
	/**
	 * Expects a shape like [{a=1|b=2},{c=3}], which yields (a,1), (b,2), (c,3). The first and last
	 * characters are cut off, and the groups are split on commas. Each group loses its own first
	 * and last characters, then its entries are split on '|' and each entry on '='. The bracket
	 * characters are never checked, only removed.
	 */
	public static List<Pair<String, String>> parseKvList(String str) {
		List<Pair<String,String>> list = new ArrayList<>();
		if (TextUtils.isEmpty(str) || str.length() < 2) {
			return list;
		}

		// Any throwable is logged and the pairs gathered before it are still returned. One example
		// is substring on a string that trims to nothing, such as two spaces.
		try {
			str = str.trim();
			str = str.substring(1, str.length() - 1);
			String[] splitet = str.split(",");
			if (splitet != null) {
				for (String map : splitet) {
					// Groups of two characters or fewer, such as {}, hold no entry; this length is
					// measured before trimming.
					if (map.length() <= 2) {
						continue;
					}

					map = map.trim();
					map = map.substring(1, map.length() - 1);
					String[] kvs = map.split("\\|");
					if (kvs != null) {
						for (String kv : kvs) {
                            // Only entries that split into exactly two parts are kept. a=b=c
                            // splits into three and is dropped; a= splits into one because
                            // String.split drops trailing empty strings.
                            String[] keyValuePairs = kv.split("=");
                            if (keyValuePairs != null && keyValuePairs.length == 2) {
                                list.add(new Pair<String, String>(keyValuePairs[0].trim(), keyValuePairs[1].trim()));
                            }
						}
					}
				}
			}
		} catch (Throwable e) {
			Logger.e(TAG, "parseKvList error,string= " +str, e);
		}

		return list;
	}

	/**
	 * Returns null for input without '<', for a setup or parse failure, or when item is neither
	 * the root's name nor found below the root. Otherwise it returns the map filled by
	 * collectNodes, whose keys start with '.' and the chosen element's name.
	 */
	public static Map<String, String> parseXml(String xml, String item, String charset) {
        // 有的 xml 不是从 xml 标签开始的, 需要修正路径
        int xmlBegin = xml == null ? - 1 : xml.indexOf('<');
        if (xmlBegin < 0) {
            Logger.e(TAG, "not xml format, xml: " + xml);
            return null;
        }

        // Everything before the first '<' is cut, so "ok<cfg/>" is parsed as "<cfg/>".
        if (xmlBegin > 0) {
            Logger.d(TAG, "fix xml header from + %d", xmlBegin);
            xml = xml.substring(xmlBegin);
        }
        if (StringUtils.isEmpty(xml)) {
            return null;
        }

		Map<String, String> pathFlatMap = new HashMap<String, String>();
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
			// not every parser supports these features; its defaults are kept then
		}
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			Logger.e(TAG, "ParserConfigurationException " + e1.getMessage());
			return null;
		}
		if (documentBuilder == null) {
			Logger.e(TAG, "new Document Builder failed");
			return null;
		}

		Document document = null;
		try {
			// The bytes use the given charset when it is non-null, else the platform default; the
			// parser is told the same charset.
			InputSource inputSource = new InputSource(new ByteArrayInputStream(
					charset != null ? xml.getBytes(charset) : xml.getBytes()));
            if (charset != null) {
                inputSource.setEncoding(charset);
            }
			document = documentBuilder.parse(inputSource);
			// normalize merges adjacent text nodes, so each run of text reaches collectNodes as a
			// single node.
			document.normalize();
		} catch (DOMException e) {
			// This branch does not return. If parse threw, document is still null and the check
			// below returns null.
			Logger.e(TAG, "DOMException " + e.getMessage());
		} catch (SAXException e) {
			Logger.e(TAG, "SAXException " + e.getMessage());
			return null;
		} catch (IOException e) {
			// An unsupported charset name raises UnsupportedEncodingException, which is an
			// IOException, so it also ends here.
			Logger.e(TAG, "IOException " + e.getMessage());
			return null;
		} catch (Exception e) {
			Logger.e(TAG, "Exception " + e.getMessage());
			return null;
		}
		if (document == null) {
			Logger.e(TAG, "new Document failed");
			return null;
		}

		Element root = document.getDocumentElement();
		if (root == null) {
			Logger.e(TAG, "getDocumentElement failed");
			return null;
		}

		// 默认处理根节点
		if (item != null && item.equals(root.getNodeName())) {
			collectNodes(pathFlatMap, "", "", root, 0);
		} else {
			// The search covers all descendants of the root in document order, so a nested match
			// counts, and only the first match is flattened.
			NodeList nodeList = root.getElementsByTagName(item);
			if (nodeList.getLength() <= 0) {
				Logger.e(TAG, "parse item null");
				return null;
			}
			if (nodeList.getLength() > 1) {
				Logger.w(TAG, "parse items more than one");
			}
			collectNodes(pathFlatMap, "", "", nodeList.item(0), 0);
		}

		return pathFlatMap;
	}

	/**
	 * Each element appends '.name' to both paths. From the second same-named sibling on, the index
	 * is added as "name1" in path and "name#1" in pathWithAttr. Text and CDATA nodes append
	 * nothing and write their value under the parent's keys. Walking <cfg><a
	 * x="1">hi</a><a>yo</a></cfg> from the root gives .cfg.a=hi, .cfg.a.$x=1, .cfg.a1=yo and
	 * .cfg.a#1=yo.
	 */
	private static void collectNodes(Map<String, String> map, String path,
			String pathWithAttr, Node node, int index) {
		String itemNameText = "#text";
		String itemNameCdata = "#cdata-section";
		// This overwrites the parent's key, which first held the element's own DOM node value
		// (null for elements). The last text or CDATA child therefore wins, including whitespace
		// between child elements.
		if (node.getNodeName().equals(itemNameText)) {
			map.put(path, node.getNodeValue());
			map.put(pathWithAttr, node.getNodeValue());
		} else if (node.getNodeName().equals(itemNameCdata)) {
			map.put(path, node.getNodeValue());
			map.put(pathWithAttr, node.getNodeValue());
		} else {
			path += "." + node.getNodeName();
			pathWithAttr += "." + node.getNodeName();
			if (index > 0) {
				path += index;
				map.put(path, node.getNodeValue());
				pathWithAttr += "#" + index;
				map.put(pathWithAttr, node.getNodeValue());
			} else {
				map.put(path, node.getNodeValue());
				map.put(pathWithAttr, node.getNodeValue());
			}

			// Each attribute is keyed as the indexed path, then ".$", then the attribute name.
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attr = attributes.item(i);
					map.put(path + ".$" + attr.getNodeName(), attr.getNodeValue());
					map.put(pathWithAttr + ".$" + attr.getNodeName(), attr.getNodeValue());
				}
			}

			// 对当前节点处理所有子节点
			HashMap<String, Integer> sameCount = new HashMap<>();
			NodeList childNodes = node.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				// sameCount stores, per node name, one more than the index last handed out. Later
				// siblings with the same name therefore get 1, 2 and so on.
				int count = StringUtils.toInt(sameCount.get(child.getNodeName()));
				collectNodes(map, path, pathWithAttr, child, count);
				sameCount.put(child.getNodeName(), count + 1);
			}
		}
	}
}
