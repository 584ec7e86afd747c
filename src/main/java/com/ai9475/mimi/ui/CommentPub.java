/*
 * Lets the user write a comment on a post, or a reply to an existing comment, and returns the
 * saved comment to the calling screen. initView reads the target ids and display text from the
 * launching Intent and sets up the header and tips for either case. When the user taps publish,
 * the click listener checks the text, shows a progress dialog and sends the request on a
 * background thread. That thread hands a Message to a Handler, which runs on the UI thread, closes
 * the dialog and then either finishes with RESULT_OK and a Comment, or shows a toast. The click
 * listener, thread and Handler communicate through the fields commentContent and _isAnonymous.
 */
package com.ai9475.mimi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai9475.mimi.AppContext;
import com.ai9475.mimi.AppException;
import com.ai9475.mimi.R;
import com.ai9475.mimi.bean.Comment;
import com.ai9475.mimi.bean.Result;
import com.ai9475.mimi.common.StringUtils;
import com.ai9475.mimi.common.UIHelper;

public class CommentPub extends BaseActivity {
    public static final int CATALOG_COMMENT = 1;
    public static final int CATALOG_REPLY = 1;

    private LinearLayout mBack;
    private TextView mTopbarTitle;
    private Button mPublish;
    private EditText mContent;
    private CheckBox mAnonymous;
    private CheckBox mSendToSns;

    private int _id;
    private int _catalog;
    private int _replyId;
    private int _uid;
    private String _mimiTitle;
    private String _quoteContent;
    private int _isSendToSns = 0;
    private int _isAnonymous = 0;
    private int _replyUserId;
    private String _username;

    private TextView commentTips;
    private TextView commentTipsDesc;

