package com.norrolix.common.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads XML files as DOM documents and finds nodes by XPath 1.0 relative to a node.
 * Documents and nodes are handed around as Object (DOM nodes underneath).
 */
public class XMLReader {

	/**
	 * @param file XML 文件
	 * @return the document
	 * @throws IllegalStateException when the file cannot be read or parsed
	 */
	public Object parse(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new IllegalStateException(file.getPath(), e);
		}
	}

	/**
	 * @param document 文档
	 * @return the root element
	 */
	public Object getRootElement(Object document) {
		return ((Document) document).getDocumentElement();
	}

	/**
	 * @param context 起始节点
	 * @param xpath 相对于起始节点的 XPath
	 * @return the first node found, or null
	 */
	public Object getNode(Object context, String xpath) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(xpath, e);
		}
	}

	/**
	 * @param context 起始节点
	 * @param xpath 相对于起始节点的 XPath
	 * @return the nodes found, in document order
	 */
	public List<Object> getNodeList(Object context, String xpath) {
		NodeList nodes;
		try {
			nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(xpath, e);
		}
		List<Object> list = new ArrayList<Object>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(nodes.item(i));
		}
		return list;
	}

	/**
	 * @param node 元素
	 * @param name 属性名
	 * @return the attribute's value, null when the node has no such attribute
	 */
	public String getAttributeValue(Object node, String name) {
		if (!(node instanceof Element) || !((Element) node).hasAttribute(name)) {
			return null;
		}
		return ((Element) node).getAttribute(name);
	}
}
