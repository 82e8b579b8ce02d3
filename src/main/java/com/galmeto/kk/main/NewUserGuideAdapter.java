/*
 * A RecyclerView adapter that shows new-user guide entries, each as a poster image, a title and a
 * description. setItems replaces the list contents in place and refreshes every row. The
 * RecyclerView callbacks forward to inflateViewHolder and bindItem. A single outside click
 * listener receives each clicked entry as the tag of the clicked view.
 */
package com.galmeto.kk.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.struct.NewUserGuideCata;
import com.galmeto.kkcommon.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class NewUserGuideAdapter extends RecyclerView.Adapter {

    private final static String TAG = NewUserGuideAdapter.class.getSimpleName();
    private Context context;
    /**
     * Created in the constructor and only cleared and refilled afterwards, so it holds the
     * adapter's own copy and later changes to a caller's list do not show up.
     */
    private List<NewUserGuideCata> items;
    private OnClickListener onItemClickListener;

    public NewUserGuideAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Passing null clears the list.
     */
    public void setItems(List<NewUserGuideCata> newItems) {
        this.items.clear();
        if (newItems != null) this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public GuideViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new GuideViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_new_user_guide_item, parent, false));
    }

    public void bindItem(GuideViewHolder holder, int position) {
        NewUserGuideCata item = items.get(position);
        // A null entry returns before any binding, so a recycled holder keeps showing the previous
        // row's content.
        if (item == null) return;
        final NewUserGuideCata cata = item;
        // The application context is used so the image load is not tied to an activity lifecycle;
        // the corner shade shows until the bitmap arrives.
        Glide.with(context.getApplicationContext())
                .load(item.posterPath)
                .asBitmap()
                .placeholder(R.drawable.kk_corner_shade)
                .into(holder.posterImage);
        holder.titleView.setText(item.title == null ? "" : item.title);
        holder.descView.setText(item.desc == null ? "" : item.desc);
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so a listener set after binding
                // still applies.
                if (onItemClickListener == null) return;
                // The clicked item travels to the listener as the view's tag
                v.setTag(cata);
                onItemClickListener.onClick(v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class GuideViewHolder extends RecyclerView.ViewHolder {

        private RoundAngleImageView posterImage;
        private TextView titleView;
        private TextView descView;

        GuideViewHolder(View itemView) {
            super(itemView);
            posterImage = (RoundAngleImageView) itemView.findViewById(R.id.poster);
            titleView = (TextView) itemView.findViewById(R.id.title);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates GuideViewHolder instances.
        bindItem((GuideViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

}
