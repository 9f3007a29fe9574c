package com.norrolix.common.xml;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Edits DOM documents read by {@link XMLReader} and writes them to files (UTF-8, indented).
 */
public class XMLWriter {

	/**
	 * @param parent 父元素
	 * @param name 元素名
	 * @return the new element, appended as last child
	 */
	public Object addChildElement(Object parent, String name) {
		Node node = (Node) parent;
		return node.appendChild(node.getOwnerDocument().createElement(name));
	}

	/**
	 * Sets an attribute, replacing any old value.
	 */
	public void addAttribute(Object element, String name, String value) {
		((Element) element).setAttribute(name, value == null ? "" : value); //$NON-NLS-1$
	}

	/**
	 * Removes all attributes of an element.
	 */
	public void removeAttributes(Object element) {
		NamedNodeMap attributes = ((Element) element).getAttributes();
		while (attributes.getLength() > 0) {
			attributes.removeNamedItem(attributes.item(0).getNodeName());
		}
	}

	/**
	 * Removes all children of a node.
	 */
	public void removeChildNodes(Object node) {
		Node parent = (Node) node;
		while (parent.getFirstChild() != null) {
			parent.removeChild(parent.getFirstChild());
		}
	}

	/**
	 * Removes a node from its parent.
	 */
	public void removeNode(Object node) {
		Node child = (Node) node;
		if (child.getParentNode() != null) {
			child.getParentNode().removeChild(child);
		}
	}

	/**
	 * Writes a document to a file.
	 * @throws IllegalStateException when the file cannot be written
	 */
	public void write(Object document, File file) {
		try {
			removeBlankText((Node) document);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			transformer.transform(new DOMSource((Node) document), new StreamResult(file));
		} catch (Exception e) {
			throw new IllegalStateException(file.getPath(), e);
		}
	}

	/**
	 * Drops whitespace-only text nodes, so that indenting on every write does not pile up blank lines.
	 */
	private void removeBlankText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
				node.removeChild(child);
			} else {
				removeBlankText(child);
			}
			child = next;
		}
	}
}
