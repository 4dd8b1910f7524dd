/*
 * SAX handler that collects a server answer: the status and message elements directly under the
 * root, and one String[] row per list element. Subclasses supply the names and count of a row's
 * children. startElement and endElement track nesting depth to tell whose text is being gathered.
 * startDocument resets all state, so one handler can parse again; results are read through the
 * getters after parsing.
 */
package iec.utils.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a server answer:
 * &lt;response&gt;&lt;status&gt;success&lt;/status&gt;&lt;message&gt;..&lt;/message&gt;&lt;List&gt;..&lt;/List&gt;..&lt;/response&gt;.
 * Each element named getListElement() is one row; inside it property i is the child element named getElementAt(i),
 * "" when missing.
 */
public abstract class XMLHandler extends DefaultHandler {
	private String status = "";
	private String message = "";
	private final List<String[]> results = new ArrayList<String[]>();

	/**
	 * row is non-null while inside a row element, and rowDepth is that element's depth, so its
	 * direct children sit at rowDepth + 1.
	 */
	private String[] row;
	private int depth;
	private int rowDepth;
	private int propIndex = -1;
	private boolean inStatus, inMessage;
	private final StringBuilder text = new StringBuilder();

	/** @return the element name of property index in a row */
	public abstract String getElementAt(int index);

	public abstract int getPropertyCount();

	/** @return the element name of a row */
	public String getListElement() {
		return "List";
	}

	public boolean isStatusSuccess() {
		return "success".equalsIgnoreCase(status);
	}

	public int getResultCount() {
		return results.size();
	}

	public String[] getResultAtIndex(int index) {
		return results.get(index);
	}

	/** @return the message text of the answer, "" if none */
	public String getMessage() {
		return message;
	}

	@Override
	public void startDocument() {
		status = "";
		message = "";
		results.clear();
		row = null;
		depth = 0;
		propIndex = -1;
		inStatus = inMessage = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		String name = qName != null && qName.length() > 0 ? qName : localName;
		text.setLength(0);
		// Inside a row, status and message are ignored and a nested list element starts no new
		// row; only the row's direct children are matched against getElementAt.
		if (row == null) {
			if (name.equals(getListElement())) {
				row = new String[getPropertyCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = "";
				}
				rowDepth = depth;
			} else if (depth == 2 && name.equals("status")) {
				inStatus = true;
			} else if (depth == 2 && name.equals("message")) {
				inMessage = true;
			}
		} else if (depth == rowDepth + 1) {
			propIndex = -1;
			for (int i = 0; i < row.length; i++) {
				if (name.equals(getElementAt(i))) {
					propIndex = i;
					break;
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (row != null) {
			if (depth == rowDepth) {
				results.add(row);
				row = null;
			} else if (depth == rowDepth + 1 && propIndex >= 0) {
				// Deeper descendants clear the text at their own start and end, so
				// <name>a<b>x</b>c</name> keeps only "c".
				row[propIndex] = text.toString();
				propIndex = -1;
			}
		} else if (inStatus) {
			status = text.toString().trim();
			inStatus = false;
		} else if (inMessage) {
			message = text.toString();
			inMessage = false;
		}
		text.setLength(0);
		depth--;
	}
}
