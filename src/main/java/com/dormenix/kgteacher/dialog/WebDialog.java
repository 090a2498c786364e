/*
 * Shows a subject's replies in a bottom dialog, loads further pages as the list is scrolled to its
 * end, and lets the user post top-level replies, answer replies and delete their own replies. Work
 * goes through WebDialogPresenter, which answers through the WebDialogView callbacks here, and
 * those callbacks update ReplyItemAdapter. The tap callbacks store the tapped row (mReplyInfo or
 * mTwoReplyInfo, mSecond, mPosition), and the later send or delete step reads that stored row. New
 * replies appear at once as placeholders with "temp" ids, and get their server id when the
 * presenter answers. The reply count is kept locally and posted on EventBus when the dialog is
 * dismissed.
 */
package com.dormenix.kgteacher.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.video.common.utils.ScreenUtils;
import com.aliyun.video.common.utils.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.activity.LoginActivity;
import com.dormenix.kgteacher.adapter.ReplyItemAdapter;
import com.dormenix.kgteacher.bean.ReplyResultInfo;
import com.dormenix.kgteacher.bean.TwoReplyWrap;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;
import com.dormenix.kgteacher.event.ReplyCountEvent;
import com.dormenix.kgteacher.mvp.WebDialogPresenter;
import com.dormenix.kgteacher.mvp.WebDialogView;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the send listener for EditDialog, the view for the presenter and the row-click
 * listener for the adapter, so all user and network events meet in this one fragment.
 */
