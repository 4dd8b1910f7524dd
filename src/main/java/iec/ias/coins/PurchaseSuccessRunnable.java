/*
 * Applies a successful coin purchase on the main thread, posted by consumeIt with the server
 * result. It marks the theme purchased and builds the localized success message. If the button is
 * still enabled, it also starts the theme download and refreshes the coin display.
 */
package iec.ias.coins;

import android.app.Activity;
import android.widget.Button;
import android.widget.Toast;

import iec.ias.R;
import iec.ias.items.GeneralProduct;

import java.util.Locale;

class PurchaseSuccessRunnable implements Runnable {

	private final Activity act;
	private final Button purchaseBtn;
	private final String result;
	private final String themeCode;

	PurchaseSuccessRunnable(final String themeCode, final Activity act,
			final Button purchase_btn, final String resultStr) {
		this.themeCode = themeCode;
		this.act = act;
		this.purchaseBtn = purchase_btn;
		this.result = resultStr;
	}

	@Override
	public void run() {
		GeneralProduct.mSQL.updateDatas(themeCode, "purchase_state", "1");
		String namePara = "name_en";
		String lang = Locale.getDefault().getLanguage();
		if (lang.contains("th")) {
			namePara = "name_th";
		} else if (lang.contains("zh")) {
			namePara = "name_cn";
		}
		String name = GeneralProduct.mSQL
				.getDataByMainPrpt(themeCode, namePara);
		if (name == null || name.length() == 0) {
			name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en");
		}
		String success = String.format(
				act.getString(R.string.ias_purchase_success), name);
		// Both an enabled button and a purchased record are required, so a button that is already
		// disabled gets no second download.
		if (purchaseBtn != null && purchaseBtn.isEnabled()
				&& GeneralProduct.mSQL.isPurchased(themeCode)) {
			purchaseBtn.setEnabled(false);
			IAS_ActivityRoot.startDownloadTheme(purchaseBtn, themeCode);
			if (act instanceof Activity) {
				IAS_ActivityRoot.updateCoinTextViewOfAct(act);
			}
		}
		// The toast appears only when the result is exactly success; results that merely start
		// with it update state silently.
		if (result.equals("success"))
			Toast.makeText(act, success, Toast.LENGTH_LONG).show();
	}
}
