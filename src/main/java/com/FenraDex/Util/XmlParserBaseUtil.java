/*
 * DOM helpers that parse an XML file or stream into its root element and read text, CDATA,
 * attributes and counts from descendants. Parser and I/O errors are swallowed and produce a null
 * root, so callers must check for null before walking the tree. Every lookup goes through
 * getElementsByTagName, which searches all depths in document order. The "first match" can
 * therefore be nested below a direct child.
 */
package com.FenraDex.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParserBaseUtil {
	private final static String ENCODING = "UTF-8";

	/**
	 * The path is dirPath and fileName concatenated, and the file stream is closed in finally even
	 * when parsing fails.
	 */
	public static Element getRoot(String dirPath, String fileName) {
		Element root = null;
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder dombuild = domfac.newDocumentBuilder();
			FileInputStream in = new FileInputStream(new File(dirPath + fileName));
			try {
				Document doc = dombuild.parse(in);
				root = doc.getDocumentElement();
			} finally {
				in.close();
			}
		} catch (ParserConfigurationException e) {
		} catch (FactoryConfigurationError e1) {
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Unlike the file overload, this leaves closing the stream to the caller.
	 */
	public static Element getRoot(InputStream in) {
		Element root = null;
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder dombuild = domfac.newDocumentBuilder();
			Document doc = dombuild.parse(in);
			root = doc.getDocumentElement();
		} catch (ParserConfigurationException e) {
		} catch (FactoryConfigurationError e1) {
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Matches the first descendant at any depth and returns its trimmed text, or null when there
	 * is no match or its first child holds no text.
	 */
	public static String getSubElementValue(Element Father, String Son) {
		String temp = null;
		NodeList name = null;
		name = Father.getElementsByTagName(Son);
		if ((name != null) && (name.getLength() > 0)) {
			Node tempnode = name.item(0);
			tempnode = tempnode.getFirstChild();
			if (tempnode != null && tempnode.getNodeValue() != null) {
				temp = encodeUTF8(tempnode.getNodeValue().trim());
			}
		}
		return temp;
	}

	/**
	 * Returns the first child's value untrimmed, whether that child is text or CDATA; null when
	 * there is no match or the match is empty.
	 */
	public static String getSubElementCDATAValue(Element Father, String Son) {
		String temp = null;
		NodeList name = null;
		name = Father.getElementsByTagName(Son);
		if ((name != null) && (name.getLength() > 0)) {
			NodeList name1 = name.item(0).getChildNodes();
			if (name1.getLength() > 0) {
				temp = name1.item(0).getNodeValue();
			}
		}
		return temp;
	}

	/**
	 * getBytes uses the platform default charset and the bytes are then decoded as UTF-8. Where
	 * the default is UTF-8, as on Android, the string comes back unchanged.
	 */
	public static String encodeUTF8(String str) {
		return EncodingUtils.getString(str.getBytes(), ENCODING);
	}
	
	
	/**
	 * Same lookup as getSubElementCDATAValue but with the value trimmed; it calls
	 * getElementsByTagName up to three times.
	 */
	public static String getSubElementCDdataValue(Element fatherElement, String sonElementName) {
		return fatherElement.getElementsByTagName(sonElementName).getLength() > 0
				&& fatherElement.getElementsByTagName(sonElementName).item(0).getChildNodes().item(0) != null ? fatherElement
				.getElementsByTagName(sonElementName).item(0).getChildNodes().item(0).getNodeValue().trim()
				: null;
	}

	public static boolean stringToBoolean(String value) {
		// True only for "true" in any case; null or any other text gives false.
		return Boolean.parseBoolean(value);
	}

	public static Integer stringToInt(String value) {
		// Null passes through as null; otherwise the text must be a plain decimal. For example,
		// "12" gives 12, while " 12" throws NumberFormatException.
		return (value == null) ? null : Integer.parseInt(value);
	}

	/**
	 * Reads the attribute of the first match, trimmed; null when nothing matches, and per DOM an
	 * empty string when the match lacks the attribute.
	 */
	public static String getSubElementAttribute(Element fatherElement, String sonElementName, String attributeName) {
		return fatherElement.getElementsByTagName(sonElementName).getLength() > 0 ? ((Element) fatherElement
				.getElementsByTagName(sonElementName).item(0)).getAttribute(attributeName).trim() : null;
	}

	/**
	 * Counts matching descendants at any depth; 0 when none match.
	 */
	public static int getSubElementSize(Element fatherElement, String sonElementName) {
		return fatherElement.getElementsByTagName(sonElementName) != null ? fatherElement.getElementsByTagName(
				sonElementName).getLength() : -1;
	}

	/**
	 * Per DOM, an absent attribute gives an empty string, not null.
	 */
	public static String getCurrentElementAttribute(Element currentElement, String attributeName) {
		return currentElement.getAttribute(attributeName);
	}
}
