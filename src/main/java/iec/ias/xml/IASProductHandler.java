package iec.ias.xml;

import iec.utils.xml.XMLHandler;

/**
 * Reads the rows of the store's lists: theme_list (the themes) or coin_list (the purchases of an account).
 * Property i of a row is the child element named getElementAt(i).
 */
public class IASProductHandler extends XMLHandler {
	public static final int theme_list = 0;
	public static final int coin_list = 1;

	private static final String[] THEME_LIST = new String[] { "code", "type", "name_en", "name_cn", "name_th",
			"price", "url_small", "url_banner", "url_large", "url_content", "filemd5", "update_time", "status",
			"appcode", "enauthor", "cnauthor", "thauthor", "endescription", "cndescription", "thdescription",
			"authoricon", "authorsite", "feature_time", "content_filesize" };
	private static final String[] COIN_LIST = new String[] { "record_id", "email", "theme_code", "coins",
			"deviceid", "appcode", "buytime", "source" };

	private final String[] properties;

	public IASProductHandler(int type) {
		properties = type == coin_list ? COIN_LIST : THEME_LIST;
	}

	@Override
	public String getElementAt(int index) {
		return properties[index];
	}

	@Override
	public int getPropertyCount() {
		return properties.length;
	}
}
