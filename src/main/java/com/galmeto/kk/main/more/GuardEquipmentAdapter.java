/*
 * Backs a list view of PathInfo entries and shows at most the first ten. BaseListAdapter supplies
 * dataList and inflater. getCount caps the row count, and getItemView reuses a recycled row
 * through the view holder stored in its tag, then writes the entry's title and url into the two
 * text views.
 */
package com.galmeto.kk.main.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;
import com.galmeto.meshow.room.struct.PathInfo;

public class GuardEquipmentAdapter extends BaseListAdapter<PathInfo> {

    public GuardEquipmentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // at most 10 entries are shown
        int count;
        // Null data gives no rows, and eleven or more entries give exactly ten, so positions from
        // 10 up are never requested.
        if(dataList == null){
            count = 0;
        }else if(dataList != null && dataList.size() > 10){
            count = 10;
        }else{
            count = dataList.size();
        }

        return count;

    }

    @Override
    public View getItemView(int i, View view, ViewGroup viewGroup) {
        GuardEquipmentViewHolder viewHolder;
        // A fresh row is inflated and gets its holder as the tag. A recycled row hands its holder
        // back through getTag, so findViewById runs once per row.
        if (view == null) {
            view = inflater.inflate(R.layout.kk_activity_guard_equipment_item, viewGroup, false);
            viewHolder = new GuardEquipmentViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GuardEquipmentViewHolder) view.getTag();
        }
        if (dataList != null && dataList.size() > 0) {
            viewHolder.nameText.setText(dataList.get(i).title);
            viewHolder.typeText.setText(dataList.get(i).url);
        }
        return view;
    }

    static class GuardEquipmentViewHolder {
        TextView nameText;
        TextView typeText;

        GuardEquipmentViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.kk_guard_equipment_name);
            typeText = (TextView) view.findViewById(R.id.kk_guard_equipment_type);
        }

    }
}
