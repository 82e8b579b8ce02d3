/*
 * Shows the user's verified name and ID number with most characters masked. It reads a
 * UserVerifyInfo passed in the intent under that class's simple name, and showInfo binds both
 * masked values to the layout.
 */
package com.galmeto.kk.zmcert;

import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.struct.UserVerifyInfo;
import com.galmeto.kkcommon.activity.BaseActivity;

public class DisplayPersonalActivity extends BaseActivity {
	private UserVerifyInfo verifyInfo;

	private TextView bankCardNameView;
	private TextView cardIdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_display_personal);
		verifyInfo =(UserVerifyInfo) getIntent().getSerializableExtra(UserVerifyInfo.class.getSimpleName());
		showInfo();
	}
	
	private void showInfo(){
		title(getString(R.string.kk_apply_persoanl_title));
		bankCardNameView = (TextView) findViewById(R.id.bank_card_name_content);
		cardIdView = (TextView) findViewById(R.id.card_id_content);
		bankCardNameView.setText(maskName(verifyInfo.certName));
		cardIdView.setText(maskCardNo(verifyInfo.certNo));
	}
	
	/**
	 * Keeps only the last character, so "ABC" becomes "**C"; an empty name gives an empty string.
	 */
	private String maskName(String name){
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			if(i < name.length() -1){
				builder.append("*");
			}else{
				builder.append(name.charAt(i));
			}
		}
		return builder.toString();
	}
	
	/**
	 * Keeps the first and last characters, so "123456" becomes "1****6"; a single character is
	 * kept as it is.
	 */
	private String maskCardNo(String cardNo){
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < cardNo.length(); i++) {
			if(i == 0 || i == cardNo.length() -1){
				builder.append(cardNo.charAt(i));
			}else{
				builder.append("*");
			}
		}
		return builder.toString();
	}
}
