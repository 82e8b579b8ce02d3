/*
 * Hosts one home list fragment for a sub-category passed as the "cata" Serializable extra. The
 * title shows the sub-category's name, and the fragment comes from HomeFragmentFactory for a
 * StreamInfo built from its sort, name and source.
 */
package com.galmeto.kk.main.homeFrag;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.meshow.room.struct.SubCata;
import com.galmeto.meshow.struct.StreamInfo;

public class SectionRoomListActivity extends BaseFragmentActivity { 
	private SubCata subCata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_home_section_room_list);
		// The extra is required: setupViews and onResume use subCata without a null check.
		subCata = (SubCata)getIntent().getSerializableExtra("cata");
		setupViews();
	}
	
	@Override
	protected void onResume() {
		// The page name is "71" plus the sort, and it is set before super.onResume runs.
		BaseActivityCallback.pageName = "71"+subCata.sort;
		super.onResume();
	}
	
	private void setupViews() {
		((TextView)findViewById(R.id.kk_title_text)).setText(subCata.name);
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivityCallback)activityCallback).loginPending.set(true);
				onBackPressed();
			}
		});
		
		StreamInfo stream = new StreamInfo(subCata.sort, subCata.name);
		stream.cdnState = subCata.source;
		
		getSupportFragmentManager().beginTransaction().replace(R.id.room_root, HomeFragmentFactory.createFragment(stream)).commit();
	}

}
