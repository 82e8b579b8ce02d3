/*
 * Renders a row of sub-category buttons in a list and reports which one the user picks.
 * appendCatalogue stores the SubCata list, swaps out any type-5 column for a new SourceInfo that
 * carries it, and refreshes. getView first returns whatever the superclass builds. For type 5 it
 * fills the row's container with one item view per sub-category, and rebuilds those views only
 * when the list was replaced or the child count differs. Clicking an item moves the highlight from
 * the previous one to it and notifies catalogueListener.
 */
package com.galmeto.kk.main.homeFrag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.util.widget.PinnedSectionListView;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.struct.SourceInfo;
import com.galmeto.meshow.room.struct.SubCata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
* 首页二级分类的listview的adapter
*/
public class CatalogueAdapter extends HomeListAdapter implements PinnedSectionListView.PinnedAdapter {
    private static final String tag=CatalogueAdapter.class.getSimpleName();
    public ArrayList<SubCata> subCatalogues;
    OnCatalogueSelectedListener catalogueListener;
    /**
     * Holder of the highlighted item; null until the first build, and set back to null on each
     * rebuild.
     */
    CatalogueItemHolder selectedItem;
    /**
     * Set by appendCatalogue and cleared when getView rebuilds the items, so the same list object
     * is rebuilt once after each append.
     */
    boolean cataloguesChanged;

    public interface OnCatalogueSelectedListener{
        public void onCatalogueSelected(SubCata catalogue);
    }

    public void setCatalogueListener(OnCatalogueSelectedListener catalogueListener) {
        this.catalogueListener = catalogueListener;
    }

    public CatalogueAdapter(Context context){
        super(context);
    }

    @Override
    public int getHeaderCount() {
        return 0;
    }

    @Override
    protected int[] getViewTypes() {
        // Type 1 is the only view type listed as a room type here.
        return new int[]{1};
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to be below this count, so types 0 to
        // 5, including the catalogue type 5, fit.
        return 6;
    }

    // 以下接口方法不需要具体实现
    @Override
    public boolean isRoomViewType(int viewType) {
        return false;
    }

    @Override
    public void onViewAttached(View view) {
        // do nothing
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null result from the superclass means it handled this position, so the catalogue
        // code only runs when it returns null.
        View superView = super.getView(position, convertView, parent);

        if(superView!=null){
            return superView;
        }

        int viewType = getItemViewType(position);
        // Type 5 is the column type that appendCatalogue adds; any other type the superclass did
        // not handle gets null.
        if (viewType == 5){
            CatalogueHolder holder;
            if(convertView==null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_hall_sub_catalogue,parent,false);
                holder = new CatalogueHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (CatalogueHolder) convertView.getTag();
            }

            // A null or empty list leaves the container with whatever children it already has.
            if(subCatalogues!=null&&subCatalogues.size()>0){
                // Item views are rebuilt when the child count differs from the list size or a new
                // list has been appended since the last build.
                if(cataloguesChanged||holder.container.getChildCount()!=subCatalogues.size()){
                    cataloguesChanged = false;
                    // Clearing the selection before rebuilding makes item 0 the highlighted one
                    // after every rebuild.
                    selectedItem = null;
                    holder.container.removeAllViews();
                    for(int i=0;i<subCatalogues.size();i++){
                        final SubCata c = subCatalogues.get(i);
                        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_hall_sub_catalogue_item,holder.container,false);
                        final CatalogueItemHolder viewHolder = new CatalogueItemHolder(itemView);
                        viewHolder.setName(c.name);
                        // The previous item is unhighlighted before the listener runs, and the
                        // clicked one is highlighted after. Clicking the item that is already
                        // selected notifies the listener again.
                        itemView.setOnClickListener(v -> {
                            selectedItem.setUnselected();
                            if(catalogueListener!=null) catalogueListener.onCatalogueSelected(c);
                            selectedItem = viewHolder;
                            selectedItem.setSelected();
                        });
                        holder.container.addView(itemView);
                        if(selectedItem==null&&i==0){
                            selectedItem = viewHolder;
                            selectedItem.setSelected();
                        }
                    }
                }
            }
        }else{
            return null;
        }
        return convertView;
    }

    static class CatalogueHolder {
        LinearLayout container;
        public CatalogueHolder(View container){
            this.container = container.findViewById(R.id.catalogue_container);
        }
    }

    static class CatalogueItemHolder {
        public  View itemView;
        public TextView nameView;

        public CatalogueItemHolder(View container){
            this.itemView = container;
            this.nameView = this.itemView.findViewById(R.id.catalogue_name);
        }

        public void setName(String name){
            nameView.setText(name);
        }

        public void setUnselected(){
            itemView.setBackgroundResource(R.color.kk_background_white);
            nameView.setTextColor(ResourceUtil.getColorRes(R.color.kk_666666));
        }

        public void setSelected(){
            itemView.setBackgroundResource(R.drawable.kk_bg_corner_22_ffd630);
            nameView.setTextColor(ResourceUtil.getColorRes(R.color.kk_333333));
        }
    }

    /**
     * Clears the inherited room list and type-1 columns. subCatalogues is left as it is, so
     * hasCatalogues gives the same result afterwards.
     */
    public void clearCatalogues(){
        if(roomList!=null) {
            roomList.clear();
        }
        removeColumnsOfType(1);
        notifyDataSetChanged();
    }

    public boolean hasCatalogues(){
        return subCatalogues!=null&&subCatalogues.size()>0;
    }

    @Override
    public void sortColumnsByType(List<SourceInfo> columns){
        // Type 0 sorts before type 5, type 5 before every other type, and the rest sort in
        // ascending order. Example: types 3, 5, 0, 1 become 0, 5, 1, 3.
        Collections.sort(columns, (source1, source2) -> {
            int ret = 1;
            int t1 = source1.getType(), t2 = source2.getType();
            if(t1==5) {
                if(t2!= 0){
                    ret = -1;
                }
            }else if(t2==5){
                if(t1== 0){
                    ret = -1;
                }
            }else{
                ret = t1-t2;
            }
            return ret;
        });
    }

    /**
     * Type-5 columns are removed before the new one is added. The new column has code and type 5
     * and carries the list as its payload.
     */
    public void appendCatalogue(ArrayList<SubCata> catalogues) {
        subCatalogues = catalogues;
        cataloguesChanged = true;
        removeColumnsOfType(5);
        SourceInfo catalogue = new SourceInfo();
        catalogue.setCode(5);
        catalogue.setType(5);
        catalogue.setPayload(catalogues);
        columnList.add(catalogue);
        Logger.info(tag,"append catalogue for adapter ,add ok ");
        notifyDataSetChanged();
    }

}
