// Stand-in for the DirectTap cross-promotion SDK (com.directtap.DirectTap).
// Here nothing is fetched: Starter.start does nothing and Icon.build gives a plain placeholder view (DirectTapIcon).
package com.directtap;

import android.app.Activity;

public class DirectTap {
	public static class Starter {
		public Starter(Activity activity, String appId) {
		}

		public Starter setTestMode(boolean testMode) {
			return this;
		}

		public void start() {
		}
	}

	public static class Icon {
		private final Activity activity;
		private int iconSize;

		public Icon(Activity activity) {
			this.activity = activity;
		}

		public Icon setIconNumber(int iconNumber) {
			return this;
		}

		/** @param iconSize the icon's side in dp */
		public Icon setIconSize(int iconSize) {
			this.iconSize = iconSize;
			return this;
		}

		public Icon setRefreshTimeInterval(long millis) {
			return this;
		}

		public Icon setIconOrientation(int orientation) {
			return this;
		}

		public DirectTapIcon build() {
			return new DirectTapIcon(activity, iconSize);
		}
	}
}
