package com.FenraDex.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Element;

/** The XML reader beside the resources' file.xml: elements that hold no text, or whose first child is not what is read. */
public class XmlParserBaseUtilTest {
	@Test
	public void emptyNestedAndIndentedElementsAnswerWithoutFailing() throws Exception {
		Element root = XmlParserBaseUtil.getRoot(new ByteArrayInputStream(("<resource><empty/><nested><file name=\"a\"/></nested>"
				+ "<directory path=\" img \">\n  <file name=\"b\"/>\n</directory></resource>").getBytes("UTF-8")));
		assertNull(XmlParserBaseUtil.getSubElementCDATAValue(root, "empty"));
		assertNull(XmlParserBaseUtil.getSubElementValue(root, "nested"));
		assertEquals("img", XmlParserBaseUtil.getSubElementAttribute(root, "directory", "path"));
		assertNull(XmlParserBaseUtil.getSubElementAttribute(root, "missing", "path"));
	}
}