public class WebDialog extends BaseDialogFragment implements EditDialog.OnSendClickListener, WebDialogView,
        ReplyItemAdapter.OnReplyClick, ReplyItemAdapter.OnSecondReplyClick, ReplyItemAdapter.OnMoreReplyClick {

    private ProgressBar mLoadingPB;
    private RecyclerView mRV;
    private ReplyItemAdapter mAdapter;
    private TextView mTitleTV;
    private ViewStub mViewStub;
    private View mViewStubView;
    private View mAddTV;
    private WebDialogPresenter mPresenter;
    /**
     * mHasMore and mLoading decide whether scrolling to the end may fetch another page; mPoster
     * true means the next sent text becomes a new top-level reply rather than an answer.
     */
    private boolean mHasMore, mLoading, mPoster;
    private String mSubjectId;
    /**
     * mPageNum is the 1-based page last requested; mReplyCount is the local count shown in the
     * title and sent out on dismiss.
     */
    private int mPageNum, mReplyCount;
    /**
     * True when the last tapped row was a second-level reply, which decides whether mTwoReplyInfo
     * or mReplyInfo is used on send and delete.
     */
    private boolean mSecond;
    /**
     * mPosition is the adapter position of the last tapped row; mTempID only grows, so each
     * placeholder id is distinct, e.g. "temp1", then "temp2".
     */
    private int mPosition, mTempID;
    /**
     * Placeholders the user deleted before the server returned their real id; onReplySuccess
     * deletes them on the server once that id arrives.
     */
    private List<Object> mDeletedReplies = new ArrayList<>();
    private BottomSheetDialog mBottomSheetDialog;
    private XiuDetailInfoWithReply.ResData.ReplyInfo mReplyInfo;
    private XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo mTwoReplyInfo;
    private String mUserId;
    private String mUserHeadImg;
    private ImageView mMyHeadIV;
    private View mRootView;
    private String mUserNickName;
    private String mCreatorId;

    /**
     * Every value goes into the arguments bundle so it survives fragment re-creation;
     * onViewCreated reads it back with the same keys.
     */
    public static WebDialog getInstance(String id, String userId, String userName, String userHeadImg, int count,
                                        String creatorId) {
        WebDialog dialog = new WebDialog();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("user_id", userId);
        bundle.putString("user_nickname", userName);
        bundle.putString("user_headimg", userHeadImg);
        bundle.putInt("count", count);
        bundle.putString("creatorId", creatorId);
        dialog.setArguments(bundle);
        return dialog;
    }

    private Bundle bundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom_BG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the list window from resizing when the soft keyboard opens for the edit dialog.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return inflater.inflate(R.layout.xiu_replay_web, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Width is the full screen and height is the screen height less 200 px; it runs on each
        // resume, when the dialog window exists.
        getDialog().getWindow().setLayout(ScreenUtils.getWidth(getContext()),
                ScreenUtils.getHeight(getContext()) - 200);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingPB = view.findViewById(R.id.loading_pb);
        mRV = view.findViewById(R.id.rv);
        mTitleTV = view.findViewById(R.id.reply_count_tv);
        mAddTV = view.findViewById(R.id.add_tv);
        mViewStub = view.findViewById(R.id.view_stub);
        mMyHeadIV = view.findViewById(R.id.my_head_iv);
        mRootView = view.findViewById(R.id.root_view);
        // A tap on the root view closes the dialog.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        mAdapter = new ReplyItemAdapter(getContext(), this, this, this);
        mRV.setAdapter(mAdapter);
        mRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only when scrolling has stopped, more pages exist, no load is running and
                // the list is at its end: with range 2000, extent 800 and offset 1200, 800 + 1200
                // >= 2000 fires.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mHasMore && !mLoading
                        && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                        >= recyclerView.computeVerticalScrollRange()) {
                    // The footer is removed again in onSuccess, onFail or onTokenInvalid, each of
                    // which does so only when mPageNum > 1, which always holds here.
                    mAdapter.addFoot();
                    mPageNum++;
                    mPresenter.getDetailInfo(mSubjectId, mPageNum);
                    // Set so that later idle events do not request the same page again before the
                    // answer comes back.
                    mLoading = true;
                }
            }
        });

        mPresenter = new WebDialogPresenter();
        mPresenter.attach(this);

        mLoading = mHasMore = false;
        mPageNum = 1;

        bundle = getArguments();
        if (null != bundle) {
            mSubjectId = bundle.getString("id");
            mReplyCount = bundle.getInt("count");
            mUserHeadImg = bundle.getString("user_headimg");
            mUserNickName = bundle.getString("user_nickname");
            mUserId = bundle.getString("user_id");
            mCreatorId = bundle.getString("creatorId");

            // With no replies, no request is made and the empty-state stub is inflated right away;
            // mViewStubView then stays non-null, so later code shows or hides it instead of
            // inflating it again.
            if (mReplyCount > 0) {
                mPresenter.getDetailInfo(mSubjectId, mPageNum);
            } else {
                mLoadingPB.setVisibility(View.GONE);
                mViewStubView = mViewStub.inflate();
            }

            // Counts below 10000 are shown as they are; larger ones are shown in units of 10000
            // with one decimal and "w", e.g. 15000 gives "1.5w".
            mTitleTV.setText(getString(R.string.reply_count,
                    mReplyCount < 10000 ? String.valueOf(mReplyCount) : (new DecimalFormat("#.0")
                            .format(mReplyCount / 10000.0f) + "w")));
        }

        if (TextUtils.isEmpty(mUserHeadImg)) {
            mMyHeadIV.setImageResource(R.drawable.default_person_head);
        } else {
            ImageLoadUtil.displayRound(getContext(), mMyHeadIV, mUserHeadImg);
        }

        mAddTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the next send as a top-level reply to the subject.
                mPoster = true;
                showEditDialog(getString(R.string.add_reply));
            }
        });
    }

    /**
     * Opens the text editor as a child fragment, with this dialog as its send listener.
     */
    private void showEditDialog(String hint) {
        EditDialog editDialog = EditDialog.getInstance(hint);
        editDialog.setSendClick(this);
        editDialog.show(getChildFragmentManager(), null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Anchors the window to the bottom of the screen and lets a tap outside it cancel the
        // dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onSendClick(String content) {
        if (null != mPresenter) {
            // Kept so that a second-level placeholder can show whom it answers.
            String toReplyName = null;
            // The placeholders shown until the server answers. The presenter hands the one sent
            // back with the answer, so its server id reaches it wherever its row is by then.
            XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo = new XiuDetailInfoWithReply.
                    ResData.ReplyInfo();
            XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo =
                    new XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo();
            if (mPoster) {
                // The placeholder goes along so onReplySuccess can put the server id on this exact
                // row.
                mPresenter.postBlog(mSubjectId, content, mUserId, mUserNickName, mUserHeadImg, replyInfo);
            } else {
                if (mSecond) {
                    toReplyName = mTwoReplyInfo.getReplyShowName();
                    // A second-level target passes its own parent id, so the new reply joins the
                    // same thread.
                    mPresenter.replyBlog(mSubjectId, content, mUserId, mUserNickName,
                            mUserHeadImg, mTwoReplyInfo.getId(), mTwoReplyInfo.getCreatorId(),
                            mTwoReplyInfo.getReplyShowName(), mTwoReplyInfo.getSubjectCreatorId(),
                            mTwoReplyInfo.getParentId(), twoReplyInfo);
                } else {
                    toReplyName = mReplyInfo.getReplyShowName();
                    // A top-level target passes its own id as the parent id, so the new reply
                    // becomes its child.
                    mPresenter.replyBlog(mSubjectId, content, mUserId, mUserNickName,
                            mUserHeadImg, mReplyInfo.getId(), mReplyInfo.getCreatorId(),
                            mReplyInfo.getReplyShowName(), mReplyInfo.getSubjectCreatorId(), mReplyInfo.getId(),
                            twoReplyInfo);
                }
            }

            if (null != mAdapter) {
                if (mPoster) {
                    replyInfo.setCreateTimeDesc(getString(R.string.moment));
                    replyInfo.setHeadImageUrl(mUserHeadImg);
                    replyInfo.setReplyContent(content);
                    replyInfo.setReplyShowName(mUserNickName);
                    // Flagged 1 when the current user is the subject's creator, else 0.
                    replyInfo.setReplyerIsPublisher(TextUtils.equals(mCreatorId, mUserId) ? 1 : 0);
                    // Prefix "temp" marks a local-only id; the delete handler checks for this
                    // prefix.
                    replyInfo.setId("temp" + ++mTempID);
                    mAdapter.addItem(replyInfo);
                    mRV.scrollToPosition(0);
                } else {
                    twoReplyInfo.setCreateTimeDesc(getString(R.string.moment));
                    twoReplyInfo.setHeadImageUrl(mUserHeadImg);
                    twoReplyInfo.setReplyContent(content);
                    twoReplyInfo.setReplyShowName(mUserNickName);
                    twoReplyInfo.setToReplyName(toReplyName);
                    twoReplyInfo.setReplyerIsPublisher(TextUtils.equals(mCreatorId, mUserId) ? 1 : 0);
                    twoReplyInfo.setId("temp" + ++mTempID);
                    if (mSecond) {
                        // Both adders use mPosition, the position of the tapped row at the time of
                        // the tap.
                        mAdapter.addItem(twoReplyInfo, mPosition);
                    } else {
                        mAdapter.addFirstItem(twoReplyInfo, mPosition);
                    }
                }
            }

            // Counted at once, before the server confirms, so the title matches the list.
            mReplyCount++;
            mTitleTV.setText(getString(R.string.reply_count,
                    mReplyCount < 10000 ? String.valueOf(mReplyCount) : (new DecimalFormat("#.0")
                            .format(mReplyCount / 10000.0f) + "w")));

            // Any reply hides the empty-state view.
            if (null != mViewStubView) mViewStubView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sends the local count, which includes unconfirmed sends and deletes, so other screens
        // can show it.
        EventBus.getDefault().post(new ReplyCountEvent(mReplyCount));
    }

    @Override
    public void onDestroy() {
        // Detached first so that no presenter callback reaches this fragment while it is being
        // torn down.
        if (null != mPresenter) {
            mPresenter.detach();
            mPresenter = null;
        }

        super.onDestroy();

        mRV.setAdapter(null);
        mAdapter = null;
        mRV = null;
        mTitleTV = null;
        mViewStub = null;
        mViewStubView = null;
        mLoadingPB = null;
        mAddTV = null;
        mMyHeadIV = null;
        if (null != bundle) {
            bundle = null;
        }

        mBottomSheetDialog = null;
        mReplyInfo = null;
        mTwoReplyInfo = null;
        mRootView = null;
    }

    /**
     * Page 1 replaces the list; later pages drop the footer and append. mHasMore comes from the
     * page numbers: page 2 of 3 gives true, page 3 of 3 gives false.
     */
    @Override
    public void onSuccess(XiuDetailInfoWithReply detailInfo) {
        mLoading = false;
        mLoadingPB.setVisibility(View.GONE);
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            mAdapter.addItems(detailInfo.getResData().getResultList());
        } else {
            mAdapter.setItems(detailInfo.getResData().getResultList());

        }

        mHasMore = detailInfo.getResData().getPageNum() < detailInfo.getResData().getPageTotal();
    }

    @Override
    public void onFail(String msg) {
        mLoading = false;
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            --mPageNum;
        }

        if (TextUtils.isEmpty(msg)) ToastUtils.show(getContext(), R.string.acs_network_error);
        else ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onTokenInvalid() {
        mLoading = false;
        if (mPageNum > 1) {
            mAdapter.removeFoot();
            --mPageNum;
        }

        ToastUtils.show(getContext(), R.string.login_again);
        LoginActivity.startActivityWithFlag(getContext(), 0);
    }

    @Override
    public void onSecondSuccess(TwoReplyWrap twoReplyWrap, XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo) {
        // Inserts at replyInfo's More row, wherever other taps or replies have moved it since
        // moreReplyClick.
        if (null != mAdapter) mAdapter.addTwoItems(twoReplyWrap.getResData(), replyInfo);
    }

    /**
     * Matched by the placeholder object itself, not by position, so rows that have moved meanwhile
     * still get the right id.
     */
    @Override
    public void onReplySuccess(ReplyResultInfo replyResultInfo, Object reply) {
        // reply is the placeholder of the reply that was sent, whatever the user has tapped since.
        // One the user has deleted meanwhile is deleted on the server now that its id is known.
        if (mDeletedReplies.remove(reply)) mPresenter.deletePostReply(replyResultInfo.getResData().getId());
        else if (reply instanceof XiuDetailInfoWithReply.ResData.ReplyInfo) mAdapter.changeReplyItem(
                replyResultInfo.getResData().getId(), (XiuDetailInfoWithReply.ResData.ReplyInfo) reply);
        else mAdapter.changeTwoReplyItem(replyResultInfo.getResData().getId(),
                (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo) reply);
    }

    @Override
    public void replyClick(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo, int pos) {
        mReplyInfo = replyInfo;
        this.mPosition = pos;
        mSecond = false;
        if (!TextUtils.isEmpty(replyInfo.getCreatorId())
                && !TextUtils.equals(replyInfo.getCreatorId(), mUserId)) {
            mPoster = false;
            showEditDialog(getString(R.string.reply_hint, replyInfo.getReplyShowName()));
        } else showDeleteAlert();
    }

    /**
     * The sheet is built once and reused, and its delete handler reads mSecond, mReplyInfo,
     * mTwoReplyInfo and mPosition when tapped, so it always acts on the last tapped row.
     */
    private void showDeleteAlert() {
        if (null == mBottomSheetDialog) {
            mBottomSheetDialog = new BottomSheetDialog(getContext());
            mBottomSheetDialog.setContentView(R.layout.dialog_action_delete);
            mBottomSheetDialog.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSheetDialog.dismiss();
                    int count = mReplyCount;

                    if (null != mAdapter) {
                        // a top-level reply is removed together with its second-level replies
                        int diff = 0, delCount = 1;
                        // Only a top-level reply with a child list removes more than its own row.
                        if (!mSecond && null != mReplyInfo.getTwoLevelReplyList()) {
                            int size = mReplyInfo.getTwoLevelReplyList().size();
                            if (mReplyInfo.isHasMore()) {
                                // Example: 3 shown children, more to load and 10 in total give
                                // diff = 10 - 3 + 3 + 1 = 11 taken from the count and 3 + 2 = 5
                                // rows removed; with no more to load and 2 children, 3 rows and 3
                                // counts go.
                                diff = mReplyInfo.getTwoLevelReplyNumber() - 3;
                                diff = diff + size + 1;
                                delCount = size + 2;
                            } else delCount = size + 1;
                        }

                        if (delCount == 1) {
                            count = --mReplyCount;
                            mAdapter.removeItem(mPosition);
                        } else {
                            if (diff > 0) mReplyCount = mReplyCount - diff;
                            else mReplyCount = mReplyCount - delCount;

                            count = mReplyCount;
                            mAdapter.removeItems(mPosition, delCount);
                        }
                    }

                    // Kept at zero or more before it picks the empty view and the title.
                    if (count < 0) count = 0;

                    if (count == 0) {
                        // The stub is inflated at most once; later it is only made visible again.
                        if (null == mViewStubView) mViewStubView = mViewStub.inflate();
                        else mViewStubView.setVisibility(View.VISIBLE);
                    }

                    mTitleTV.setText(getString(R.string.reply_count, count < 10000 ? String.valueOf(count) :
                            (new DecimalFormat("#.0").format(count / 10000.0f) + "w")));

                    String id;
                    if (mSecond) id = mTwoReplyInfo.getId();
                    else id = mReplyInfo.getId();

                    // Placeholder ids only exist locally, so only real ids are sent for deletion; a
                    // placeholder is deleted by onReplySuccess once the answer brings its real id.
                    // The list is already updated before this request.
                    if (!TextUtils.isEmpty(id) && !id.startsWith("temp") && null != mPresenter) {
                        mPresenter.deletePostReply(id);
                    } else if (null != id && id.startsWith("temp")) {
                        mDeletedReplies.add(mSecond ? mTwoReplyInfo : mReplyInfo);
                    }
                }
            });

            mBottomSheetDialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards a tap arriving after onDestroy has cleared the sheet.
                    if (null == mBottomSheetDialog) return;

                    mBottomSheetDialog.dismiss();
                }
            });

            // Makes the sheet container transparent, so only the inflated layout's own background
            // shows.
            mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(
                    android.R.color.transparent);
        }

        mBottomSheetDialog.show();
    }

    @Override
    public void secondReplyClick(XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo replyInfo, int pos) {
        mTwoReplyInfo = replyInfo;
        this.mPosition = pos;
        mSecond = true;
        if (!TextUtils.isEmpty(replyInfo.getCreatorId())
                && !TextUtils.equals(replyInfo.getCreatorId(), mUserId)) {
            mPoster = false;
            showEditDialog(getString(R.string.reply_hint, replyInfo.getReplyShowName()));
        } else showDeleteAlert();
    }

    @Override
    public void moreReplyClick(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo, int pos) {
        mPosition = pos;
        if (null != mPresenter) {
            List<String> list = new ArrayList<>();
            for (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo
                    : replyInfo.getTwoLevelReplyList())
                list.add(twoReplyInfo.getId());

            mPresenter.getSecondReply(replyInfo, list);
        }
    }
}
