/*
 * Shows picked photos in a grid of colNum columns with an add tile after them, up to a maximum
 * count (9 by default). Tapping the add tile runs showPickDialog, which checks storage, login and
 * network and then offers camera or gallery through KKService. The returned map's picPathResult
 * list passes through parseResult and addPicPaths to the adapter on the UI thread. The adapter
 * keeps a single list where type 1 is the add tile and type 2 a picture. It drops the add tile
 * when the grid fills, restores it after a delete, and reports each change to the PicGridListener.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.ActionSheet;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.ItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicGridView extends RelativeLayout {

    private static final String TAG = PicGridView.class.getSimpleName();

    private Context context;

    private RecyclerView recyclerView;

    private PicGridAdapter adapter;

    private View rootView;
    private int colNum = 3;
    private boolean showMainFlag = false;

    /**
     * Optional; the adapter callback checks it for null before each notification, so events before
     * setListener are dropped.
     */
    private PicGridListener listener;

    public interface PicGridListener {
        void onPicAdded();

        void onPicRemoved();
    }

    public void setListener(PicGridListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter ignores values of zero or less, and pictures already present are not trimmed to
     * a smaller maximum.
     */
    public void setMaxItemCount(int maxCount) {
        if (adapter != null)
            adapter.setMaxCount(maxCount);
    }

    public int getPicSize() {
        return adapter != null ? adapter.getPicCount() : 0;
    }

    public List<String> getPicUrls() {
        return adapter != null ? adapter.getPicUrls() : null;
    }

    /**
     * Returns a new list of local picture paths in grid order; null only when there is no adapter.
     */
    public List<String> getPicPaths() {
        return adapter != null ? adapter.getPicPaths() : null;
    }

    public PicGridView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // colNum and showMainFlag must be read before initView, because the layout manager and
        // adapter take them when they are built.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PicGridView);
        if (ta != null) {
            colNum = ta.getInt(R.styleable.PicGridView_colNum, 3);
            showMainFlag = ta.getBoolean(R.styleable.PicGridView_showMainFlag, false);
            ta.recycle();
        }
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot true, so the grid layout becomes a child of this view and
        // rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_pic_grid_layout, this, true);
        recyclerView = rootView.findViewById(R.id.pic_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, colNum);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts holding only the add tile; its callbacks send add taps to the pick
        // dialog and pass add and remove events on to the outer listener.
        adapter = new PicGridAdapter(showMainFlag, new PicGridAdapter.PicGridAdapterCallback() {
            @Override
            public void onAddClick() {
                showPickDialog();
            }

            @Override
            public void onPicAdded() {
                if (listener != null) {
                    listener.onPicAdded();
                }
            }

            @Override
            public void onPicRemoved() {
                if (listener != null) {
                    listener.onPicRemoved();
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    private ActionSheet actionSheet;

    //判断添加图片
    private void showPickDialog() {
        Logger.info(TAG, "doPickPhotoAction");
        // Each failed precondition shows a toast and opens no dialog: no mounted SD card, no
        // logged-in user, or a network type of 0, which is treated as offline.
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(R.string.kk_no_sdcard);
            return;
        }
        if (AppSettings.getInstance().getUserInfo() == null) {
            CommonUtil.showToast(R.string.kk_login_not_yet);
            return;
        }
        if (CommonUtil.getNetworkType(CommonUtil.getAppContext()) == 0) {
            CommonUtil.showToast(R.string.kk_error_no_network);
            return;
        }
        // A new sheet is built on every call; each item's handler starts its picker and then
        // dismisses the sheet held in the field.
        actionSheet = new ActionSheet(context);
        actionSheet.addItem(R.string.kk_take_photo_camera, R.color.kk_333333, view -> {
            pickCameraPhoto();
            actionSheet.dismiss();
        }, R.id.group_take_photo)
                .addItem(R.string.kk_take_mobile_grallery, R.color.kk_333333, view -> {
                    pickGalleryPhoto();
                    actionSheet.dismiss();
                }, R.id.group_photos);
        actionSheet.show();

    }

    private void pickGalleryPhoto() {
        // Limits the gallery selection to the free slots, so a full grid opens nothing.
        int maxSelection = getLeftEmptyCount();
        if (maxSelection <= 0) {
            return;
        }
        Logger.info(TAG, "pickGalleryPhoto maxSelection = " + maxSelection);
        // KKService is looked up by its simple class name; if the router returns none, the tap
        // does nothing.
        KKService service = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
        if (service != null) {
            service.showMutilSelect(context, maxSelection, stringObjectHashMap -> {
                Logger.info(TAG, "pickGalleryPhoto invoke  stringObjectHashMap = " + stringObjectHashMap);
                parseResult(stringObjectHashMap);
            });
        }
    }

    private void pickCameraPhoto() {
        Logger.info(TAG, "pickCameraPhoto");
        KKService service = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
        if (service != null) {
            // Camera results take the same route as gallery results; the free-slot limit is
            // applied later, inside addPics.
            service.openCamara(context, stringObjectHashMap -> {
                Logger.info(TAG, "pickCameraPhoto invoke  stringObjectHashMap = " + stringObjectHashMap);
                parseResult(stringObjectHashMap);
            });
        }
    }


    private void parseResult(HashMap<String, Object> stringObjectHashMap) {
        Logger.info(TAG, "parseResult stringObjectHashMap = " + stringObjectHashMap);
        if (stringObjectHashMap != null) {
            // Unchecked cast: picPathResult is expected to hold a list of path strings; a missing
            // key gives null, which addPicPaths ignores.
            List<String> picPaths = (List<String>) stringObjectHashMap.get("picPathResult");
            addPicPaths(picPaths);
        }
    }

    public void addPicPaths(List<String> paths) {
        if (paths != null && adapter != null) {
            // Posted to this view's message queue so the list change and notifyDataSetChanged run
            // on the UI thread, whatever thread delivered the result.
            post(new Runnable() {
                @Override
                public void run() {
                    adapter.addPics(paths);
                }
            });
        }
    }

    private int getLeftEmptyCount() {
        return adapter == null ? 0 : adapter.getLeftCount();
    }

    /**
     * Holds the grid items. The add tile, when present, stays last: it is appended at construction
     * and after deletes, and pictures are inserted in front of it.
     */
    static class PicGridAdapter extends RecyclerView.Adapter {
        private List<ItemInfo> items = new ArrayList<>();
        /**
         * Tracks whether a type 1 item is in items; the counting methods subtract one for it when
         * this is set.
         */
        private boolean hasAddItem = false;
        private int maxCount = 9;

        private PicGridAdapterCallback callback;
        private boolean showMainFlag;


        public PicGridAdapter(boolean showMainFlag, PicGridAdapterCallback callback) {
            this.callback = callback;
            this.showMainFlag = showMainFlag;
            addAddItem();
        }

        public void setMaxCount(int maxCount) {
            if (maxCount > 0) {
                this.maxCount = maxCount;
            }
        }

        /**
         * The flag allows at most one add tile, and appending puts it at the end.
         */
        private synchronized void addAddItem() {
            if (!hasAddItem) {
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.type = 1;
                items.add(itemInfo);
                hasAddItem = true;
            }
        }

        private synchronized void removeAddItem() {
            // Finds the add tile by type rather than by position, and clears the flag only if a
            // tile was actually removed.
            if (hasAddItem && items != null && items.size() != 0) {
                ItemInfo addItem = null;
                for (ItemInfo itemInfo : items) {
                    if (itemInfo.type == 1) {
                        addItem = itemInfo;
                        break;
                    }
                }
                if (addItem != null) {
                    items.remove(addItem);
                    hasAddItem = false;
                }
            }
        }

        /**
         * Returns null for a null or empty path so addPics can skip it; the path is kept in name.
         */
        private ItemInfo createPicItem(String picPath) {
            ItemInfo itemInfo = null;
            if (!TextUtils.isEmpty(picPath)) {
                itemInfo = new ItemInfo();
                itemInfo.type = 2;
                itemInfo.name = picPath;
            }
            return itemInfo;
        }

        public void addPics(List<String> picPaths) {
            if (picPaths == null || picPaths.size() == 0) {
                return;
            }
            // Worked example: with maxCount 9 and 7 pictures, left is 2. Given 3 paths, the list
            // is cut to the first 2, which equals left, so the add tile is removed and the grid
            // ends with 9 pictures.
            int left = getLeftCount();
            if (left <= 0) {
                return;
            }
            if (picPaths.size() > left) {
                picPaths = picPaths.subList(0, left);
            }
            // Filling the last free slots drops the add tile, so findAddItemIndex then returns -1
            // and the batch is appended.
            if (picPaths.size() == left) {
                removeAddItem();
            }
            List<ItemInfo> newItemInfos = new ArrayList<>();
            for (String picPath : picPaths) {
                ItemInfo itemInfo = createPicItem(picPath);
                if (itemInfo != null) {
                    newItemInfos.add(itemInfo);
                }
            }
            if (newItemInfos.size() > 0) {
                // With the add tile present, the pictures go in at its index so it stays last;
                // index 0 means the list holds only the tile, and -1 means there is no tile, so
                // they are appended.
                int addIndex = findAddItemIndex();
                if (addIndex > 0) {
                    items.addAll(addIndex, newItemInfos);
                } else if (addIndex == 0) {
                    items.addAll(0, newItemInfos);
                } else {
                    items.addAll(newItemInfos);
                }
            }
            // The refresh and the callback happen even when every path was empty and nothing was
            // added.
            notifyDataSetChanged();
            if (callback != null) {
                callback.onPicAdded();
            }
        }

        public void removePic(int position) {
            // getAdapterPosition returns -1 for a holder that is not bound to a position, and this
            // check turns that into a no-op.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            ItemInfo itemInfo = items.get(position);
            // Only pictures are removed; after a removal a full grid has a free slot again, so the
            // add tile is appended back at the end.
            if (itemInfo != null && itemInfo.type == 2) {
                items.remove(itemInfo);
            }
            if (!hasAddItem) {
                addAddItem();
            }
            notifyDataSetChanged();
            if (callback != null) {
                callback.onPicRemoved();
            }
        }

        /**
         * Relies on the add tile being last; returns -1 when there is no tile.
         */
        private int findAddItemIndex() {
            if (hasAddItem && items != null && items.size() != 0) {
                return items.size() - 1;
            }
            return -1;
        }

        /**
         * Free slots are maxCount minus the pictures. For example, maxCount 9 with 4 items
         * including the add tile gives 9 - (4 - 1) = 6, and an empty list gives maxCount.
         */
        public int getLeftCount() {
            if (getItemCount() == 0) {
                return maxCount;
            } else {
                return hasAddItem ? maxCount - (getItemCount() - 1) : maxCount - getItemCount();
            }
        }

        public int getPicCount() {
            if (items == null || items.size() == 0) {
                return 0;
            } else {
                return hasAddItem ? items.size() - 1 : items.size();
            }
        }

        public List<String> getPicUrls() {
            if (items == null) {
                return null;
            }
            List<String> picUrls = new ArrayList<>();
            for (ItemInfo itemInfo : items) {
                if (itemInfo.type == 2 && !TextUtils.isEmpty(itemInfo.url)) {
                    picUrls.add(itemInfo.url);
                }
            }
            return picUrls;
        }

        public List<String> getPicPaths() {
            if (items == null) {
                return null;
            }
            List<String> picPaths = new ArrayList<>();
            for (ItemInfo itemInfo : items) {
                if (itemInfo.type == 2 && !TextUtils.isEmpty(itemInfo.name)) {
                    picPaths.add(itemInfo.name);
                }
            }
            return picPaths;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createPicViewHolder(parent, viewType);
        }

        /**
         * Both holder kinds inflate the same item layout, which holds both the picture view and
         * the add view; each holder shows one and hides the other.
         */
        public PicGridBaseViewHolder createPicViewHolder(@NonNull ViewGroup parent, int viewType) {
            PicGridBaseViewHolder holder;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_meshow_pic_grid_item_layout, parent, false);
            if (viewType == 1) {
                holder = new PicGridAddViewHolder(itemView);
            } else {
                holder = new PicGridItemViewHolder(itemView, showMainFlag);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((PicGridBaseViewHolder) holder, position);
        }

        public void bindViewHolder(@NonNull PicGridBaseViewHolder picGridItemViewHolder, int position) {
            picGridItemViewHolder.bindItem(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's type field, 1 for the add tile and 2 for a picture;
            // positions past the end fall back to the add tile type.
            return items != null && position < items.size() ? items.get(position).type : 1;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }


        class PicGridAddViewHolder extends PicGridBaseViewHolder {

            public PicGridAddViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            @Override
            protected void initViews() {
                super.initViews();
                // Taps on the add view go to the adapter callback, which PicGridView sends on to
                // showPickDialog.
                addPicLayout.setOnClickListener(v -> {
                    if (callback != null) {
                        callback.onAddClick();
                    }
                });
            }

            @Override
            public void bindItem(ItemInfo itemInfo) {
                picLayout.setVisibility(GONE);
                addPicLayout.setVisibility(VISIBLE);
            }
        }

        class PicGridItemViewHolder extends PicGridBaseViewHolder {

            private ImageView picImage;
            private ImageView deleteImage;
            private View mainFlagView;
            /**
             * Assigned only after the base constructor has already run initViews.
             */
            private boolean showMainFlag = false;

            public PicGridItemViewHolder(@NonNull View itemView, boolean showMainFlag) {
                super(itemView);
                this.showMainFlag = showMainFlag;
            }

            /**
             * Runs from the base constructor, before this class's field initializers. The views
             * set here must keep having no initializer, or that initializer would overwrite them
             * with null.
             */
            @Override
            protected void initViews() {
                super.initViews();
                picImage = itemView.findViewById(R.id.pic_img);
                deleteImage = itemView.findViewById(R.id.pic_delete_img);
                mainFlagView = itemView.findViewById(R.id.pic_main_flag);
                // Taps on the picture do nothing; only the delete icon acts, removing the item at
                // the holder's current adapter position.
                picImage.setOnClickListener(v -> {
                });
                deleteImage.setOnClickListener(v -> {
                    removePic(getAdapterPosition());
                });
            }

            @Override
            public void bindItem(ItemInfo itemInfo) {
                super.bindItem(itemInfo);
                addPicLayout.setVisibility(GONE);
                picLayout.setVisibility(VISIBLE);
                // With showMainFlag set, the first grid position is marked as the main picture;
                // since the add tile stays last, position 0 is a picture whenever there is one.
                if (showMainFlag && getAdapterPosition() == 0) {
                    mainFlagView.setVisibility(VISIBLE);
                } else {
                    mainFlagView.setVisibility(GONE);
                }
                // A remote url is loaded in preference to the local path; either one is decoded as
                // a bitmap scaled to 100 dp square.
                if (item != null) {
                    if (!TextUtils.isEmpty(itemInfo.url)) {
                        Glide.with(CommonUtil.getAppContext())
                                .load(itemInfo.url)
                                .asBitmap()
                                .override(CommonUtil.dpToPx(100.0f), CommonUtil.dpToPx(100.0f))
                                .into(picImage);
                    } else if (!TextUtils.isEmpty(itemInfo.name)) {
                        Glide.with(CommonUtil.getAppContext())
                                .load(itemInfo.name)
                                .asBitmap()
                                .override(CommonUtil.dpToPx(100.0f), CommonUtil.dpToPx(100.0f))
                                .into(picImage);
                    }
                }
            }
        }

        /**
         * Base holder for both item kinds: the constructor calls initViews so subclasses find
         * their views there, and bindItem keeps the bound item.
         */
        abstract class PicGridBaseViewHolder extends RecyclerView.ViewHolder {
            protected View picLayout;
            protected View addPicLayout;
            protected ItemInfo item;

            public PicGridBaseViewHolder(@NonNull View itemView) {
                super(itemView);
                initViews();
            }

            protected void initViews() {
                picLayout = itemView.findViewById(R.id.pic_layout);
                addPicLayout = itemView.findViewById(R.id.add_pic_layout);
            }

            public void bindItem(ItemInfo itemInfo) {
                this.item = itemInfo;
            }
        }

        /**
         * Implemented in PicGridView: add tile taps, plus a notification after each addPics or
         * removePic call.
         */
        public interface PicGridAdapterCallback {
            void onAddClick();

            void onPicAdded();

            void onPicRemoved();
        }
    }

}
