/*
 * Shows one hair show post as a list whose first row plays the post's video and whose remaining
 * rows are its comments, with a slide-in bar for writing comments or replies. onCreate seeds the
 * post from the local database or the launching intent, then starts the video download, the detail
 * request, the first comment page and a page-statistics request. Every network reply comes back
 * through httpCallBack, keyed by the REQUEST_CODE constants, and updates the shared fields
 * (hsData, commentslList, pid, shareUrl, isDownSuccess) before asking DetailAdapter to redraw. The
 * adapter binds the video row and stores its VideoView, ProgressBar and count labels in activity
 * fields, which the scroll listener, lifecycle methods and callbacks then act on.
 */
package com.dalrira.mobile.meipinjie.hairshow;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dodowaterfall.widget.CircularScaleImageView;
import com.dodowaterfall.widget.RoundedCornersImageView;
import com.dodowaterfall.widget.ScaleImageView;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.db.DBHS_CommentsHelper;
import com.dalrira.mobile.meipinjie.db.DBHS_ServerHelper;
import com.dalrira.mobile.meipinjie.http.HttpCallBack;
import com.dalrira.mobile.meipinjie.http.VolleyRequest;
import com.dalrira.mobile.meipinjie.json.ParserJson;
import com.dalrira.mobile.meipinjie.listener.MultiTouchListener;
import com.dalrira.mobile.meipinjie.ui.activity.BaseAbstractActivity;
import com.dalrira.mobile.meipinjie.ui.activity.GroupUserIndexActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebLoginActivity;
import com.dalrira.mobile.meipinjie.ui.view.HeaderTitleLayout;
import com.dalrira.mobile.meipinjie.util.FileUtils;
import com.dalrira.mobile.meipinjie.util.NetUtils;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.SendShare;
import com.dalrira.mobile.meipinjie.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import net.tsz.afinal.FinalBitmap;

public class HairShowDetailActivity extends BaseAbstractActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, HttpCallBack {
    private VideoView mVideoView;
    private XListView mListView;
    private DetailAdapter detailAdapter;
    private FinalBitmap imgFinalBitmap;
    private HeaderTitleLayout titleLayout;
    private LinearLayout commentLayout;
    private ProgressBar mProgressBar;
    private EditText editText;
    private Button button;
    private ImageButton checkBtn;
    private InputMethodManager inputManager;

    private TextView mPointTextView;
    private TextView mCommentsTextView;

    /**
     * Playback position saved by pauseVideo; resumeVideo sets it to -1 once used, so it only
     * resumes after a pause, while its initial 0 lets the first resumeVideo call run.
     */
    private int mPositionWhenPaused;
    private boolean isAnonymous;
    /**
     * Kept by the scroll listener; onResume only restarts the video while this is true, so
     * returning to the screen with the video row scrolled away keeps it stopped.
     */
    private boolean isVideoShow = true;
    /**
     * Set by onLoadMore and cleared when any comments response arrives, so a second load-more is
     * ignored while one page request is outstanding.
     */
    private boolean isVolleyBusy;
    private DBHS_ServerHelper dbHelper;
    private DBHS_CommentsHelper commentsHelper;
    private HS_Server hsData;
    private List<HS_Comment> commentslList;

    private int hsID;
    private int userID;
    /**
     * Comment ID being replied to; 0 means a plain comment and is restored by resetCommentLayout.
     */
    private int replyId;
    /**
     * Page-visit ID returned by the statistics start request and sent back by stopStatistics when
     * the screen is destroyed.
     */
    private String pid;
    private String shareUrl;
    private String colorValue;
    private String videoPath;
    /**
     * Starts true so the first layout pass with a small height difference also resets the comment
     * bar once.
     */
    private boolean isKeybordShow = true;
    /**
     * Set when the download reports completion; lets the detail callback and the video row's
     * binding use the downloaded file.
     */
    private boolean isDownSuccess;
    /**
     * Limits the statistics start request to a single resend when no page ID comes back.
     */
    private boolean isStatisticsRetried;

    /**
     * Request codes passed to VolleyRequest and returned to httpCallBack, which uses them to tell
     * the replies apart.
     */
    private static final int REQUEST_CODE_GET_HS_DETAIL = 3001;
    private static final int REQUEST_CODE_SET_LIKE = 3002;
    private static final int REQUEST_CODE_SET_FOCUS = 3003;
    private static final int REQUEST_CODE_GET_COMMENTS = 3004;
    private static final int REQUEST_CODE_SEND_COMMENT = 3005;
    private static final int REQUEST_CODE_DOWN_VIDEO = 3006;
    private static final int REQUEST_CODE_STATISTICS_START = 3007;
    private static final int REQUEST_CODE_STATISTICS_STOP = 3008;
    private static final int REQUEST_CODE_DELETE_HS = 3009;

