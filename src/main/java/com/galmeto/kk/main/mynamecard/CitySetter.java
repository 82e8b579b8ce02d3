/*
 * Lets the user pick a city from a two-level list and returns the choice to the caller. onCreate
 * reads a GBK-encoded JSON asset and splits its entries into top-level groups (parent_id 0) and
 * children keyed by parent id. It then sorts the groups and hands both lists to CityListAdapter. A
 * child tap reads the RankedItem stored in the row's tag and returns it under the extra "cityId"
 * with RESULT_OK before finishing. onDestroy clears and drops the shared lists.
 */
package com.galmeto.kk.main.mynamecard;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.RemarkReporter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySetter extends ExpandableListActivity{
	private ArrayList<RankedItem> cities;
	/**
	 * Children keyed by parent_id; the adapter looks them up with each group's rank, so a group
	 * shows children only where rank equals their parent_id.
	 */
	private SparseArray<ArrayList<RankedItem>> citiesByParent;
	private CityListAdapter adapter;
	
	class CityListAdapter extends BaseExpandableListAdapter {
		private ArrayList<RankedItem> groups = new ArrayList<RankedItem>();
		private SparseArray<ArrayList<RankedItem>> childrenByParent;
		
		/**
		 * A null group list is ignored and leaves the previous data in place.
		 */
		void setData(ArrayList<RankedItem> groups, SparseArray<ArrayList<RankedItem>> childrenByParent) {
			if (groups != null) {
				this.groups = groups;
				this.childrenByParent = childrenByParent;
			}
		}
		
		/**
		 * The lists are shared with the activity, so clearing them here also empties the
		 * activity's copies.
		 */
		void clearData(){
			if (groups != null) {
				groups.clear();
			}
			groups = null;
			
			if (childrenByParent != null) {
				childrenByParent.clear();
			}
			childrenByParent = null;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// No null check here; callers must stay below getChildrenCount, which returns 0 for a
			// group without children.
			return childrenByParent.get(groups.get(groupPosition).rank).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<RankedItem> children = childrenByParent.get(groups.get(groupPosition).rank);
			return children == null ? 0 : children.size();
		}
		
		public TextView createItemView(boolean isChild) {
			// Height is a fixed 100 pixels and only the left padding scales with screenDensity; at
			// density 2.0, children get 80 px and groups 60 px.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 100);
			
			TextView itemView = new TextView(CitySetter.this);
			
			itemView.setId(R.id.city_setter_list_item);
			itemView.setTextSize(14);
			itemView.setTextColor(Color.BLACK);
			itemView.setLayoutParams(lp);
			itemView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			if (isChild) {
				itemView.setPadding((int)(40 * AppEnvironment.screenDensity), 0, 0, 0);
			} else {
				itemView.setTypeface(Typeface.DEFAULT_BOLD);
				itemView.setPadding((int)(30 * AppEnvironment.screenDensity), 0, 0, 0);
			}
			
			return itemView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View itemView = convertView;
			
			if (itemView == null) {
				itemView = createItemView(true);
			}
			
			RankedItem city = (RankedItem) getChild(groupPosition, childPosition);
			
			// The tag is how onChildClick finds the selected city, so it is set again on every
			// bind of a recycled view.
			itemView.setTag(city);
			((TextView)itemView).setText(city.label);
			
			return itemView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			View itemView = convertView;
			
			if (itemView == null) {
				itemView = createItemView(false);
			}
			
			((TextView)itemView).setText(((RankedItem)getGroup(groupPosition))
					.label);
			
			return itemView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// The ids are the positions returned by getGroupId and getChildId.
			return true;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_namecard_city_setter);
		
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_city_set);
		((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                RemarkReporter.insertNormalPage(CitySetter.this, "73", "98");
            }


        });
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        
        cities = new ArrayList<RankedItem>();
        citiesByParent = new SparseArray<ArrayList<RankedItem>>();
        
        loadCities();
        
        // Sorts only the top-level groups by RankedItem's natural ordering; child lists keep the
        // order of the file.
        Collections.sort(cities);
        
        adapter = new CityListAdapter();
        
        adapter.setData(cities, citiesByParent);
        
        setListAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RemarkReporter.insertNormalPage(this, "73", "97");

    }

    @Override
    protected void onResume() {
        super.onResume();
        RemarkReporter.insertNormalPage(this, "73", "99");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

		if (adapter != null) {
			adapter.clearData();
		}
        adapter = null;

		if (cities != null) {
			cities.clear();
		}
		cities = null;


		if (citiesByParent != null) {
			citiesByParent.clear();
		}
		citiesByParent = null;

    }

    @Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent();
		// The extra holds the whole RankedItem, not just an id.
		intent.putExtra("cityId", (RankedItem)v.getTag());
		setResult(RESULT_OK, intent);
		finish();
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	/**
	 * Each array element must be an object with id, parent_id and name. A JSONException stops the
	 * loop but keeps the entries already added. If readCityFile returned an empty string, parsing
	 * fails at once and both lists stay empty.
	 */
	private void loadCities() {
		JSONArray jsonArray;
		String cityJson = readCityFile();
		
		try {
			jsonArray = new JSONArray(cityJson);
			int jsonLength = jsonArray.length();
			for (int index = 0; index < jsonLength; index++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(index);
				
				int id = jsonObject.getInt("id");
				int parentId = jsonObject.getInt("parent_id");
				String name = jsonObject.getString("name");
				
				RankedItem city = new RankedItem(id, parentId, name);
				
				if (parentId == 0) {
					cities.add(city);
				} else {
					// Creates the child list the first time a parent id appears.
					if (citiesByParent.get(parentId) == null) {
						citiesByParent.put(parentId, new ArrayList<RankedItem>());
					}
					
					citiesByParent.get(parentId).add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String readCityFile() {
		StringBuilder cityJson = new StringBuilder();

		try {
			InputStream is = getResources().getAssets().open("kktv/city.dat");
			// is.available() sizes the buffer and a single read fills it, so the whole asset is
			// expected to arrive in one call.
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			// The bytes are decoded as GBK, so the asset must be stored in that charset.
			cityJson.append(new String(b, "gbk"));
		} catch (Exception e) {
			// On any read failure the builder stays empty and an empty string is returned.
			e.printStackTrace();
		}
		
		return cityJson.toString();
	}
	
}
