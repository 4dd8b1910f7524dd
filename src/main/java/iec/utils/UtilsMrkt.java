package iec.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UtilsMrkt {
	/** Opens url in the browser (or whatever handles it). */
	public static void openURL(Activity act, String url) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