    private VolleyRequest volleyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when the caller passes no user; any value below 1 is later replaced from the saved
        // preferences, but only when the network check succeeds.
        userID = getIntent().getIntExtra("User_ID", -1);
        // The intent's post is required: its ID and loading color are read straight away, and it
        // becomes the displayed data when the database has no cached row.
        HS_Server hs_Server = (HS_Server) getIntent().getSerializableExtra("HS_Server");
        hsID = hs_Server.ID;
        colorValue = hs_Server.loadingColor;
        imgFinalBitmap = FinalBitmap.create(this);
        // initView must come before initListView, because the adapter is attached to the XListView
        // it looks up.
        initView();
        volleyRequest = new VolleyRequest(this);
        inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        dbHelper = new DBHS_ServerHelper(this);
        commentsHelper = new DBHS_CommentsHelper(this);
        // A cached row wins over the intent's copy, so offline viewers still get fields such as
        // VideoPath saved by earlier visits.
        hsData = dbHelper.query(String.valueOf(hsID));
        if (hsData == null) {
            hsData = hs_Server;
        }
        // Also requests the first comment page; with no network this falls back to the cached
        // comments JSON.
        initListView();
        if (NetUtils.getInstance().checkNetWork()) {
            // The local file name comes from the remote address, so the same video always maps to
            // the same path under HS_VIDEO_PATH.
            videoPath = Constants.HS_VIDEO_PATH + FileUtils.getInstance().getDownloadName(hs_Server.VideoAddr);
            // Progress and completion arrive in httpCallBack with response codes 5 and 6 under
            // REQUEST_CODE_DOWN_VIDEO.
            volleyRequest.downloadFile(REQUEST_CODE_DOWN_VIDEO, this, ServerContent.HS_VIDEO_ + hs_Server.VideoAddr, videoPath);
            if (userID < 1) {
                try {
                    // A stored value that is not a number is only logged and leaves userID
                    // unchanged.
                    userID = Integer.valueOf(SPHelper.getString(this, "User_ID", "0"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            getHSDetail(hsID, userID);
        }
        // Runs whether or not the network check passed.
        startStatistics();
    }

    private void initView() {
        setContentView(R.layout.activity_hairshow_detail);
        titleLayout = (HeaderTitleLayout) findViewById(R.id.title_bar);
        titleLayout.setTitle("美发师秀");
        titleLayout.setLeftIcon(R.drawable.back);
        titleLayout.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setOnTouchListener(new MultiTouchListener() {
            @Override
            public boolean onMultiTouch(View v, MotionEvent event, int touchCount) {
                if (touchCount == 2) {
                    // Jumps back to the top of the list when the title bar's multi-touch listener
                    // reports a count of 2.
                    mListView.scrollToPosition(0);
                }
                return false;
            }
        });
        commentLayout = (LinearLayout) findViewById(R.id.input_layout);
        checkBtn = (ImageButton) findViewById(R.id.check_btn);
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the anonymous flag and mirrors it in the check button's selected state;
                // sendComment sends it as 1 or 0.
                isAnonymous = !isAnonymous;
                checkBtn.setSelected(isAnonymous);
            }
        });
        editText = (EditText) findViewById(R.id.input_view);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is only clickable with at least one character typed; the gray background
                // marks it disabled.
                if (s.length() > 0) {
                    button.setClickable(true);
                    button.setBackgroundResource(R.drawable.comment_send_btn_bg);
                } else {
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.comment_send_btn_bg_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        button = (Button) findViewById(R.id.send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadMore(false);
        mListView.setOnScrollListener(listScrollListener);
        final RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.list_parent);
        // Detects the soft keyboard by comparing the root view's height with this container's
        // height on every layout pass.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With a 1920 px tall display the threshold is 640: a difference of 800 marks the
                // keyboard as shown, and a later difference of 100 resets the comment bar once and
                // clears the flag.
                int heightDiff = mLayout.getRootView().getHeight() - mLayout.getHeight();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int sh = dm.heightPixels / 3;
                if (heightDiff > sh) {
                    isKeybordShow = true;
                }
                if (heightDiff < sh && isKeybordShow) {
                    resetCommentLayout();
                    isKeybordShow = false;
                }
            }
        });
        //设置触摸监听
        mListView.setOnTouchListener(new View.OnTouchListener() {
            float lastY;
            long lastMoveTime;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the comment bar while the finger moves down the screen and shows it while
                // moving up; returning false lets the list keep scrolling normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float nowY = event.getRawY();
                        // A lastY of 0 is treated as unset, so the first move after it never
                        // counts as a swipe.
                        if (lastY == 0) {
                            lastY = nowY;
                        }
                        // Needs more than 10 px between move events: going from 300 to 315 hides
                        // the bar, from 300 to 285 shows it, and 300 to 305 changes nothing.
                        if (nowY - lastY > 10) {
                            setCommentLayoutVisibility(View.GONE);
                        } else if (nowY - lastY < -10) {
                            setCommentLayoutVisibility(View.VISIBLE);
                        }
                        lastY = nowY;
                        lastMoveTime = SystemClock.uptimeMillis();
                        // Every move also clears any typed text, reply target and anonymous flag
                        // and hides the keyboard.
                        resetCommentLayout();
                        break;
                    default:
                        // Any other action, such as up or cancel, re-bases lastY so the next
                        // gesture starts from the current point.
                        lastY = event.getRawY();
                        break;
                }
                return false;
            }
        });
    }

    private void initListView() {
        // The adapter is attached before commentslList exists; its getCount treats a null list as
        // just the video row.
        detailAdapter = new DetailAdapter();
        mListView.setAdapter(detailAdapter);
        commentslList = new ArrayList<HS_Comment>();
        getComments(true);
    }

    @Override
    protected void onPause() {
        // Stores the position before the activity pauses so onResume can seek back to it.
        pauseVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (isVideoShow) {
            resumeVideo();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Sent before the video is torn down, using the pid saved from the start request; if that
        // request never answered, pid is still null.
        stopStatistics();
        super.onDestroy();
        if (mVideoView != null) {
            // Playback is only stopped if the video is playing; the field is cleared either way so
            // later scroll callbacks skip video handling.
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mVideoView.stopPlayback();
            }
            mVideoView = null;
        }
        if (dbHelper != null) {
            dbHelper.cleanup();
        }
    }

    /**
     * Pauses the video when it scrolls out of view and resumes it when it comes back; isVideoShow
     * remembers which for onResume.
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {

        boolean scrollFlag = false;
        int lastFirstItemPosition = 0;
        int lastVisibleItemPosition = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                scrollFlag = true;
            } else
                scrollFlag = false;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mVideoView != null) {
                // The click handler counts comments from position 2, so a first visible position
                // above 1 means the video row has scrolled off the top.
                if (firstVisibleItem > 1) {
                    pauseVideo();
                    isVideoShow = false;
                } else {
                    resumeVideo();
                    isVideoShow = true;
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh is disabled in initView; this only closes the header in case it was
        // shown.
        mListView.stopRefresh();
    }

    /**
     * Last comment page requested; getComments advances it and a network failure for comments
     * steps it back.
     */
    private int pageIndex = 0;
    @Override
    public void onLoadMore() {
        if (!isVolleyBusy) {
            // The busy flag is set after the call returns; an offline call never posts a request,
            // so the flag then stays set until a comments response arrives.
            getComments(false);
            isVolleyBusy = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("position-->" + position);
        // Positions 0 and 1 are not comments; from 2 up the comment index is position minus 2, so
        // a click at position 2 replies to commentslList[0].
        if (position > 1 && commentslList != null && commentslList.size() > 0) {
            setCommentLayoutVisibility(View.VISIBLE);
            HS_Comment comment = commentslList.get(position - 2);
            // The chosen comment becomes the reply target, sent as replyId by sendComment until
            // resetCommentLayout sets it back to 0.
            replyId = comment.ID;
            editText.setHint("回复" + comment.UserName + "：");
            // Focus is forced and the keyboard opened so the user can type the reply straight
            // away.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.requestFocusFromTouch();
            inputManager.showSoftInput(editText, 0);
        }
    }


    //获取美发师秀详情内容
    private void getHSDetail(int HSId, int userId) {
        // The post ID goes in the path and the user ID in the body; the response fills hsData, the
        // Tips field becomes shareUrl, and the result is cached in the database.
        String url = "http://m.app.example/HairShow/GetHairShow/" + HSId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        volleyRequest.doPost(REQUEST_CODE_GET_HS_DETAIL, this, url, params);
    }



    /**
     * 美发师秀点赞操作
     *
     * @param isCollect 是否收藏（0->否 1->是）
     */
    private void setLike(int isCollect) {
        // Only a user ID of exactly 0 is refused here; the like button and double-tap handlers
        // already require userID above 0 before calling.
        if (userID == 0) {
            Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
        } else {
            // The like count shown is only changed in httpCallBack after the server reports
            // success.
            String url = "http://m.app.example/HairShow/SetUpCollect/" + hsData.ID;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", userID);
            params.put("isCollect", isCollect);
            volleyRequest.doPost(REQUEST_CODE_SET_LIKE, this, url, params);
        }
    }

    /**
     * 关注用户
     *
     * @param authorId 作者ID
     */
    private void setFocus(int authorId) {
        // Posts the follow for the current user; the author's follow button is already hidden by
        // the click handler before this reply comes in.
        String url = "http://m.app.example/Other/SetUpFocus/" + authorId;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userID);
        volleyRequest.doPost(REQUEST_CODE_SET_FOCUS, this, url, params);
    }

    /**
     * Asks for confirmation before deleting; OK sends the delete request and closes the dialog,
     * Cancel only closes it.
     */
    private void showTipsDialog() {
        View mView = getLayoutInflater().inflate(R.layout.q_tips_dialog, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.download_dialog_bg);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((TextView) mView.findViewById(R.id.msg)).setText("确定要删除吗？");
        mView.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        mView.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteHairShow();
                        dialog.cancel();
                    }
                });
        dialog.setContentView(mView);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void deleteHairShow() {
        // On success httpCallBack returns this post's ID to the caller under DELETE_HS_ID and
        // closes the screen.
        String url = "http://m.app.example/HairShow/DeleteHairShow/" + hsID;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userID);
        volleyRequest.doPost(REQUEST_CODE_DELETE_HS, this, url, params);
    }

    /**
     * 获取评论列表
     */
    private void getComments(boolean isRefresh) {
        // Offline, the cached JSON of the first page for this post is parsed and appended;
        // pageIndex is not touched and no request is posted.
        if (!NetUtils.getInstance().checkNetWork()) {

            String commentsJson = commentsHelper.query(String.valueOf(hsID));
            if (StringUtils.isNotEmpty(commentsJson)) {
                List<HS_Comment> list = ParserJson.getCommentsList(commentsJson);
                if (list != null && list.size() > 0) {
                    commentslList.addAll(list);
                    detailAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Online, the page number is advanced first: from 2 a load-more asks for page 3, while
            // a refresh sends page 1 and resets the counter to 1.
            ++pageIndex;
            String url =  "http://m.app.example//Other/LoadComment/" + hsData.ID;
            Map<String,Object> params = new HashMap<String, Object>();
            if (isRefresh) {
                params.put("pageIndex",1);
                pageIndex = 1;
            } else {
                params.put("pageIndex",pageIndex);
            }
            volleyRequest.doPost(REQUEST_CODE_GET_COMMENTS, this, url, params);
        }
    }

    private void sendComment() {
        String content = editText.getText().toString();
        // An empty comment only shows a toast; the send button's click state normally prevents
        // this case.
        if (content.length() < 1) {
            Toast.makeText(this, "请先输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            String url = "http://m.app.example/Other/Add/" + hsData.ID;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", userID);
            params.put("content", content);
            params.put("replyId", replyId);
            // The anonymous flag travels as an int, 1 when the check button is selected and 0
            // otherwise.
            params.put("isAnonymous", isAnonymous ? 1 : 0);
            volleyRequest.doPost(REQUEST_CODE_SEND_COMMENT, this, url, params);
            // The input is cleared as soon as the request is posted, before any response, so a
            // failed send leaves nothing to retry from.
            resetCommentLayout();
        }
    }

    //开始页面统计
    private void startStatistics() {
        // The user and page are passed in the query string with no body; the reply carries the
        // page ID read into pid.
        String url = "http://stat.app.example/re/ipage.ashx?userId=" + userID + "&url=and/HairShow/Detail/" + hsID;
        volleyRequest.doPost(REQUEST_CODE_STATISTICS_START, this, url, null);
    }

    //结束页面统计
    private void stopStatistics() {
        // Closes the visit opened by startStatistics by sending its page ID back.
        String url = "http://stat.app.example/re/ipage.ashx?id=" + pid;
        volleyRequest.doPost(REQUEST_CODE_STATISTICS_STOP, this, url, null);
    }

    @Override
    public void httpCallBack(int requestId, int responseCode, String returnStr) {
        // Any reply to a comment request, even a failed one, frees onLoadMore for the next page.
        if (requestId == REQUEST_CODE_GET_COMMENTS) {
            isVolleyBusy = false;
        }
        // 200, 4, 5 and 6 are handled as replies with data; 5 and 6 are used only by the video
        // download.
        if (responseCode == 200 ||
                responseCode == 4 ||
                responseCode == 5 ||
                responseCode == 6) {
            switch (requestId) {
                case REQUEST_CODE_GET_HS_DETAIL:
                    // When parsing fails the Tips message is shown and the older hsData is kept,
                    // but it is still cached below.
                    HS_Server detail = ParserJson.getHairShowDetail(returnStr);
                    if (detail != null) {
                        hsData = detail;
                        detailAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, ParserJson.getJsonData(returnStr).get("Tips"),Toast.LENGTH_SHORT).show();
                    }
                    shareUrl = ParserJson.getJsonData(returnStr).get("Tips");
                    // The ID is set back to the one this screen opened with, so the database row
                    // is written under that key.
                    hsData.ID = hsID;
                    dbHelper.insertOrUpdate(hsData);
                    if (isDownSuccess) {// 视频先下完时，行还不在，补存路径
                        dbHelper.updateVideoPath(videoPath, String.valueOf(hsID));
                    }
                    break;
                case REQUEST_CODE_SET_LIKE:
                    Map<String, String> mapResult = ParserJson.getJsonData(returnStr);
                    boolean isSuccess = Boolean.valueOf(mapResult.get("IsSuccess"));
                    if (isSuccess && hsData != null) {
                        // IsPoint was already flipped by the click handler, so a successful like
                        // adds one and a successful unlike takes one away.
                        if (hsData.IsPoint) {
                            hsData.PointCount++;
                        } else {
                            hsData.PointCount--;
                        }
                        // mPointTextView is the count label of the video row bound most recently
                        // by the adapter.
                        mPointTextView.setText(hsData.PointCount + "人喜欢");
                    }
                    // Re-enables the like button, which the click handler disabled until this
                    // reply arrived.
                    findViewById(R.id.like_icon).setClickable(true);
                    break;
                case REQUEST_CODE_SET_FOCUS:
                    Map<String, String> focusResult = ParserJson.getJsonData(returnStr);
                    boolean isFocused = Boolean.valueOf(focusResult.get("IsSuccess"));
                    if (isFocused) {
                        Toast.makeText(this, focusResult.get("Tips"), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_GET_COMMENTS:
                    // New pages are appended after what is already in the list; only the first
                    // page's raw JSON is cached for offline use.
                    List<HS_Comment> list = ParserJson.getCommentsList(returnStr);
                    if (list != null && list.size() > 0) {
                        commentslList.addAll(list);
                        detailAdapter.notifyDataSetChanged();
                        if (pageIndex == 1 ){
                            commentsHelper.insertOrUpdate(hsID,returnStr);
                        }
                    }
                    String tips = ParserJson.getJsonData(returnStr).get("Tips");
                    // Load-more stays enabled only while the Tips field equals "no"; any other
                    // value disables it.
                    if ("no".equals(tips)) {
                        mListView.setPullLoadMore(true);
                    } else {
                        mListView.setPullLoadMore(false);
                    }
                    break;
                case REQUEST_CODE_SEND_COMMENT:
                    List<HS_Comment> newComments = ParserJson.getCommentsList(returnStr);
                    if (newComments != null && newComments.size() > 0) {
                        for (HS_Comment comment : newComments) {
                            // Each new comment goes to index 0, so a reply list [a, b] ends up as
                            // b then a at the top of the list.
                            commentslList.add(0, comment);
                        }
                        detailAdapter.notifyDataSetChanged();
                        resetCommentLayout();
                        if (hsData != null) {
                            // The comment count rises by one per successful response, however many
                            // comments that response holds.
                            hsData.CommentCount++;
                            mCommentsTextView.setText(hsData.CommentCount + "人评论");
                        }
                    }
                    break;
                case REQUEST_CODE_DOWN_VIDEO:
                    if (responseCode == 5) {
                        // 下载进度，格式为 "文件大小=已下载大小"
                        String[] item = returnStr.split("=");
                        if (item.length > 1) {
                            long fileSize = Long.valueOf(item[0]);
                            long downSize = Long.valueOf(item[1]);
                            if (fileSize > 0 && mProgressBar != null) {
                                // With "2000=500" the percent is 500 * 100 / 2000 = 25; the
                                // progress bar hides once it reaches 100, and a file size of 0 is
                                // skipped.
                                int percent = (int) (downSize * 100 / fileSize);
                                mProgressBar.setProgress(percent);
                                if (percent == 100) {
                                    mProgressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else if (responseCode == 6) {
                        // Marks the file as ready so a video row bound later also plays from
                        // videoPath.
                        isDownSuccess = true;
                        if (mVideoView != null) {
                            mVideoView.setVideoPath(videoPath);
                            mVideoView.resume();
                        }
                        // Saves the local path so an offline visit can play the file; if the
                        // detail row is not yet stored, the detail callback saves it again.
                        dbHelper.updateVideoPath(videoPath, String.valueOf(hsID));
                    }
                    break;
                case REQUEST_CODE_STATISTICS_START:
                    // An empty pid triggers one more start request; the retry flag stops any
                    // further attempts.
                    pid = ParserJson.getPid(returnStr);
                    if (StringUtils.isEmpty(pid) && !isStatisticsRetried) {// 没有拿到页面id时只重发一次
                        isStatisticsRetried = true;
                        startStatistics();
                    }
                    break;
                case REQUEST_CODE_DELETE_HS:
                    Map<String, String> deleteResult = ParserJson.getJsonData(returnStr);
                    // The server's Tips message is shown whether or not the delete succeeded.
                    Toast.makeText(HairShowDetailActivity.this, deleteResult.get("Tips"), Toast.LENGTH_SHORT).show();
                    boolean isDeleted = Boolean.valueOf(deleteResult.get("IsSuccess"));
                    if (isDeleted) {
                        Intent data = new Intent();
                        data.putExtra("DELETE_HS_ID",hsID);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
            }
        } else if (responseCode == 1) {
            Toast.makeText(this, "出错了：请检查网络是否正常", Toast.LENGTH_SHORT).show();
            // Moves pageIndex back so the next load-more asks for the same page again: a failed
            // page 3 returns to 2 and keeps load-more on, while a failed first page drops to 0 and
            // turns it off.
            if (requestId == REQUEST_CODE_GET_COMMENTS) {// 评论没取到：页码退回，加载更多可再来
                pageIndex--;
                mListView.setPullLoadMore(pageIndex > 0);
            }
        }
    }

    /**
     * Does nothing when the bar already has the requested visibility, so repeated move events do
     * not restart the animation; any value other than GONE uses the slide-in animation.
     */
    private synchronized void setCommentLayoutVisibility(int visibility) {
        if (commentLayout.getVisibility() != visibility) {
            Animation animation;
            if (visibility == View.GONE) {
                animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            } else {
                animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            }
            commentLayout.setAnimation(animation);
            commentLayout.setVisibility(visibility);
            commentLayout.startLayoutAnimation();
        }
    }

    private void pauseVideo() {
        // Saves the position and stops playback only while playing; stopPlayback releases the
        // player, so resumeVideo must call resume before seeking.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPositionWhenPaused = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
        }
    }

    public void resumeVideo() {
        // Runs only after a pause has saved a position, then marks it used with -1 so scroll
        // events do not keep restarting playback.
        if (mVideoView != null && mPositionWhenPaused >= 0) {
            mVideoView.resume();
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }

    private void resetCommentLayout() {
        // Returns the input bar to a new top-level comment: no reply target, not anonymous, empty
        // text, default hint, disabled send button and hidden keyboard.
        replyId = 0;
        isAnonymous = false;
        checkBtn.setSelected(isAnonymous);
        editText.setText("");
        editText.setHint("我来说两句");
        button.setClickable(false);
        button.setBackgroundResource(R.drawable.comment_send_btn_bg_gray);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void setLogin() {
        Toast.makeText(this, "你需要先登录", Toast.LENGTH_SHORT).show();
        Intent mIntent = new Intent(this, WebLoginActivity.class);
        // The login result comes back in onActivityResult under Constants.ACTIVITY_BACK.
        startActivityForResult(mIntent, Constants.ACTIVITY_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the user ID is read again from preferences and the detail is
        // reloaded so follow, like and delete state match the new user.
        if (requestCode == Constants.ACTIVITY_BACK) {
            if (resultCode == RESULT_OK) {
                try {
                    userID = Integer.valueOf(SPHelper.getString(this, "User_ID", "0"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (userID > 0) {
                    getHSDetail(hsID, userID);
                }
            }
        }
    }

    /**
     * Row 0 is always the video header and rows from 1 up are comments, so row n shows
     * commentslList[n - 1].
     */
    public class DetailAdapter extends BaseAdapter {
        /**
         * Three view types let ListView recycle portrait video, landscape video and comment rows
         * separately.
         */
        final int VIEW_TYPE = 3;
        final int TYPE_VIDEO = 0;
        final int TYPE_VIDEO_T = 1;
        final int TYPE_COMMENT = 2;

        @Override
        public int getCount() {
            // With a null comment list the adapter still shows the single video row.
            return commentslList == null ? 1 : commentslList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position > 0 ? commentslList.get(position - 1) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            // A video narrower than it is tall uses the portrait layout: 720 x 1280 gives
            // TYPE_VIDEO, while 1280 x 720 or a square video gives TYPE_VIDEO_T; row 0 becomes a
            // comment row while hsData is null.
            return position == 0 && hsData != null ? (hsData.VideoWidth < hsData.VideoHeight ? TYPE_VIDEO : TYPE_VIDEO_T) : TYPE_COMMENT;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(HairShowDetailActivity.this);
            VideoViewHolder videoHolder = null;
            VideoViewHolder videoHolderT = null;
            CommentViewHolder commentHolder = null;
            int type = getItemViewType(position);
            // New rows are inflated for their type and their views cached in a holder tag;
            // recycled rows reuse that tag.
            if (convertView == null) {
                switch (type) {
                    case TYPE_VIDEO:
                        convertView = inflater.inflate(R.layout.item_hairshow_video, null);
                        videoHolder = new VideoViewHolder();
                        videoHolder.authorIcon = (CircularScaleImageView) convertView.findViewById(R.id.author_icon);
                        videoHolder.focusIcon = (ImageView) convertView.findViewById(R.id.focus_icon);
                        videoHolder.focusLayout = (LinearLayout) convertView.findViewById(R.id.focus_icon_layout);
                        videoHolder.pointIcon = (ImageView) convertView.findViewById(R.id.like_icon);
                        videoHolder.imageLayout = (FrameLayout) convertView.findViewById(R.id.point_layout);
                        videoHolder.pointView = (ImageView) convertView.findViewById(R.id.point_view);
                        videoHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
                        videoHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_icon_layout);
                        videoHolder.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
                        videoHolder.imageView = (ScaleImageView) convertView.findViewById(R.id.hair_image);
                        videoHolder.videoView = (VideoView) convertView.findViewById(R.id.hair_video);
                        videoHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                        videoHolder.playNum = (TextView) convertView.findViewById(R.id.play_num);
                        videoHolder.dateTime = (TextView) convertView.findViewById(R.id.date_time);
                        videoHolder.authorAndDescribe = (TextView) convertView.findViewById(R.id.author);
                        videoHolder.pointNum = (TextView) convertView.findViewById(R.id.like_num);
                        videoHolder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
                        convertView.setTag(videoHolder);
                        break;
                    case TYPE_VIDEO_T:
                        convertView = inflater.inflate(R.layout.item_hairshow_video_transverse, null);
                        videoHolderT = new VideoViewHolder();
                        videoHolderT.authorIcon = (CircularScaleImageView) convertView.findViewById(R.id.author_icon);
                        videoHolderT.focusIcon = (ImageView) convertView.findViewById(R.id.focus_icon);
                        videoHolderT.focusLayout = (LinearLayout) convertView.findViewById(R.id.focus_icon_layout);
                        videoHolderT.pointIcon = (ImageView) convertView.findViewById(R.id.like_icon);
                        videoHolderT.imageLayout = (FrameLayout) convertView.findViewById(R.id.point_layout);
                        videoHolderT.pointView = (ImageView) convertView.findViewById(R.id.point_view);
                        videoHolderT.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_icon);
                        videoHolderT.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_icon_layout);
                        videoHolderT.shareIcon = (ImageView) convertView.findViewById(R.id.share_icon);
                        videoHolderT.imageView = (ScaleImageView) convertView.findViewById(R.id.hair_image);
                        videoHolderT.videoView = (VideoView) convertView.findViewById(R.id.hair_video);
                        videoHolderT.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                        videoHolderT.playNum = (TextView) convertView.findViewById(R.id.play_num);
                        videoHolderT.dateTime = (TextView) convertView.findViewById(R.id.date_time);
                        videoHolderT.authorAndDescribe = (TextView) convertView.findViewById(R.id.author);
                        videoHolderT.pointNum = (TextView) convertView.findViewById(R.id.like_num);
                        videoHolderT.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
                        convertView.setTag(videoHolderT);
                        break;
                    case TYPE_COMMENT:
                        convertView = inflater.inflate(R.layout.item_hairshow_video_comment, null);
                        commentHolder = new CommentViewHolder();
                        commentHolder.titleView = (TextView) convertView.findViewById(R.id.top_title);
                        commentHolder.commentIcon = (RoundedCornersImageView) convertView.findViewById(R.id.comment_icon);
                        commentHolder.commentUser = (TextView) convertView.findViewById(R.id.comment_name);
                        commentHolder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
                        commentHolder.content = (TextView) convertView.findViewById(R.id.comment_content);
                        commentHolder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
                        convertView.setTag(commentHolder);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_VIDEO:
                        videoHolder = (VideoViewHolder) convertView.getTag();
                        break;
                    case TYPE_VIDEO_T:
                        videoHolderT = (VideoViewHolder) convertView.getTag();
                        break;
                    case TYPE_COMMENT:
                        commentHolder = (CommentViewHolder) convertView.getTag();
                        break;
                }
            }
            switch (type) {
                case TYPE_VIDEO:
                    initVideoLayout(videoHolder);
                    break;
                case TYPE_VIDEO_T:
                    initVideoLayout(videoHolderT);
                    break;
                case TYPE_COMMENT:
                    // Only the first comment row shows the section title above it.
                    if (position == 1) {
                        commentHolder.titleView.setVisibility(View.VISIBLE);
                    } else {
                        commentHolder.titleView.setVisibility(View.GONE);
                    }
                    if (commentslList != null && commentslList.size() > 0) {
                        HS_Comment comment = commentslList.get(position - 1);
                        // The avatar URL is built from the commenter's user ID, with a default
                        // icon while loading or on failure.
                        imgFinalBitmap.display(commentHolder.commentIcon, "http://m.app.example/upload/" + comment.UserId + "/avator.png", R.drawable.hairshow_default_icon);
                        commentHolder.commentUser.setText(comment.UserName);
                        commentHolder.commentTime.setText(comment.CreateTimeStr);
                        commentHolder.content.setText(comment.Content);
                        // The quoted reply line needs both the replied user's name and the reply
                        // text; otherwise it is hidden, so recycled rows do not keep an old reply.
                        if (StringUtils.isNotEmpty(comment.ReplyUserName) && StringUtils.isNotEmpty(comment.ReplyContent)) {
                            commentHolder.replyContent.setText(comment.ReplyUserName + "：" + comment.ReplyContent);
                            commentHolder.replyContent.setVisibility(View.VISIBLE);
                        } else {
                            commentHolder.replyContent.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return convertView;
        }

        private void initVideoLayout(final VideoViewHolder holder) {
            // Binds every control of the video row to hsData and keeps the like and comment count
            // labels in activity fields for later updates from httpCallBack.
            imgFinalBitmap.display(holder.authorIcon, "http://m.app.example/upload/" + hsData.UserId + "/avator.png", R.drawable.hairshow_default_icon);
            holder.authorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(HairShowDetailActivity.this, GroupUserIndexActivity.class);
                    mIntent.putExtra("URL", ServerContent.URL_BBS_USER_INDEX + hsData.UserId);
                    startActivity(mIntent);
                }
            });
            // The follow button is hidden when the user already follows the author or is the
            // author; it is not made visible again here.
            if (hsData.IsFocus || userID == hsData.UserId) {
                holder.focusLayout.setVisibility(View.GONE);
            }
            holder.focusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following needs a logged-in user; the button hides right away without
                    // waiting for the server's reply.
                    if (userID > 0) {
                        setFocus(hsData.UserId);
                        holder.focusLayout.setVisibility(View.GONE);
                    } else {
                        setLogin();
                    }
                }
            });
            if (hsData.IsPoint) {
                holder.pointIcon.setImageResource(R.drawable.hairshow_video_heart_red);
            } else {
                holder.pointIcon.setImageResource(R.drawable.hairshow_video_heart_gray);
            }
            holder.pointIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userID > 0) {
                        // The like state flips locally at once, then setLike sends the new state
                        // and the button stays disabled until the reply.
                        hsData.IsPoint = !hsData.IsPoint;
                        if (hsData.IsPoint) {
                            holder.pointIcon.setImageResource(R.drawable.hairshow_video_heart_red);
                            holder.pointView.setVisibility(View.VISIBLE);
                            holder.pointView.setVisibility(View.INVISIBLE);
                            holder.pointView.startAnimation(AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.hairshow_heart_out));
                        } else {
                            holder.pointIcon.setImageResource(R.drawable.hairshow_video_heart_gray);
                        }
                        setLike(hsData.IsPoint ? 1 : 0);
                        v.setClickable(false);
                    } else {
                        setLogin();
                    }
                }
            });
            // Tapping the image area at least twice within the 500 passed to the listener only
            // ever likes: an already liked post just replays the heart animation.
            holder.imageLayout.setOnTouchListener(new MultiTouchListener(500) {
                @Override
                public boolean onMultiTouch(View v, MotionEvent event, int touchCount) {
                    if (touchCount >= 2) {
                        if (userID > 0) {
                            if (!hsData.IsPoint) {
                                hsData.IsPoint = !hsData.IsPoint;
                                holder.pointIcon.setImageResource(R.drawable.hairshow_video_heart_red);
                                setLike(hsData.IsPoint ? 1 : 0);
                            }
                            holder.pointView.setVisibility(View.VISIBLE);
                            holder.pointView.setVisibility(View.INVISIBLE);
                            holder.pointView.startAnimation(AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.hairshow_heart_out));
                        } else {
                            setLogin();
                        }
                    }
                    return false;
                }
            });
            // The delete button is shown only on the current user's own post.
            if (userID == hsData.UserId) {
                holder.deleteLayout.setVisibility(View.VISIBLE);
            }
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userID > 0) {
                        showTipsDialog();
                    }
                }
            });
            //分享功能
            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs the share URL from the detail response; until it has arrived
                    // the button does nothing.
                    if (StringUtils.isNotEmpty(shareUrl)) {
                        String s = StringUtils.isEmpty(hsData.Description) ? "" : hsData.Description;
                        String imgUrl = ServerContent.HS_VIDEO_ + hsData.ThumbUrl + "@!quan-300";
                        SendShare.send(HairShowDetailActivity.this, "美发师秀",s, imgUrl, shareUrl);
                    }
                }
            });
            initVideoView(holder);
            holder.playNum.setText(hsData.PlayCount + "次播放");
            holder.dateTime.setText(StringUtils.isEmpty(hsData.CreateTimeStr) ? "" : hsData.CreateTimeStr);
            String author;
            if (StringUtils.isEmpty(hsData.UserName)) {
                // Posts without a user name are credited as "用户" followed by the post ID.
                author = "用户" + hsID + "：";
            } else {
                author = hsData.UserName + "：";
            }
            String s = StringUtils.isEmpty(hsData.Description) ? "发布" : hsData.Description;
            // The author name is colored via an HTML font tag, followed by the description or "发布"
            // when there is none.
            holder.authorAndDescribe.setText(Html.fromHtml("<font color=\"#DD137B\">" + author + "</font>" + s));
            holder.pointNum.setText(hsData.PointCount +"人喜欢");
            mPointTextView = holder.pointNum;
            holder.commentNum.setText(hsData.CommentCount +"人评论");
            mCommentsTextView = holder.commentNum;
        }

        public void initVideoView(final VideoViewHolder holder) {
            // Stores the row's video and progress views in activity fields for the scroll
            // listener, lifecycle methods and download progress.
            mVideoView = holder.videoView;
            mProgressBar = holder.progressBar;
            if (StringUtils.isEmpty(hsData.VideoAddr)) {
                holder.progressBar.setVisibility(View.GONE);
            }
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Portrait videos take 5/6 of the screen width with integer steps, so 1080 px gives
            // 1080 / 6 * 5 = 900; landscape videos take the full width minus one pixel, 1079.
            int width = dm.widthPixels / 6 * 5;
            if (hsData.VideoWidth > hsData.VideoHeight) {
                width = dm.widthPixels - 1;
            }
            // The height keeps the video's aspect ratio: a 720 x 1280 video at width 900 gives
            // 1280 / 720 * 900 = 1600.
            int height = (int) ((float) hsData.VideoHeight / (float) hsData.VideoWidth * width);

            holder.imageView.setImageWidth(width);
            holder.imageView.setImageHeight(height);

            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            holder.videoView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            // The thumbnail is shown at the same size as the video until playback is prepared,
            // using the post's loading color.
            imgFinalBitmap.display(holder.imageView, ServerContent.HS_VIDEO_ + hsData.ThumbUrl + "@!quan-300", colorValue);
            MediaController mediaController = new MediaController(HairShowDetailActivity.this);
            // The media controller is attached but kept invisible, so no playback controls are
            // shown.
            mediaController.setVisibility(View.INVISIBLE);
            holder.videoView.setMediaController(mediaController);
            //播放错误监听
            holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Log.e("text", "媒体服务器死机");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Log.e("text", "发生未知错误");
                            break;
                        default:
                            Log.e("text", "onError+" + what);
                            break;
                    }
                    switch (extra) {
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Log.e("text", "文件或网络相关的IO操作错误");
                            break;
                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                            Log.e("text", "比特流编码标准或文件不符合相关规范");
                            break;
                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                            Log.e("text", "操作超时");
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                            Log.e("text", "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能");
                            break;
                        default:
                            Log.e("text", "onError+" + extra);
                            break;
                    }
                    // Returning true marks the error as handled, so VideoView does not run its own
                    // error handling after these log lines.
                    return true;
                }
            });
            //视频数据加载完毕监听
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once the video is ready the thumbnail is hidden and playback starts and
                    // loops.
                    holder.imageView.setVisibility(View.GONE);
                    holder.imageView.startAnimation(AnimationUtils.loadAnimation(HairShowDetailActivity.this, R.anim.alpha_out_loading));
                    mp.start();
                    mp.setLooping(true);
                }
            });

            // Uses the freshly downloaded file when there is one; otherwise, only when offline, it
            // plays a previously saved file that still exists on disk.
            if (isDownSuccess) {
                holder.videoView.setVideoPath(videoPath);
                holder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                if (!NetUtils.getInstance().checkNetWork() && StringUtils.isNotEmpty(hsData.VideoPath)) {
                    if (FileUtils.getInstance().isFileExit(hsData.VideoPath)) {
                        holder.videoView.setVideoPath(hsData.VideoPath);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        class VideoViewHolder {
            CircularScaleImageView authorIcon;
            ImageView focusIcon;
            LinearLayout focusLayout;
            ImageView deleteIcon;
            LinearLayout deleteLayout;
            ImageView shareIcon;
            ImageView pointIcon;
            FrameLayout imageLayout;
            ImageView pointView;
            ScaleImageView imageView;
            VideoView videoView;
            ProgressBar progressBar;
            TextView playNum;
            TextView dateTime;
            TextView authorAndDescribe;
            TextView pointNum;
            TextView commentNum;
        }

        class CommentViewHolder {
            TextView titleView;
            RoundedCornersImageView commentIcon;
            TextView commentUser;
            TextView commentTime;
            TextView content;
            TextView replyContent;
        }
    }
}
