/*
 * Shows the logged-in user's own comments and own mimi posts in two pull-to-refresh lists on a
 * two-screen ScrollLayout, switched by tab buttons or by swiping. Each list is filled by a
 * background thread that fetches one page through AppContext and posts a Message to that list's
 * Handler: what holds the item count or -1, arg1 the action code, and obj the page or the
 * AppException. The handlers are created on the UI thread, so they replace or append the backing
 * list there, set a per-list load state and footer text, and end a pull refresh. Scrolling onto
 * the footer while the state is 1 asks for the next page. A long press offers two server
 * operations, and a per-item Handler removes the item when one succeeds.
 */
package com.ai9475.mimi.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.adapter.ListViewMimiAdapter;
import com.ai9475.mimi.adapter.ListViewMimiAndCommentAdapter;
import com.ai9475.mimi.bean.Mimi;
import com.ai9475.mimi.bean.MimiAndComment;
import com.ai9475.mimi.bean.MimiAndCommentList;
import com.ai9475.mimi.bean.MimiList;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;
import com.ai9475.mimi.widget.PullToRefreshListView;
import com.ai9475.mimi.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity {

    private LinearLayout mBack;
    private TextView mTopbarTitle;

    /**
     * Values of the list state fields: 1 lets a scroll to the footer start the next page load, and
     * 2 is set while that load runs so that further scroll events start no second request.
     */
    private static final int DATA_LOAD_ING = 0x001;
    private static final int DATA_LOAD_COMPLETE = 0x002;
    private static final int HEAD_MY_MIMI_CATALOG = 0x01;
    private static final int HEAD_MY_COMMENT_CATALOG = 0x02;

    /**
     * Screen indexes of the ScrollLayout: the comment list is screen 0 and the mimi list screen 1,
     * matching the cases in OnViewChange and the values given to setToScreen.
     */
    private static final int SCREEN_MY_COMMENT = 0;
    private static final int SCREEN_MY_MIMI = 1;

    /**
     * Each adapter is built over the list object below, so the handlers change these lists in
     * place and then call notifyDataSetChanged; the lists must never be swapped for new objects.
     */
    private ListViewMimiAndCommentAdapter lvMyCommentAdapter;
    private ListViewMimiAdapter lvMyMimiAdapter;
    private List<Mimi> lvMyMimiData = new ArrayList<Mimi>();
    private List<MimiAndComment> lvMyCommentData = new ArrayList<MimiAndComment>();
    private View lvMyCommentAdapter_footer;
    private View lvMyMimi_footer;
    private TextView lvMyCommentAdapter_foot_more;
    private TextView lvMyMimi_foot_more;
    private ProgressBar lvMyCommentAdapter_foot_progress;
    private ProgressBar lvMyMimi_foot_progress;
    /**
     * Running count of items received for each list, used to work out the next page index; it is
     * set on a replace, grows on an append, and drops by one when an item is deleted.
     */
    private int lvMyCommentSumData;
    private int lvMyMimiSumData;

    private PullToRefreshListView mprLvMyComment;
    private PullToRefreshListView mprLvMyMimi;

    /**
     * Receive page results from loadLvMyCommentCatalogData and loadLvMyMimiCatalogData; they are
     * assigned at the end of the init methods.
     */
    private Handler mMyCommentHandler;
    private Handler mMyMimiHandler;

    private int curHeadTag = HEAD_MY_COMMENT_CATALOG;
    private int curScreen = SCREEN_MY_COMMENT;
    // list state: 1 more available, 2 loading, 3 all loaded, 4 empty
    private int curMyCommentDataState;
    private int curMyMimiDataState;
    private String curTitleLV;

    private AppContext appContext;

    private ScrollLayout mScrollLayout;
    private int mViewCount;
    private int mCurSel;
    private Button my_mimi_btn, my_comment_btn;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login check must come first: with no logged-in uid (below 1) the login page is
        // opened and the activity finishes before any layout or list is set up.
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        if (appContext.getLoginUid() < 1) {
            UIHelper.showLoginPage(this, "user_center");
            finish();
        } else {
            setContentView(R.layout.user_center);

            // Order matters: both init methods assign the two handlers, and initData passes those
            // handler values straight into the loader threads, so calling it earlier would hand
            // them a null handler.
            initMyCommentView();
            initMyMimiView();
            initData();
        }
    }

    /**
     * Marks the tab for screen index 0 (comments) or 1 (mimi) as current by disabling its button
     * and giving it the bordered background. Any other index leaves both buttons on the normal
     * background and their enabled state unchanged.
     */
    private void setCurPoint(int index) {
        mCurSel = index;
        my_comment_btn.setBackgroundResource(R.drawable.button_bottom_border_normal);
        my_mimi_btn.setBackgroundResource(R.drawable.button_bottom_border_normal);

        if (index == 0) {
            my_comment_btn.setEnabled(false);
            my_mimi_btn.setEnabled(true);
            my_comment_btn.setBackgroundResource(R.drawable.button_bottom_border);
        } else if (index == 1) {
            my_comment_btn.setEnabled(true);
            my_mimi_btn.setEnabled(false);
            my_mimi_btn.setBackgroundResource(R.drawable.button_bottom_border);
        }
    }

    /**
     * Besides the comment list, sets up the top bar, the ScrollLayout and its swipe listener, and
     * the comment tab button, so it must run before initMyMimiView.
     */
    private void initMyCommentView() {

        mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
        mBack.setOnClickListener(UIHelper.finish(this));
        mTopbarTitle = (TextView) findViewById(R.id.topbar_title);
        mTopbarTitle.setText(R.string.user_center_title);

        mScrollLayout = (ScrollLayout) UserCenterActivity.this.findViewById(R.id.user_center_scrolllayout);
        // Swiping between screens is switched on or off by the app setting; onResume reads it
        // again.
        mScrollLayout.setIsScroll(appContext.isScroll());
        mCurSel = 0;
        // On a swipe, a screen whose list is still empty loads page 1 with action 1. The tab
        // highlight is then moved whether or not a load started.
        mScrollLayout
                .SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
                    public void OnViewChange(int viewIndex) {
                        switch (viewIndex) {
                            case 0:
                                if (lvMyCommentData.isEmpty()) {
                                    loadLvMyCommentCatalogData(appContext.getLoginUid(), 1, mMyCommentHandler, 1);
                                }
                                break;
                            case 1:
                                if (lvMyMimiData.isEmpty()) {
                                    loadLvMyMimiCatalogData(appContext.getLoginUid(), 1, mMyMimiHandler, 1);
                                }
                                break;
                        }

                        setCurPoint(viewIndex);
                    }
                });

        my_comment_btn = (Button) findViewById(R.id.user_center_frame_btn_my_comment);
        my_comment_btn.setOnClickListener(myCommentBtnClick(appContext.getLoginUid(), my_comment_btn));
        // The comment screen is shown first, so its button starts disabled, like the state
        // setCurPoint(0) gives.
        my_comment_btn.setEnabled(false);

        // Each list has its own footer with a text line and a progress bar that show the load
        // state; reaching this footer at the bottom of the list is what triggers paging.
        lvMyCommentAdapter_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvMyCommentAdapter_foot_more = (TextView) lvMyCommentAdapter_footer.findViewById(R.id.listview_foot_more);
        lvMyCommentAdapter_foot_progress = (ProgressBar) lvMyCommentAdapter_footer.findViewById(R.id.listview_foot_progress);

        lvMyCommentAdapter = new ListViewMimiAndCommentAdapter(this, lvMyCommentData, R.layout.mimi_and_comment_listitem);
        mprLvMyComment = (PullToRefreshListView) findViewById(R.id.user_center_listview_comment);
        // The footer is added before setAdapter, as older ListView versions require.
        mprLvMyComment.addFooterView(lvMyCommentAdapter_footer);
        mprLvMyComment.setAdapter(lvMyCommentAdapter);
        mprLvMyComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first position and the footer row are not list items, so clicks on them are
                // ignored.
                if (position == 0 || view == lvMyCommentAdapter_footer) return;

                MimiAndComment mimiAndComment = null;
                // The item object is read from a view tag: from the row itself when the row is a
                // TextView, otherwise from the row's title TextView.
                if (view instanceof TextView) {
                    mimiAndComment = (MimiAndComment) view.getTag();
                } else {
                    TextView img = (TextView) view.findViewById(R.id.mimi_and_comment_listitem_title);
                    mimiAndComment = (MimiAndComment) img.getTag();
                }
                if (mimiAndComment == null) return;

                // Opens the commented mimi by its mimi id, not the comment id, passing the title
                // and the content shortened by StringUtils.subTextString with 200.
                UIHelper.showMimiDetail(
                        UserCenterActivity.this,
                        mimiAndComment.getMimiId(),
                        mimiAndComment.getTitle(),
                        StringUtils.subTextString(mimiAndComment.getContents(), 200),
                        0,
                        false);
            }
        });
        mprLvMyComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 || view == lvMyCommentAdapter_footer) return false;

                MimiAndComment mimiAndComment = null;
                if (view instanceof TextView) {
                    mimiAndComment = (MimiAndComment) view.getTag();
                } else {
                    TextView img = (TextView) view.findViewById(R.id.mimi_and_comment_listitem_title);
                    mimiAndComment = (MimiAndComment) img.getTag();
                }
                if (mimiAndComment == null) return false;

                // The item and the application context are copied into final locals so that the
                // handler and both threads below can capture them.
                final MimiAndComment com = mimiAndComment;

                final AppContext ac = (AppContext) getApplication();

                // Created inside the long-click callback, so the handler runs on the UI thread and
                // may change the list and the adapter. On success it removes the same object that
                // was long-pressed and lowers the running count, keeping the next page index in
                // step. The server's info text is shown either way, and an AppException is toasted
                // instead.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            Result res = (Result) msg.obj;
                            if (res.OK()) {
                                lvMyCommentSumData--;
                                lvMyCommentData.remove(com);
                                lvMyCommentAdapter.notifyDataSetChanged();

                            }
                            UIHelper.ToastMessage(UserCenterActivity.this, res.getInfo());
                        } else {
                            ((AppException) msg.obj).makeToast(UserCenterActivity.this);
                        }
                    }
                };

                // Neither thread is started here; both are handed to the option dialog. Each sends
                // what 1 with the Result, or -1 with the AppException, to the same handler.
                Thread threadFree = new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            Result res = ac.operData(Result.OPER_DATA_MIMI_COMMENT_FREE, com.getId(), "", 0, "", "");
                            msg.what = 1;
                            msg.obj = res;
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                };

                Thread threadDel = new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            Result res = ac.operData(Result.OPER_DATA_MIMI_COMMENT_DEL, com.getId(), "", 0, "", "");
                            msg.what = 1;
                            msg.obj = res;
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                };

                // Returning true consumes the long press, so no click event follows it.
                UIHelper.showUserCenterMimiCommentOptionDialog(UserCenterActivity.this, threadFree, threadDel);
                return true;
            }
        });
        mprLvMyComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The pull-to-refresh list gets the event first so its own header logic still
                // works; the paging check follows.
                mprLvMyComment.onScrollStateChanged(view, scrollState);
                // With an empty list the footer shows the empty or error text, and scrolling must
                // not request a page.
                if (lvMyCommentData.size() == 0) {
                    return;
                }

                boolean scrollEnd = false;
                try {
                    // The footer being the last visible position means the user has reached the
                    // bottom. Any exception while finding it counts as not at the end.
                    if (view.getPositionForView(lvMyCommentAdapter_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                if (scrollEnd && curMyCommentDataState == DATA_LOAD_ING) {
                    // Moves to state 2 before the load starts so that repeated scroll events
                    // cannot start a second request. With 40 items loaded and a page size of 20,
                    // the index is 40 / 20 + 1 = 3.
                    curMyCommentDataState = DATA_LOAD_COMPLETE;
                    lvMyCommentAdapter_foot_more.setText(R.string.load_ing);
                    lvMyCommentAdapter_foot_progress.setVisibility(View.VISIBLE);
                    // pages hold 20 items
                    int pageIndex = lvMyCommentSumData / AppContext.PAGE_SIZE + 1;
                    loadLvMyCommentCatalogData(appContext.getLoginUid(), pageIndex, mMyCommentHandler, 3);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mprLvMyComment.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mprLvMyComment.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh reloads page 1 with action 2; the handler then replaces the list
                // and ends the refresh.
                loadLvMyCommentCatalogData(appContext.getLoginUid(), 1, mMyCommentHandler, 2);
            }
        });

        // Handles the message posted by loadLvMyCommentCatalogData. A non-negative what is the
        // number of items in the page, arg1 is the action code, and obj is the MimiAndCommentList.
        mMyCommentHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0) {
                    MimiAndCommentList list = (MimiAndCommentList) msg.obj;

                    // Actions 1, 2 and 4 load page 1, so the list is replaced and the count
                    // restarts at the page size.
                    switch (msg.arg1) {
                        case 1:
                        case 2:
                        case 4:
                            lvMyCommentSumData = msg.what;
                            lvMyCommentData.clear();
                            lvMyCommentData.addAll(list.getMimiAndCommentslist());
                            break;
                        // Action 3 appends a later page. An item whose id is already in the list
                        // is skipped, but the count still grows by the full page size. For
                        // example, a page of 20 holding 2 known ids adds 18 rows and 20 to the
                        // count.
                        case 3:
                            lvMyCommentSumData += msg.what;
                            if (lvMyCommentData.size() > 0) {
                                for (MimiAndComment ac1 : list.getMimiAndCommentslist()) {
                                    boolean b = false;
                                    for (MimiAndComment ac2 : lvMyCommentData) {
                                        if (ac1.getId() == ac2.getId()) {
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b) lvMyCommentData.add(ac1);
                                }
                            } else {
                                lvMyCommentData.addAll(list.getMimiAndCommentslist());
                            }
                            break;
                    }

                    // A page shorter than the page size means the end was reached, so state 3
                    // stops paging. A full page sets state 1 so the next scroll to the footer
                    // fetches more.
                    if (msg.what < AppContext.PAGE_SIZE) {
                        curMyCommentDataState = 3;
                        lvMyCommentAdapter.notifyDataSetChanged();
                        lvMyCommentAdapter_foot_more.setText(R.string.load_full);
                    } else if (msg.what == AppContext.PAGE_SIZE) {
                        curMyCommentDataState = DATA_LOAD_ING;
                        lvMyCommentAdapter.notifyDataSetChanged();
                        lvMyCommentAdapter_foot_more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    // On failure the state returns to 1, so scrolling to the footer again retries
                    // the load.
                    curMyCommentDataState = DATA_LOAD_ING;
                    lvMyCommentAdapter_foot_more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(UserCenterActivity.this);
                }
                // Checked after both the success and the failure branch, so an empty list always
                // ends in state 4 with the empty text, even after an error.
                if (lvMyCommentData.size() == 0) {
                    curMyCommentDataState = 4;
                    lvMyCommentAdapter_foot_more.setText(R.string.load_empty);
                }
                // The progress bar shown by a paging load is hidden whatever the outcome.
                lvMyCommentAdapter_foot_progress.setVisibility(View.GONE);
                // Only the pull refresh (2) and tab-button (4) actions end the refresh view and
                // jump to the top; action 2 also stamps the refresh label with the current time.
                if (msg.arg1 == 2) {
                    mprLvMyComment.onRefreshComplete(
                            getString(R.string.pull_to_refresh_update) + StringUtils.getCurrentTimeStr(""));
                    mprLvMyComment.setSelection(0);
                } else if (msg.arg1 == 4) {
                    mprLvMyComment.onRefreshComplete();
                    mprLvMyComment.setSelection(0);
                }
            }
        };
    }

    /**
     * Sets up the mimi list the same way as the comment list, with its own footer, state, running
     * count and handler, but reads Mimi items and uses the mimi free and delete operations.
     */
    private void initMyMimiView() {

        my_mimi_btn = (Button) findViewById(R.id.user_center_frame_btn_my_mimi);
        // The button argument passed here is not read by the returned listener, which uses the
        // fields directly.
        my_mimi_btn.setOnClickListener(myMimiBtnClick(appContext.getLoginUid(), my_comment_btn));

        lvMyMimi_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvMyMimi_foot_more = (TextView) lvMyMimi_footer.findViewById(R.id.listview_foot_more);
        lvMyMimi_foot_progress = (ProgressBar) lvMyMimi_footer.findViewById(R.id.listview_foot_progress);

        // This adapter is built with the application context, while the comment adapter gets the
        // activity.
        lvMyMimiAdapter = new ListViewMimiAdapter(appContext, lvMyMimiData, R.layout.mimi_listitem);
        mprLvMyMimi = (PullToRefreshListView) findViewById(R.id.user_center_listview_mimi);
        mprLvMyMimi.addFooterView(lvMyMimi_footer);
        mprLvMyMimi.setAdapter(lvMyMimiAdapter);
        mprLvMyMimi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first position and the footer are not mimi items and are ignored.
                if (position == 0 || view == lvMyMimi_footer) return;

                Mimi mimi = null;
                if (view instanceof TextView) {
                    mimi = (Mimi) view.getTag();
                } else {
                    TextView img = (TextView) view.findViewById(R.id.mimi_listitem_title);
                    mimi = (Mimi) img.getTag();
                }
                if (mimi == null) return;

                UIHelper.showMimiDetail(
                        UserCenterActivity.this,
                        mimi.getId(),
                        mimi.getTitle(),
                        StringUtils.subTextString(mimi.getContents(), 200),
                        0,
                        false);
            }
        });
        // A long press shows the mimi option dialog with both operation threads and the mimi id.
        // An item removal happens only after the server reports success.
        mprLvMyMimi.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 || view == lvMyMimi_footer) return false;

                Mimi mimi = null;
                if (view instanceof TextView) {
                    mimi = (Mimi) view.getTag();
                } else {
                    TextView img = (TextView) view.findViewById(R.id.mimi_listitem_title);
                    mimi = (Mimi) img.getTag();
                }
                if (mimi == null) return false;

                // Final copy captured by the handler and by both threads.
                final Mimi mimitmp = mimi;

                final AppContext ac = (AppContext) getApplication();

                // Runs on the UI thread. On success it removes the pressed mimi and lowers
                // lvMyMimiSumData so the next page index stays aligned with what is shown.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            Result res = (Result) msg.obj;
                            if (res.OK()) {
                                lvMyMimiSumData--;
                                lvMyMimiData.remove(mimitmp);
                                lvMyMimiAdapter.notifyDataSetChanged();

                            }
                            UIHelper.ToastMessage(UserCenterActivity.this, res.getInfo());
                        } else {
                            ((AppException) msg.obj).makeToast(UserCenterActivity.this);
                        }
                    }
                };

                // Built but not started here; the dialog receives both threads.
                Thread threadFree = new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            Result res = ac.operData(Result.OPER_DATA_MIMI_FREE, mimitmp.getId(), "", 0, "", "");
                            msg.what = 1;
                            msg.obj = res;
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                };

                Thread threadDel = new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            Result res = ac.operData(Result.OPER_DATA_MIMI_DEL, mimitmp.getId(), "", 0, "", "");
                            msg.what = 1;
                            msg.obj = res;
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                };

                UIHelper.showUserCenterMimiOptionDialog(UserCenterActivity.this, threadFree, threadDel, mimitmp.getId());
                return true;
            }
        });
        // Paging works as for comments: reaching the footer in state 1 switches to state 2 and
        // requests page lvMyMimiSumData / PAGE_SIZE + 1 with action 3.
        mprLvMyMimi.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mprLvMyMimi.onScrollStateChanged(view, scrollState);

                if (lvMyMimiData.size() == 0) {
                    return;
                }

                boolean scrollEnd = false;
                try {
                    if (view.getPositionForView(lvMyMimi_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                // State 2 during the load blocks duplicate requests until the handler sets the
                // state again.
                if (scrollEnd && curMyMimiDataState == DATA_LOAD_ING) {
                    curMyMimiDataState = DATA_LOAD_COMPLETE;
                    lvMyMimi_foot_more.setText(R.string.load_ing);
                    lvMyMimi_foot_progress.setVisibility(View.VISIBLE);
                    // pages hold 20 items
                    int pageIndex = lvMyMimiSumData / AppContext.PAGE_SIZE + 1;
                    loadLvMyMimiCatalogData(appContext.getLoginUid(), pageIndex, mMyMimiHandler, 3);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mprLvMyMimi.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // Pulling down reloads the first page and replaces the list.
        mprLvMyMimi.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLvMyMimiCatalogData(appContext.getLoginUid(), 1, mMyMimiHandler, 2);
            }
        });

        // Same message layout and state rules as mMyCommentHandler, applied to the mimi list, its
        // footer and lvMyMimiSumData.
        mMyMimiHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what >= 0) {
                    MimiList list = (MimiList) msg.obj;

                    switch (msg.arg1) {
                        case 1:
                        case 2:
                        case 4:
                            lvMyMimiSumData = msg.what;
                            lvMyMimiData.clear();
                            lvMyMimiData.addAll(list.getMimilist());
                            break;
                        case 3:
                            // Appending skips mimis whose id is already listed, while the count
                            // still grows by the page's full size.
                            lvMyMimiSumData += msg.what;
                            if (lvMyMimiData.size() > 0) {
                                for (Mimi m1 : list.getMimilist()) {
                                    boolean b = false;
                                    for (Mimi m2 : lvMyMimiData) {
                                        if (m1.getId() == m2.getId()) {
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b) lvMyMimiData.add(m1);
                                }
                            } else {
                                lvMyMimiData.addAll(list.getMimilist());
                            }
                            break;
                    }

                    // A short page sets state 3 (all loaded); a full page sets state 1 so paging
                    // can continue.
                    if (msg.what < AppContext.PAGE_SIZE) {
                        curMyMimiDataState = 3;
                        lvMyMimiAdapter.notifyDataSetChanged();
                        lvMyMimi_foot_more.setText(R.string.load_full);
                    } else if (msg.what == AppContext.PAGE_SIZE) {
                        curMyMimiDataState = DATA_LOAD_ING;
                        lvMyMimiAdapter.notifyDataSetChanged();
                        lvMyMimi_foot_more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    // An error puts the state back to 1 so the next scroll to the footer retries.
                    curMyMimiDataState = DATA_LOAD_ING;
                    lvMyMimi_foot_more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(UserCenterActivity.this);
                }
                if (lvMyMimiData.size() == 0) {
                    curMyMimiDataState = 4;
                    lvMyMimi_foot_more.setText(R.string.load_empty);
                }
                lvMyMimi_foot_progress.setVisibility(View.GONE);
                if (msg.arg1 == 2) {
                    mprLvMyMimi.onRefreshComplete(
                            getString(R.string.pull_to_refresh_update) + StringUtils.getCurrentTimeStr(""));
                    mprLvMyMimi.setSelection(0);
                } else if (msg.arg1 == 4) {
                    mprLvMyMimi.onRefreshComplete();
                    mprLvMyMimi.setSelection(0);
                }
            }
        };
    }

    /**
     * Switches to the comment screen. It loads page 1 with action 4 only when the list is still
     * empty, and otherwise just scrolls to screen 0.
     */
    private View.OnClickListener myCommentBtnClick(final int uid, final Button btn) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                my_comment_btn.setEnabled(false);
                my_mimi_btn.setEnabled(true);
                curHeadTag = HEAD_MY_COMMENT_CATALOG;
                curScreen = 0;
                // Action 4 makes the handler replace the list, end the refresh view and select the
                // top row.
                if (lvMyCommentData.size() == 0) {
                    loadLvMyCommentCatalogData(uid, 1, mMyCommentHandler, 4);
                }
                mScrollLayout.setToScreen(curScreen);
            }
        };
    }

    /**
     * Switches to the mimi screen, loading page 1 with action 4 only when no mimis are held yet.
     */
    private View.OnClickListener myMimiBtnClick(final int uid, final Button btn) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                my_mimi_btn.setEnabled(false);
                my_comment_btn.setEnabled(true);
                curHeadTag = HEAD_MY_MIMI_CATALOG;
                curScreen = 1;
                if (lvMyMimiData.size() == 0) {
                    loadLvMyMimiCatalogData(uid, 1, mMyMimiHandler, 4);
                }
                mScrollLayout.setToScreen(curScreen);
            }
        };
    }

    // action: 1 view change, 2 pull refresh, 3 scroll to load more, 4 tab button
    private void loadLvMyCommentCatalogData(final int uid, final int pageIndex, final Handler handler, final int action) {
        // The network call runs off the UI thread; only the handler touches views and the list.
        Thread thread = new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                // Pull refresh and paging pass true as the refresh flag to AppContext, while view
                // changes and tab clicks pass false.
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    MimiAndCommentList list = ((AppContext) UserCenterActivity.this.getApplication()).getUserCommentMimiList(MimiAndCommentList.CATALOG_MIMI_AND_COMMENT_OWNER, uid, pageIndex, isRefresh);
                    // The item count goes in what, so the handler can tell a short page (end of
                    // data) from a full one, and -1 from a failure.
                    msg.what = list.getMimiAndCommentslist().size();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // arg1 is set on both paths, so the handler always knows which action asked for
                // the load.
                msg.arg1 = action;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Mimi version of the loader: the same thread and message layout, fetching through
     * getMyMimiList.
     */
    private void loadLvMyMimiCatalogData(final int uid, final int pageIndex, final Handler handler, final int action) {
        Thread thread = new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    // Actions 2 and 3 pass true as the refresh flag; actions 1 and 4 pass false.
                    MimiList list = ((AppContext) UserCenterActivity.this.getApplication()).getMyMimiList(uid, pageIndex, isRefresh);
                    msg.what = list.getMimilist().size();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * Loads page 1 of both lists at once with action 2, so each handler ends its refresh view and
     * stamps the update time on the first load.
     */
    private void initData() {
        loadLvMyCommentCatalogData(appContext.getLoginUid(), 1, mMyCommentHandler, 2);
        loadLvMyMimiCatalogData(appContext.getLoginUid(), 1, mMyMimiHandler, 2);
    }

    private void back() {
        finish();
    }

    /**
     * The back key finishes the activity and is consumed. Other keys return false without calling
     * the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the swipe setting again on each resume, so a change made while this screen was hidden
     * takes effect.
     */
    protected void onResume() {
        super.onResume();
        mScrollLayout.setIsScroll(appContext.isScroll());
    }
}
