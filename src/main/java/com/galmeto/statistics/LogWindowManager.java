/*
 * Shows a draggable overlay window that lists statistics records as they arrive, with one button
 * to collapse the list and one to clear it. showWindow builds the view, adapter and layout
 * parameters once and adds the window. addLog then appends records through the adapter and scrolls
 * to the newest; it does nothing until a window has been shown. StatManager calls both on the main
 * thread through its runOnMain helper. A touch listener on the root view moves the window by
 * rewriting layoutParams and calling updateViewLayout.
 */
package com.galmeto.statistics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LogWindowManager {
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private ListView listView;
    private TextView hideButton;
    private TextView clearButton;
    private LogAdapter adapter;
    /**
     * Tracks whether the list is visible; the hide button toggles it and swaps its label between
     * the show and hide strings.
     */
    private boolean expanded = true;
    /**
     * Raw screen position of the finger at ACTION_DOWN; each move is measured from here.
     */
    private float touchDownX;
    private float touchDownY;
    private float lastRawX;
    private float lastRawY;
    /**
     * Window origin captured at ACTION_DOWN, the base to which each move's finger offset is added.
     */
    float firstX = 0;
    float firstY = 0;

    public void showWindow(Context context) {
        // A window already exists, so repeated calls do nothing; rootView is reset to null only
        // when addView fails, which lets a later call try again.
        if(rootView == null) {
            this.context = context;
            Log.i("Answer_MyDialogManager", "创建 createSmallWindow");
            final WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater inflater = LayoutInflater.from(context);

            rootView = inflater.inflate(
                    R.layout.kk_log_list, null);
            listView = (ListView)findView(R.id.list);
            adapter = new LogAdapter(inflater);
            listView.setAdapter(adapter);
            hideButton = (TextView) findView(R.id.hide);
            hideButton.setOnClickListener(view -> {
                if(expanded) {
                    listView.setVisibility(View.GONE);
                    expanded = false;
                    hideButton.setText(R.string.kk_show);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    expanded = true;
                    hideButton.setText(R.string.kk_hide);
                }
            });
            clearButton = (TextView) findView(R.id.clear);
            clearButton.setOnClickListener(view -> {
                adapter.clearRecords();
            });

            // Layout parameters survive a failed add and are reused on the next attempt.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // Picks the overlay window type by platform level: TYPE_APPLICATION_OVERLAY from
                // Android O on, TYPE_TOAST up to API 19, and TYPE_PHONE in between.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if(android.os.Build.VERSION.SDK_INT<=19){
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                }else{
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                // Not focusable and not touch-modal, so key input stays with the app underneath
                // and touches outside the window pass through to it.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // Full width, sized to its content, anchored at the top and pushed down 130 dp.
                layoutParams.gravity = Gravity.TOP;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = 0;
                layoutParams.y = DensityUtils.dipToPx(130.0F);
                layoutParams.format = PixelFormat.TRANSLUCENT;
            }
            rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (layoutParams == null) {
                    return false;
                }
                float motionX = motionEvent.getRawX();
                float motionY = motionEvent.getRawY();

                // drag the floating window with the finger
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = motionX;
                        touchDownY = motionY;
                        firstX = layoutParams.x;
                        firstY = layoutParams.y;
                        Log.i("Answer_MyDialogManager", "down  firstX => " + firstX + ", firstY => " + firstY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Worked example: finger down at raw y 500 with the window at y 340, then
                        // moved to raw y 560, gives gapY 60 and a new y of 400; x works the same
                        // way.
                        float gapX = motionX - touchDownX;
                        float gapY = motionY - touchDownY;
                        Log.i("Answer_MyDialogManager", "move  firstX => " + firstX + ", firstY => " + firstY);
                        layoutParams.x = (int) (firstX + gapX);
                        layoutParams.y = (int) (firstY + gapY);
                        windowManager.updateViewLayout(rootView,layoutParams);
                        Log.i("wrn", "gapX = " + (gapX) + ", gapY = " + (gapY)
                            + ", x = " + (layoutParams.x) + ", y = " + (layoutParams.y));
                        lastRawX = motionX;
                        lastRawY = motionY;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchDownX = 0;
                        touchDownY = 0;
                        break;
                    default:
                        break;
                }

                // Consuming every event keeps the later MOVE and UP events of the gesture coming
                // to this listener.
                return true;
            }
            });

            // Adding an overlay can throw, for instance when the app may not draw over other apps;
            // the window is then dropped and a toast shows the open-window tip.
            try {
                windowManager.addView(rootView,layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                rootView = null;
                Toast.makeText(context, R.string.kk_open_window_tip, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void addLog(StatisticsRecord record) {
        if(adapter != null) {
            adapter.addRecord(record);
            // Scrolls to the newest entry after each append.
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Adapter over an in-memory list of records in arrival order; the list grows until
     * clearRecords empties it.
     */
    private class LogAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<StatisticsRecord> records;

        public LogAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            records = new ArrayList<>();
        }

        public void addRecord(StatisticsRecord record) {
            // Null records are ignored, so the list gains no row for them.
            if(record != null) {
                records.add(record);
                notifyDataSetChanged();
            }
        }

        public void clearRecords() {
            records.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        /**
         * Rows are read only by position inside getView, so no item object or stable id is
         * provided.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LogViewHolder holder;
            // View holder pattern: a recycled row keeps its TextView in its tag, so findViewById
            // runs only when a row is first inflated.
            if(view == null) {
                view = inflater.inflate(R.layout.kk_log_item, viewGroup, false);
                holder = new LogViewHolder();
                holder.textView = (TextView)view.findViewById(R.id.textview);
                view.setTag(holder);
            } else {
                holder = (LogViewHolder)view.getTag();
            }
            StatisticsRecord record = records.get(i);
            if(record != null) {
                String text = record.toString();
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                String event = record.getAction();
                // Each non-empty field is found as a |field| run inside the toString text and
                // coloured red; the +1 skips the leading bar. For text a|click|b and event click,
                // indexOf gives 1, so the span covers 2 to 7, the word click.
                if(!TextUtils.isEmpty(event)) {
                    int start = text.indexOf("|" + event + "|") + 1;
                    int end = start + event.length();
                    sb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // indexOf finds only the first occurrence, so if the page equals the action both
                // searches colour the same run.
                String page = record.getPage();
                if(!TextUtils.isEmpty(page)) {
                    int start = text.indexOf("|" + page + "|") + 1;
                    int end = start + page.length();
                    sb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                String remark = record.getRemark();
                if(!TextUtils.isEmpty(remark)) {
                    int start = text.indexOf("|" + remark + "|") + 1;
                    int end = start + remark.length();
                    sb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.textView.setText(sb);
            }
            return view;
        }

        class LogViewHolder {
            TextView textView;
        }
    }
}
