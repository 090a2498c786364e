/*
 * Shows one post's video with its like, collect and reply counts for the signed-in user. onCreate
 * takes the post id and row index from the passed url and the user from the stored session, then
 * asks XiuDetailPresenter for the detail. onGetDetail fills the state fields, redraws the labels
 * through showCounts and starts playback. Clicks send like, collect and cancel requests through
 * the presenter, whose callbacks update the fields. Reply counts arrive as a ReplyCountEvent and
 * like changes leave as a LikeEvent, so the screen stays registered on EventBus from onCreate
 * until onDestroy.
 */
package com.dormenix.kgteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.video.common.utils.ToastUtils;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.NewWindowInfo;
import com.dormenix.kgteacher.bean.XiuDetailInfo;
import com.dormenix.kgteacher.dialog.CollectListDialog;
import com.dormenix.kgteacher.dialog.WebDialog;
import com.dormenix.kgteacher.event.LikeEvent;
import com.dormenix.kgteacher.event.ReplyCountEvent;
import com.dormenix.kgteacher.mvp.XiuDetailPresenter;
import com.dormenix.kgteacher.mvp.XiuDetailView;
import com.dormenix.kgteacher.utils.OnCollectFolderClickListener;
import com.dormenix.kgteacher.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The video post that newWindow opens for a NewWindowInfo with hasVideo. The info's url names the
 * post (query "id") and its row on the page (query "index", sent back in LikeEvent). The screen
 * plays the post's video, likes, collects and uncollects it for the stored session's user, and
 * opens its replies in a WebDialog.
 */
public class VideoActivity extends AppCompatActivity implements XiuDetailView, View.OnClickListener {

    private VideoView mVideoView;
    private TextView mLikeTV, mCollectTV, mReplyTV;
    private XiuDetailPresenter mPresenter;
    /**
     * mPostId and mIndex are null when the url lacks that query parameter; mCreatorId stays null
     * until onGetDetail runs.
     */
    private String mPostId, mIndex, mCreatorId;
    private String mUserId, mUserName, mActk;
    /**
     * mLiked is 1 when the user has liked the post; all three start at 0, so the labels show zero
     * counts until the detail arrives.
     */
    private int mLiked, mLikeNum, mReplyCount;
    private boolean mCollected;

    /**
     * onCreate reads the title and url of info with no null check, so callers must pass a filled
     * info.
     */
    public static void startActivity(Context context, NewWindowInfo info) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("new_window_info", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        NewWindowInfo info = (NewWindowInfo) getIntent().getSerializableExtra("new_window_info");
        ((TextView) findViewById(R.id.title_tv)).setText(info.getTitle());
        findViewById(R.id.back_iv).setOnClickListener(this);
        mVideoView = findViewById(R.id.video_view);
        mLikeTV = findViewById(R.id.like_tv);
        mCollectTV = findViewById(R.id.collect_tv);
        mReplyTV = findViewById(R.id.reply_tv);
        mLikeTV.setOnClickListener(this);
        mCollectTV.setOnClickListener(this);
        mReplyTV.setOnClickListener(this);
        // Draws the labels from the zero defaults so they are set before the detail request
        // answers.
        showCounts();

        Uri uri = Uri.parse(info.getUrl());
        // For a url ending "?id=42&index=3", mPostId becomes "42" and mIndex "3".
        mPostId = uri.getQueryParameter("id");
        mIndex = uri.getQueryParameter("index");
        // The stored session is "userId|userName|actk".
        String[] user = PreferenceUtil.getUserInfo().split("\\|");
        // Needs at least three '|' fields; String.split drops trailing empty fields, so "u1|name|"
        // gives two entries and this indexing throws.
        mUserId = user[0];
        mUserName = user[1];
        mActk = user[2];

        // Must come before any reply count is posted, and is undone in onDestroy; registering the
        // same object twice makes EventBus throw.
        EventBus.getDefault().register(this);
        mPresenter = new XiuDetailPresenter();
        // The view is attached before the request so the detail callback has a screen to fill.
        mPresenter.attach(this);
        mPresenter.getDetailInfo(mUserId, mPostId);
    }

