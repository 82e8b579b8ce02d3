/*
 * Main search screen: a keyword field, a recommended-rooms list and a history of past keywords,
 * with a result view that replaces the search view while results are shown. SearchHistoryPresenter
 * feeds the screen through the SearchContentView callbacks. A Timer asks the presenter to reload
 * recommended rooms every three minutes. A search starts from the Enter key, the search button or
 * a history tag, and all of them go through search(), which saves and reloads history. Subclasses
 * change the result area by overriding initViews and createResultView; they do not change the
 * flow.
 */
package com.galmeto.kk.main.search;

import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.debug.DebugCommands;
import com.galmeto.kk.main.search.adapter.HotSearchAdapter;
import com.galmeto.kk.main.search.result.SearchHistoryPresenter;
import com.galmeto.kk.widget.SearchFlowLayout;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.helper.LiveApplyHelper;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses may override initViews and createResultView; initViews runs from onCreate before the
 * presenter exists.
 */
public class SearchActivity extends BaseActivity implements SearchContentView {

    protected EditText searchEdit;
    protected LinearLayout recommendLayout;
    private ImageView searchButton;
    private ImageView clearButton;
    private ImageView backButton;
    private MyListView recommendListView;
    private SearchFlowLayout historyFlowLayout;
    private ImageView clearHistoryButton;
    private LinearLayout historyLayout;
    private HotSearchAdapter recommendAdapter;
    private List<String> historyKeywords;
    /**
     * The keyword of the last search; it is used to skip repeating a search whose results are
     * still on screen.
     */
    private String lastKeyword;
    private SearchResultView resultView;
    private View searchView;
    private SearchHistoryPresenter presenter;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Expects each clicked view's tag to hold an Integer history index. It removes that entry and
     * reloads the list.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            presenter.removeSearchHistory(position);
            presenter.loadSearchHistory();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_search);
        // The views must exist before the presenter attaches and the timer starts, because both
        // can call back into them.
        initViews();
        presenter = new SearchHistoryPresenter(this);
        presenter.attachView(this);
        startTimer();
    }

    private void startTimer(){
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Copied to a local because onDestroy sets presenter to null on another thread;
                // the null check then stays valid for the call that follows.
                SearchHistoryPresenter current = presenter;
                if (current != null) {
                    current.loadRecommendedRooms();
                }
                Logger.debug("ActivitySearch","start timer");
            }
        };
        // The first run is immediate (delay 0), then it repeats every 1000*60*3 = 180000 ms, that
        // is every three minutes, on the Timer's own background thread.
        timer.schedule(timerTask,0,1000*60*3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The result view is stopped first, then the presenter is detached and cleared, and
        // finally the timer is cancelled so no further reloads are scheduled.
        if (resultView != null) {
            resultView.stop();
        }
        presenter.detachView();
        presenter = null;
        if(timer != null){
            timer.cancel();
        }
    }

    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnClickListener(clickListener);
        searchEdit.setOnKeyListener(keyListener);

        searchButton = (ImageView) findViewById(R.id.search_btn);
        // The search button stays disabled and the clear button hidden until the text watcher sees
        // some text.
        searchButton.setEnabled(false);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(clickListener);

        backButton = (ImageView) findViewById(R.id.search_back);
        backButton.setOnClickListener(clickListener);

        recommendListView = (MyListView) findViewById(R.id.search_recommend_listview);
        historyFlowLayout = (SearchFlowLayout) findViewById(R.id.search_history_flow_layout);
        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        recommendLayout = (LinearLayout) findViewById(R.id.search_recommend_layout);
        clearHistoryButton = (ImageView) findViewById(R.id.search_btn_clear_history);
        clearHistoryButton.setOnClickListener(clickListener);
        historyKeywords = new ArrayList<String>();

        recommendAdapter = new HotSearchAdapter(this);
        recommendListView.setAdapter(recommendAdapter);
        recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInterestBean bean = (SearchInterestBean) recommendAdapter.getItem(position);
                openRecommendRoom(bean);
            }
        });

        searchView = findViewById(R.id.search_view);
        // The result view is created through the overridable factory and started immediately. It
        // stays hidden until the first search.
        resultView = createResultView(findViewById(R.id.search_result_view));
        resultView.start();

        searchButton.setOnClickListener(clickListener);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // This reads the text before the edit is applied. afterTextChanged then repeats
                // the check on the new text, so the final state follows the new text.
                if (searchEdit.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setEnabled(true);
                } else {
                    clearButton.setVisibility(View.GONE);
                    searchButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field also leaves any results and brings back the search view.
                if (searchEdit.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setEnabled(true);
                } else {
                    clearButton.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                    resultView.hide();
                    searchButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Default result view. CustomerServceSearchActivity overrides this to return a
     * SearchResultPanel.
     */
    protected SearchResultView createResultView(View root) {
        return new SearchResultView(this, root);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // The key action is not checked. A second event for the same press meets an unchanged
            // keyword with the results showing, so it is skipped.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Trimmed, so a keyword of only spaces counts as empty and does not search.
                String keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    // The same keyword is searched again only if its results were hidden. The
                    // history entry is saved before search(), so the history reload inside
                    // search() already contains it.
                    if (!keyword.equals(lastKeyword) || !resultView.isVisible()) {
                        presenter.saveSearchHistory(keyword);
                        search(keyword);
                        handled = true;
                    }
                }
            }
            // Returns true only when a search ran; otherwise the key falls through to the
            // EditText.
            return handled;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_edit:
                    // Tapping the field while results show returns to the search view so a new
                    // keyword can be typed.
                    if (resultView.isVisible()) {
                        resultView.hide();
                        searchView.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.search_btn:
                    // Unlike the Enter path, this key is not trimmed. DebugCommands gets the text
                    // first, and a search runs only when it returns false.
                    String key = searchEdit.getText().toString();
                    if(!DebugCommands.getInstance().execute(key)){
                        Logger.info("ActivitySearch", "oldKey == " + lastKeyword +", newkey == " + key);
                        if (!TextUtils.isEmpty(key)){
                            if (!key.equals(lastKeyword) || !resultView.isVisible()) {
                                presenter.saveSearchHistory(key);
                                search(key);
                            }
                        }
                    }

                    break;

                case R.id.search_clear:
                    // Setting empty text also fires the watcher, which hides the results on its
                    // own; the check below repeats that.
                    searchEdit.setText("");
                    if (resultView.isVisible()) {
                        resultView.hide();
                        searchView.setVisibility(View.VISIBLE);
                    }

                    break;
                case R.id.search_btn_clear_history:
                    presenter.clearSearchHistory();
                    historyLayout.setVisibility(View.GONE);
                    RemarkReporter.insertNormalPage(SearchActivity.this, "45", "4505");
                    break;

                case R.id.search_back:
                    // Back first leaves the results view; only from the search view does it leave
                    // the activity.
                    if (resultView.isVisible()) {
                        resultView.hide();
                        searchView.setVisibility(View.VISIBLE);
                    } else {
                        ((BaseActivityCallback) callback).loginPending.set(true);
                        onBackPressed();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the keyword, hides the keyboard and swaps the search view for the result view before
     * starting the query. Writing the key back into the field runs the text watcher, which enables
     * the search button for the non-empty key.
     */
    public void search(String key) {
        lastKeyword = key;
        CommonUtil.hideSoftInput(this, searchEdit);
        resultView.show();
        searchEdit.clearFocus();
        searchView.setVisibility(View.GONE);
        resultView.search(key);
        searchEdit.setText(key);
        // The cursor moves to the end only for keys of up to 14 characters. Longer keys keep
        // whatever selection setText leaves.
        if (key.length() <= 14) {
            searchEdit.setSelection(key.length());
        }
        // Reloads the history so the keyword saved just before this call shows up.
        presenter.loadSearchHistory();
    }

    /**
     * A null entry is ignored.
     */
    private void openRecommendRoom(SearchInterestBean bean){
        if(bean != null){
            long ownUserId = AppSettings.getInstance().getOwnUserId();
            // When the entry's userId equals the own user id, actorTag is 1 and
            // the config reports first launch, the live-apply check runs instead of opening a
            // room.
            if(bean.userId == ownUserId && bean.actorTag == 1 && ConfigManager.getInstance().getAppConfig().isFirstLaunch()){
                if (LiveApplyHelper.getInstance().checkApply(SearchActivity.this)) {
                    RoomUtils.checkStartLivePoster(SearchActivity.this);
                }
            }else{
                // Any other entry opens its room, tagged with the "Search.Hot" channel, and
                // reports the click.
                CommonUtil.openRoomWithFrom(this, bean.userId, bean.getRoomId(), bean.roomSource, bean.screenType, CommonUtil.buildChannelUrl(null, "Search.Hot"));
                RemarkReporter.insert2RoomRemark(this, "45", "4506", bean.userId, "", "");
            }
        }
    }

    @Override
    protected void onResume() {
        // The static page name is assigned before super.onResume(), so it is already set while the
        // base class resumes.
        BaseActivityCallback.pageName = "45";
        super.onResume();
        searchEdit.requestFocus();
        presenter.loadSearchHistory();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press (ACTION_DOWN) is checked, so one gesture triggers this once. The event is
        // passed to super in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            try {
                if (isOutsideEditText(v, ev)) {
                    hideKeyboard(v.getWindowToken());
                    searchEdit.clearFocus();
                    // A touch outside the field also hides the keyboard and clears focus.
                    recommendListView.setCanScrol(false);
                }else{
                    recommendListView.setCanScrol(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Null or other views give false. Example: a field at left 40, top 100, size 600x80
     * spans x 40..640 and y 100..180; a touch at (300,150) is inside, so false, while (300,200) is
     * outside, so true.
     */
    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // Strict comparisons mean a touch exactly on an edge counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The token is not used; the keyboard is always hidden through searchEdit.
     */
    private void hideKeyboard(IBinder token) {
        CommonUtil.hideSoftInput(SearchActivity.this, searchEdit);
    }

    @Override
    public void showRecommendList(ArrayList<SearchInterestBean> beanList, String name) {
        // A null or empty list leaves the current recommendations and their visibility as they
        // were.
        if(beanList != null && beanList.size() > 0){
            Logger.info("ActivitySearch", beanList.toString());
            recommendLayout.setVisibility(View.VISIBLE);
            // The adapter is cleared and then refilled, so each delivery replaces the previous
            // items instead of adding to them.
            recommendAdapter.clear();
            recommendAdapter.setItems(beanList);
            recommendAdapter.setPortraitPrefix(name);
            recommendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showHistoryList(List<String> historyList) {
        // An empty history does not hide the section; only the clear-history button hides it.
        if(historyList != null && historyList.size() > 0){
            historyLayout.setVisibility(View.VISIBLE);
            historyFlowLayout.setCommentTexts(historyList, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = ((TextView)v).getText().toString();
                    // A tapped tag searches its text, saves it again and reloads the history.
                    search(text);
                    presenter.saveSearchHistory(text);
                    presenter.loadSearchHistory();
                    RemarkReporter.insertNormalPage(SearchActivity.this, ((BaseActivityCallback) callback).pageName, "4502");
                }
            });
        }
    }
}