    private ProgressDialog mProgress;
    private String commentContent;

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_pub);
        appContext = (AppContext) getApplication();
        // Read once here; it is later sent as the author id and copied into the Comment that is
        // returned on success.
        _uid = appContext.getLoginUid();

        initView();
    }

    private void initView() {
        // Missing extras default to 0. A _replyId of 0 means a top-level comment and a positive
        // value means a reply; this one value picks the title, the tips, the content prefix and
        // which AppContext call is made.
        _id = this.getIntent().getIntExtra("id", 0);
        _catalog = this.getIntent().getIntExtra("catalog", 0);
        _replyId = this.getIntent().getIntExtra("reply_id", 0);

        _mimiTitle = this.getIntent().getStringExtra("mimi_title");
        _quoteContent = this.getIntent().getStringExtra("quote_content");
        _replyUserId = this.getIntent().getIntExtra("reply_user_id", 0);
        // A missing or empty username falls back to a fixed display name, which appears in the
        // reply tips and in the @ prefix.
        _username = StringUtils.isEmpty(this.getIntent().getStringExtra("username")) ? "密友" : this.getIntent()
                .getStringExtra("username");

        mBack = (LinearLayout) findViewById(R.id.topbar_left_button);
        mTopbarTitle = (TextView) findViewById(R.id.topbar_title);

        mBack.setOnClickListener(UIHelper.finish(this));

        mAnonymous = (CheckBox) findViewById(R.id.comment_pub_anonymous);
        mSendToSns = (CheckBox) findViewById(R.id.comment_pub_send_to_sns);

        if (_replyId > 0) {
            mTopbarTitle.setText(R.string.comment_pub_head_reply_title);
        } else {
            mTopbarTitle.setText(R.string.comment_pub_head_title);
        }

        mPublish = (Button) findViewById(R.id.rightButtonImg);
        mPublish.setVisibility(View.VISIBLE);
        mContent = (EditText) findViewById(R.id.comment_pub_content);

        mBack.setOnClickListener(UIHelper.finish(this));
        mPublish.setOnClickListener(publishClickListener);

        commentTips = (TextView) findViewById(R.id.comment_pub_tips);
        commentTipsDesc = (TextView) findViewById(R.id.comment_pub_tips_desc);

        // The quoted text is shown only for replies whose quote is longer than one character;
        // otherwise the post title is shown and the description view is hidden.
        if (_replyId > 0 && _quoteContent.length() > 1) {
            commentTips.setText("回复：" + _username);
            commentTipsDesc.setText(_quoteContent);
        } else {
            commentTips.setText("回复秘密：" + _mimiTitle);
            commentTipsDesc.setVisibility(View.GONE);
        }

        // The anonymous checkbox becomes visible only for a positive login uid; otherwise it keeps
        // the visibility set in the layout.
        if (appContext.getLoginUid() > 0) {
            mAnonymous.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Kept in a field so the background thread and the Handler both use the same final
            // text, including any reply prefix.
            commentContent = mContent.getText().toString();
            if (StringUtils.isEmpty(commentContent)) {
                UIHelper.ToastMessage(v.getContext(), "请输入评论内容");
                return;
            } else {
                if (_replyId > 0) {
                    // For a reply, the text is stored as the fixed prefix, then @, the username, a
                    // space and the typed text.
                    commentContent = "回复@" + _username + " " + commentContent;
                }
                // Both flags are reset on every tap, so a checkbox state from an earlier attempt
                // never carries over.
                _isSendToSns = 0;
                _isAnonymous = 0;
                if (mAnonymous.isChecked()) {
                    _isAnonymous = 1;
                }
                mProgress = ProgressDialog.show(v.getContext(), null, "发表中···", true, true);

                // The Handler is created on the UI thread inside the click, so handleMessage can
                // safely dismiss the dialog, show toasts and call finish.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        if (mProgress != null) {
                            mProgress.dismiss();
                        }
                        // A what of 1 carries a Result from the server; any other value carries
                        // the AppException caught by the thread.
                        if (msg.what == 1) {
                            Result res = (Result) msg.obj;
                            if (res.OK()) {
                                Intent intent = new Intent();
                                Comment tempCom = new Comment();
                                // The server's info string is parsed with Integer.parseInt, so on
                                // success it must be a decimal integer, which becomes the new
                                // comment's id.
                                tempCom.setId(Integer.parseInt(res.getInfo())); // 评论id返回
                                // An anonymous comment is returned with the fallback name and user
                                // id 0, so the caller shows it the way other users see it.
                                if (_isAnonymous == 1) {
                                    tempCom.setUsername("密友");
                                    tempCom.setUserId(0);
                                } else {
                                    tempCom.setUsername("我");
                                    tempCom.setUserId(_uid);
                                }
                                tempCom.setContent(UIHelper.nl2brStr(commentContent));
                                tempCom.setCreateTime(StringUtils.getCurrentSecondTime()); // 评论时间
                                tempCom.setCommentDing(0); // 评论赞
                                // The caller reads the new Comment from this extra key in its
                                // activity result.
                                intent.putExtra("COMMENT_SERIALIZABLE", tempCom);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // On a rejected request the server message is shown and the screen
                                // stays open so the user can try again.
                                UIHelper.ToastMessage(CommentPub.this, res.getInfo());
                            }
                        } else {
                            ((AppException) msg.obj).makeToast(CommentPub.this);
                        }
                    }
                };
                new Thread() {
                    public void run() {
                        Message msg = new Message();
                        Result res = new Result();
                        try {
                            // A negative _replyId matches neither branch, so the empty default
                            // Result is sent. Note that pubComment takes catalog before id, while
                            // replyComment takes id before catalog.
                            if (_replyId == 0) {
                                res = appContext.pubComment(_catalog, _id, _uid,
                                        commentContent, _isSendToSns, _isAnonymous);
                            } else if (_replyId > 0) {
                                res = appContext.replyComment(_id, _catalog, _replyId,
                                        _replyUserId, _uid, commentContent, _isSendToSns, _isAnonymous);
                            }
                            msg.what = 1;
                            msg.obj = res;
                        } catch (AppException e) {
                            e.printStackTrace();
                            msg.what = -1;
                            msg.obj = e;
                        }

                        // A message is sent on both success and failure, so the progress dialog is
                        // always dismissed.
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    };
}
