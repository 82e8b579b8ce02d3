/*
 * Shows a list of noble charge options and returns the one tapped to the caller. The tapped view's
 * Integer tag goes back as the "money" extra with RESULT_OK, and the activity closes. The back
 * button closes it without setting a result.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkfillmoney.R;

public class ChargeNobleActivity extends BaseActivity{
	ListView nobleList;
	NobleChargeAdapter nobleAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_charge_noble);
		
		initViews();
	}

	private void initViews() {
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_noble_title);
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChargeNobleActivity.this.finish();
			}
		});
		
		nobleList = (ListView)findViewById(R.id.nobleList);
		nobleAdapter = new NobleChargeAdapter(this);
		nobleList.setAdapter(nobleAdapter);
		nobleAdapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// The cast needs each item view's tag to be an Integer; any other tag type throws
				// ClassCastException.
				resultIntent.putExtra("money", ((Integer)v.getTag()).intValue());
				ChargeNobleActivity.this.setResult(RESULT_OK, resultIntent);
				ChargeNobleActivity.this.finish();
			}
		});
	}
}
