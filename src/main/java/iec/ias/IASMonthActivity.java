/*
 * Runs the inherited theme list against a monthly list URL with its own last-update preference
 * key, and swaps the top bar and tool bar for a month header whose help button opens the Indosat
 * help page. The list request carries only the basic node plus the update time. The feature-list
 * fetch is skipped by marking it as already ended.
 */
package iec.ias;

import android.os.Bundle;
import android.view.View;

import iec.ias.coins.IAS_Config;
import iec.utils.xml.Node;

public class IASMonthActivity extends IASMainActivity {

	@Override
	public String getServer() {
		return "http://themes.example/project/ias/monthlythemelist.html";
	}

	@Override
	public String lastUpdateTimePref() {
		return "last_upadte_2";
	}

	@Override
	public boolean isMonthTheme() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.ias_top_month).setVisibility(View.VISIBLE);
		findViewById(R.id.ias_top).setVisibility(View.GONE);
		findViewById(R.id.ias_tool_bar).setVisibility(View.GONE);
		
		findViewById(R.id.ias_top_month_help).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoIndosatHelpPage();
			}
		});
	}
	
	@Override
	Node getListRequest(String lastUpdatetime) {
		Node ret = IAS_Config.newBasicNode(this);
		ret.addChildren("updatetime", lastUpdatetime);
		return ret;
	}
	
	@Override
	public void updateFeatureThemeListFromServer() {
		featureRequestEnd = true;
	}

}
