package iec.testing;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric's binary resources list every file below an asset folder by its path from there ("ias/<code>/t_icon.gif"
 * as "<code>/t_icon.gif"); a device lists the folder's own entries ("<code>"). This lists them as a device does.
 * robolectric.properties names it for every test.
 */
@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		Set<String> names = new LinkedHashSet<>();
		for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
			int slash = name.indexOf('/');
			names.add(slash < 0 ? name : name.substring(0, slash));
		}
		return names.toArray(new String[0]);
	}
}
