/*
 * Builds a flat XML request. It has a root element named at construction and an ordered list of
 * name/value text children. trim, and toString through it, serializes them after an XML
 * declaration. Values are escaped; element names are written as given.
 */
package iec.utils.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for the store's server: a root element holding named text children, in the order added.
 * trim() gives the XML document.
 */
public class Node {
	private final String name;
	private final List<String[]> children = new ArrayList<String[]>();

	public Node(String name) {
		this.name = name;
	}

	public Node addChildren(String name, String value) {
		// A null value is stored as "", so trim writes an empty element instead of failing in
		// escape.
		children.add(new String[] { name, value == null ? "" : value });
		return this;
	}

	/** Adds an empty element. */
	public Node addChildren(String name) {
		return addChildren(name, "");
	}

	public Node addChildren(String name, int value) {
		return addChildren(name, String.valueOf(value));
	}

	/**
	 * @return &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;name&gt;&lt;child&gt;value&lt;/child&gt;...&lt;/name&gt;
	 */
	public String trim() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append('<').append(name).append('>');
		for (String[] child : children) {
			// Names go in unescaped, so they must already be valid XML element names.
			sb.append('<').append(child[0]).append('>').append(escape(child[1])).append("</").append(child[0]).append('>');
		}
		sb.append("</").append(name).append('>');
		return sb.toString();
	}

	/**
	 * Replaces the five XML special characters with entities, so a<b & c becomes a&lt;b &amp; c; a
	 * null s throws NullPointerException.
	 */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return trim();
	}
}
