package com.norrolix.common.xml;

/**
 * Hands out the XML reader and writer.
 */
public class XMLHandlerFactory {

	private XMLHandlerFactory() {
	}

	public static XMLReader getXMLReader() {
		return new XMLReader();
	}

	public static XMLWriter getXMLWriter() {
		return new XMLWriter();
	}
}