    private void showCounts() {
        // Any mLiked other than 1, including 0, picks the unliked text; with mLiked 1 and mLikeNum
        // 5 the liked text is formatted with 5.
        mLikeTV.setText(getString(mLiked == 1 ? R.string.post_liked : R.string.post_like, mLikeNum));
        mCollectTV.setText(mCollected ? R.string.post_collected : R.string.post_collect);
        mReplyTV.setText(getString(R.string.post_reply, mReplyCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.like_tv:
                // Sends the opposite state, 0 when liked and 1 otherwise; mLiked itself changes
                // only in onLikedSuccess.
                mPresenter.like(mPostId, mUserId, mLiked == 1 ? 0 : 1);
                break;
            case R.id.collect_tv:
                if (mCollected) {
                    // The presenter reports no outcome of a cancel.
                    mPresenter.collectCancel(mPostId, mUserId);
                    // The label flips to not collected at once, without waiting for the request.
                    mCollected = false;
                    showCounts();
                } else {
                    // mCollected is not changed here; it turns true only when the presenter calls
                    // onSuccess.
                    CollectListDialog.getInstance(mActk, mUserId, new OnCollectFolderClickListener() {
                        @Override
                        public void onItemClick(String name, String folderId, String cover) {
                            // The list hands on a folder's name, id and cover; the new-folder
                            // dialog a name and an empty id.
                            if (TextUtils.isEmpty(folderId)) {
                                mPresenter.newCollect(mUserId, name, mPostId);
                            } else {
                                mPresenter.collect(mUserId, mPostId, folderId, name, cover);
                            }
                        }
                    }).show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.reply_tv:
                // mCreatorId is still null if the detail has not come back yet.
                WebDialog.getInstance(mPostId, mUserId, mUserName, null, mReplyCount, mCreatorId)
                        .show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetDetail(XiuDetailInfo detailInfo) {
        XiuDetailInfo.ResData post = detailInfo.getResData();
        mCreatorId = post.getCreatorId();
        mLiked = post.getLiked();
        mLikeNum = post.getLikeNum();
        // Only 1 counts as collected; any other value reads as not collected.
        mCollected = post.getCollected() == 1;
        mReplyCount = post.getReplyNum();
        showCounts();
        // Without a video address the counts are still shown, but nothing plays.
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            mVideoView.setVideoURI(Uri.parse(post.getVideoUrl()));
            mVideoView.start();
        }
    }

    @Override
    public void onLikedSuccess(int liked) {
        // With mLikeNum 5, liked 1 gives 6 and any other value gives 4; the count is not held at
        // zero.
        mLikeNum += liked == 1 ? 1 : -1;
        mLiked = liked;
        showCounts();
        // mIndex tells the listening page which row changed; it is null when the url had no index.
        EventBus.getDefault().post(new LikeEvent(liked, mIndex));
    }

    @Override
    public void onSuccess(String collectName, String cover, String folderId) {
        mCollected = true;
        showCounts();
        ToastUtils.show(this, getString(R.string.post_collected_into, collectName));
    }

    /**
     * WebDialog reports the count it ends with when it closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyCountEvent(ReplyCountEvent event) {
        // Replaces the count rather than adding to it.
        mReplyCount = event.getCount();
        showCounts();
    }

    @Override
    public void onFail(String message) {
        // A null message means no server text, so the generic network error string is shown.
        if (message == null) {
            ToastUtils.show(this, R.string.acs_network_error);
        } else {
            ToastUtils.show(this, message);
        }
    }

    @Override
    public void onTokenInvalid() {
        ToastUtils.show(this, R.string.login_again);
        // This screen is not finished here, so it stays under the login screen.
        LoginActivity.startActivityWithFlag(this, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing in this class restarts playback after a pause.
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate, then detaches the presenter from this view before
        // playback is stopped.
        EventBus.getDefault().unregister(this);
        mPresenter.detach();
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
