/*
 * Checks the client's XML exchange against the local store server: each test builds a request
 * Node, sends it with XMLParser.sendXML and parses the reply into an XMLHandler, then asserts its
 * status, message and rows. setUp gives every test a fresh install, an activity context and a
 * server base that IAS_Config.initIAS sets again. The theme test checks a count and two list
 * pages. The other checks a repeated register and a server that cannot be reached.
 */
package iec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import iec.ias.coins.IAS_Config;
import iec.ias.xml.IASProductHandler;
import iec.testing.TestSupport;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

/** The store's request/answer round trip as IASMainActivity and the login use it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class XMLRoundTripTest {
	private Activity act;

	@Before
	public void setUp() {
		TestSupport.freshInstall();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// serverBase is static and the second test replaces it for a while, so each test starts
		// from null before initIAS fills it.
		XMLParser.serverBase = null;
		IAS_Config.initIAS(act); // takes the server from the manifest setting
	}

	/** As IASMainActivity.getListRequest builds it. */
	private Node listRequest(String lastUpdate) {
		Node request = IAS_Config.newBasicNode(act);
		request.addChildren("position", "");
		request.addChildren("lastid");
		request.addChildren("typecode");
		request.addChildren("updatetime", lastUpdate);
		return request;
	}

	/**
	 * Reads one column per given name, in that order, so getResultAtIndex(i)[k] holds the value of
	 * names[k]; the register check reads "email" at index 1.
	 */
	private static XMLHandler handler(final String... names) {
		return new XMLHandler() {
			@Override
			public String getElementAt(int index) {
				return names[index];
			}

			@Override
			public int getPropertyCount() {
				return names.length;
			}
		};
	}

	@Test
	public void themeListCountAndPages() {
		String since = "2024-03-20 13:40:00"; // newer (not month themes): 0008, 0010, 0011, 0012
		XMLHandler count = handler("ListCount");
		XMLParser.parse(XMLParser.sendXML("http://ias-server.example/project/ias/themelistcount.html",
				listRequest(since).trim()), count);
		assertTrue(count.isStatusSuccess());
		// The count leaves out month themes, as the server's select does, so it matches the four
		// rows on page 1.
		assertEquals("4", count.getResultAtIndex(0)[0]);

		// Rows arrive wrapped in List elements, which the server's response writes around each
		// row.
		IASProductHandler page = new IASProductHandler(IASProductHandler.theme_list) {
			@Override
			public String getListElement() {
				return "List";
			}
		};
		// With the server's page size of 10, subpage 2 starts at index (2 - 1) * 10 = 10, past the
		// four themes, so it has no rows.
		for (int subpage = 1; subpage <= 2; subpage++) {
			Node request = listRequest(since);
			request.addChildren("orderby", 1);
			request.addChildren("subpage", subpage);
			XMLParser.parse(XMLParser.sendXML("http://ias-server.example/project/ias/themelistnew.html", request.trim()), page);
			assertTrue(page.isStatusSuccess());
			if (subpage == 1) {
				assertEquals(4, page.getResultCount());
				String[] row = page.getResultAtIndex(0); // newest first
				// 24 is the number of theme fields; index 11 is update_time, 12 status and 9 the
				// content URL.
				assertEquals(24, row.length);
				assertEquals("AAAAA0012SRVAAA", row[0]);
				assertEquals("2024-04-03 15:30:00", row[11]);
				assertEquals("1", row[12]);
				// The content URL is built from the server's own base, so it must start with the
				// base the client sends to.
				assertTrue(row[9], row[9].startsWith(XMLParser.serverBase + "/files/AAAAA0012SRVAAA/"));
				assertEquals("AAAAA0008SRVAAA", page.getResultAtIndex(3)[0]);
			} else {
				assertEquals(0, page.getResultCount()); // the empty page that ends IASMainActivity's paging
			}
		}
	}

	@Test
	public void failingAnswerAndUnreachableServer() {
		// markup in a value travels as text both ways; a second register is refused with a reason
		String email = "o'neil&<b>\"" + System.nanoTime() + "\"@t.example";
		for (int i = 0; i < 2; i++) {
			Node request = IAS_Config.newBasicNode(act);
			request.addChildren("email", email);
			request.addChildren("pw", MD5.md5sumString("secret"));
			XMLHandler answer = handler("token", "email");
			XMLParser.parse(XMLParser.sendXML("http://nov.vendor.example/project/ias/register.html", request.trim()), answer);
			if (i == 0) {
				assertTrue(answer.isStatusSuccess());
				assertEquals(email, answer.getResultAtIndex(0)[1]);
			} else {
				assertFalse(answer.isStatusSuccess());
				assertEquals("This email is already registered", answer.getMessage());
				// A fail answer carries no List rows.
				assertEquals(0, answer.getResultCount());
			}
		}

		String server = XMLParser.serverBase;
		try {
			// The request still names ias-server.example, so an empty answer is expected only
			// because the client sends to serverBase.
			XMLParser.serverBase = "http://127.0.0.1:1"; // nothing listens there
			String xml = XMLParser.sendXML("http://ias-server.example/project/ias/themelistcount.html", listRequest("").trim());
			assertEquals("", xml);
			XMLHandler count = handler("ListCount");
			XMLParser.parse(xml, count);
			assertFalse(count.isStatusSuccess());
			assertEquals(0, count.getResultCount());
		} finally {
			// Restored even when an assertion fails, so later tests reach the server again.
			XMLParser.serverBase = server;
		}
	}
}
