/*
 * Shows a two-level reply thread in a RecyclerView by flattening it into one list of rows. Each
 * top-level reply is followed by its second-level replies, then a "more" row when the reply
 * reports more than three, with an optional loading footer last. getItemViewType picks each row's
 * view type from the class of the object at that index. The mutators keep this list, each parent's
 * second-level list and the parent links in step, then call notify methods so RecyclerView
 * animates and rebinds. Click listeners capture the row index at bind time and pass it, with the
 * row's data, to the callbacks given to the constructor.
 */
package com.dormenix.kgteacher.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dormenix.kgteacher.R;
import com.dormenix.kgteacher.bean.FootInfo;
import com.dormenix.kgteacher.bean.MoreInfo;
import com.dormenix.kgteacher.bean.XiuDetailInfoWithReply;
import com.dormenix.kgteacher.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class ReplyItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; TYPE_ITEM is also the fallback for any object
     * class not checked there.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOT = 2;
    private static final int TYPE_SECOND = 3;
    private static final int TYPE_MORE = 4;
    private Context mContext;
    /**
     * Holds ReplyInfo, TwoReplyInfo, MoreInfo and FootInfo objects mixed in display order. It
     * stays null until setItems, addItems or addItem runs, and getItemCount reports that as zero
     * rows.
     */
    private List<Object> objectList;

    /**
     * Any of the three may be null; the matching click handler then does nothing.
     */
    private OnReplyClick mClickListener;
    private OnSecondReplyClick mSecondClickListener;
    private OnMoreReplyClick mMoreClickListener;

    public ReplyItemAdapter(Context context, OnReplyClick listener, OnSecondReplyClick
            secondReplyClick, OnMoreReplyClick moreReplyClick) {
        mContext = context;
        mClickListener = listener;
        mSecondClickListener = secondReplyClick;
        mMoreClickListener = moreReplyClick;
    }

    /**
     * Replaces every row and redraws all of them; the list must not be null. The rows come from
     * the reply's list, while the More row depends on its reported count. For example, a reply
     * reporting 5 with 3 listed gives the reply, 3 second-level rows and a More row, while a
     * reported count of 3 or less gives no More row.
     */
    public void setItems(List<XiuDetailInfoWithReply.ResData.ReplyInfo> list) {
        objectList = new ArrayList<>();
        for (XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo : list) {
            objectList.add(replyInfo);
            if (replyInfo.getTwoLevelReplyNumber() > 0) {
                objectList.addAll(replyInfo.getTwoLevelReplyList());
                for (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo : replyInfo.getTwoLevelReplyList()) {
                    // The parent link is what addItem and removeItem use later to reach and edit
                    // the parent's list.
                    twoReplyInfo.setParentReply(replyInfo);
                }
            }
            if (replyInfo.getTwoLevelReplyNumber() > 3) {
                replyInfo.setHasMore(true);
                objectList.add(new MoreInfo(replyInfo));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works like setItems but appends. New rows land after any footer still present, so the footer
     * should be removed first to keep it last.
     */
    public void addItems(List<XiuDetailInfoWithReply.ResData.ReplyInfo> list) {
        if (objectList == null) {
            objectList = new ArrayList<>();
        }
        int startPosition = objectList.size();
        for (XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo : list) {
            objectList.add(replyInfo);
            if (replyInfo.getTwoLevelReplyNumber() > 0) {
                objectList.addAll(replyInfo.getTwoLevelReplyList());
                for (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo : replyInfo.getTwoLevelReplyList()) {
                    twoReplyInfo.setParentReply(replyInfo);
                }
            }
            if (replyInfo.getTwoLevelReplyNumber() > 3) {
                replyInfo.setHasMore(true);
                objectList.add(new MoreInfo(replyInfo));
            }
        }
        // The inserted count is only the rows just added. The range change then rebinds from
        // startPosition, so rows refresh the position held by their click listeners.
        notifyItemRangeInserted(startPosition, objectList.size() - startPosition);
        notifyItemRangeChanged(startPosition, objectList.size());
    }

    /**
     * oldReplyInfo's More row is the one after its second-level rows, wherever the reply is now;
     * any other row there throws, which is caught, and nothing changes. Loaded replies are linked
     * to the MoreInfo's reply and go in at the More row's index, replacing it.
     */
    public void addTwoItems(List<XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo> list, XiuDetailInfoWithReply.ResData.ReplyInfo oldReplyInfo) {
        try {
            // For example, with the reply at index 4 and 3 listed second-level rows, the More row
            // is expected at 4 + 3 + 1 = 8.
            int position = objectList.indexOf(oldReplyInfo) + oldReplyInfo.getTwoLevelReplyList().size() + 1;
            MoreInfo moreInfo = (MoreInfo) objectList.get(position);
            for (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo : list) {
                twoReplyInfo.setParentReply(moreInfo.getReplyInfo());
            }
            // Growing the parent's list means later size-based positions, as in addFirstItem,
            // count these new rows too.
            moreInfo.getReplyInfo().getTwoLevelReplyList().addAll(list);
            objectList.remove(position);
            notifyItemRemoved(position);
            objectList.addAll(position, list);
            notifyItemRangeInserted(position, list.size());
            notifyItemRangeChanged(position, objectList.size());

            // After this the reply has no More row, so a repeated call finds a non-MoreInfo row,
            // fails the cast and changes nothing.
            oldReplyInfo.setHasMore(false);
        } catch (Exception e) {
        }
    }

    public void addItem(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo) {
        if (objectList == null) {
            objectList = new ArrayList<>();
        }
        // New top-level replies always go to row 0.
        objectList.add(0, replyInfo);
        // Every row below has shifted down one, so they are rebound to refresh the positions
        // stored in their click listeners.
        notifyItemInserted(0);
        notifyItemRangeChanged(0, objectList.size());
    }

    /**
     * Swaps the temporary "temp"-prefixed id of this placeholder for the real one, in whichever
     * row holds it now. If it is no longer listed or already has a real id, nothing happens.
     */
    public void changeReplyItem(String replyId, XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo) {
        try {
            int position = objectList.indexOf(replyInfo);
            // A null id throws here; the catch then leaves the row unchanged.
            if (position >= 0 && replyInfo.getId().startsWith("temp")) {
                replyInfo.setId(replyId);
                notifyItemChanged(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same for a second-level placeholder, which addItem or addFirstItem put below the row the
     * user replied from; rows added or removed since may have moved it.
     */
    public void changeTwoReplyItem(String replyId, XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo) {
        try {
            int position = objectList.indexOf(twoReplyInfo);
            if (position >= 0) {
                if (twoReplyInfo.getId().startsWith("temp")) {
                    twoReplyInfo.setId(replyId);
                    notifyItemChanged(position);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The position must hold a second-level row. The new reply appears right below it but is
     * appended to the end of the parent's list, and is linked to that parent so removeItem can
     * unlink it. It is inserted even when the parent link is null.
     */
    public void addItem(XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo secondReplyInfo, int position) {
        try {
            // If the row is not a second-level reply, the cast throws and nothing is inserted.
            XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo = (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo) objectList.get(position);
            XiuDetailInfoWithReply.ResData.ReplyInfo firstReplyInfo = twoReplyInfo.getParentReply();
            if (firstReplyInfo != null) {
                firstReplyInfo.getTwoLevelReplyList().add(secondReplyInfo);
            }
            // The new reply's parent link is set to the same null when the clicked row has none.
            secondReplyInfo.setParentReply(firstReplyInfo);
            objectList.add(position + 1, secondReplyInfo);
            notifyItemInserted(position + 1);
            // Rebinds the shifted rows so their stored click positions match their new indexes.
            notifyItemRangeChanged(position + 1, objectList.size());
        } catch (Exception e) {
        }
    }

    /**
     * The position must hold a top-level reply, or the cast throws and nothing changes. The new
     * reply goes after that reply's second-level rows and before any More row. For example, a
     * reply at index 2 with 3 listed second-level replies puts the new row at 2 + 3 + 1 = 6.
     */
    public void addFirstItem(XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo secondReplyInfo, int position) {
        try {
            XiuDetailInfoWithReply.ResData.ReplyInfo firstReplyInfo = (XiuDetailInfoWithReply.ResData.ReplyInfo) objectList.get(position);

            // This is computed before the add, because the size must not yet count the new reply.
            int addPosition = position + firstReplyInfo.getTwoLevelReplyList().size() + 1;
            firstReplyInfo.getTwoLevelReplyList().add(secondReplyInfo);
            secondReplyInfo.setParentReply(firstReplyInfo);

            objectList.add(addPosition, secondReplyInfo);
            notifyItemInserted(addPosition);
            notifyItemRangeChanged(addPosition, objectList.size());
        } catch (Exception e) {
        }
    }

    /**
     * Unlinks a second-level row from its parent's list, so the size-based position in
     * addFirstItem stays in step with the rows.
     */
    public void removeItem(int position) {
        try {
            if (objectList.get(position) instanceof XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo) {
                XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo twoReplyInfo = (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo) objectList.get(position);
                XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo = twoReplyInfo.getParentReply();
                // A null parent link throws here, and because the removal below is skipped, the
                // row stays in place.
                replyInfo.getTwoLevelReplyList().remove(twoReplyInfo);
            }
            // Top-level, More and footer rows are removed alone, so a top-level reply's
            // second-level rows and More row remain.
            objectList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, objectList.size());
        } catch (Exception e) {
        }
    }

    /**
     * Removes size consecutive rows starting at position; each removal shifts the next row into
     * the same index. Parent lists, parent links and hasMore flags are left as they were.
     */
    public void removeItems(int position, int size) {
        try {
            for (int i=0;i < size;i++) {
                objectList.remove(position);
            }
            notifyItemRangeRemoved(position, size);
            notifyItemRangeChanged(position, objectList.size());
        } catch (Exception e) {
        }
    }

    /**
     * Appends a footer row; with no list yet, the call throws and is ignored.
     */
    public void addFoot() {
        try {
            int position = objectList.size();
            objectList.add(new FootInfo());
            notifyItemInserted(position);
        } catch (Exception e) {
        }
    }

    public void removeFoot() {
        try {
            // On an empty list this index is -1, so get throws and nothing happens; a non-footer
            // last row is kept.
            int position = objectList.size() - 1;
            if (objectList.get(position) instanceof FootInfo) {
                objectList.remove(position);
                notifyItemRemoved(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Any view type other than foot, second or more gets the top-level reply layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_FOOT) {
            holder = new VHFoot(LayoutInflater.from(mContext).inflate(R.layout.foot_load_more, parent, false));
        } else if (viewType == TYPE_SECOND) {
            holder = new VHSecondItem(LayoutInflater.from(mContext).inflate(R.layout.xiu_reply_second_item, parent, false));
        } else if (viewType == TYPE_MORE) {
            holder = new VHMore(LayoutInflater.from(mContext).inflate(R.layout.more_item, parent, false));
        } else {
            holder = new VHItem(LayoutInflater.from(mContext).inflate(R.layout.xiu_reply_item, parent, false));
        }
        return holder;
    }

    /**
     * Footer holders get nothing bound, and More holders only get a click listener.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VHItem) {
            XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo = (XiuDetailInfoWithReply.ResData.ReplyInfo) objectList.get(position);
            // The query string asks the image service for a resized WebP copy, 60 pixels high here
            // and 40 for second-level rows.
            ImageLoadUtil.displayRound(mContext, ((VHItem) holder).headIV, replyInfo.getHeadImageUrl() + "?x-oss-process=image/resize,h_60/format,webp");
            String name = replyInfo.getReplyShowName();
            // Names longer than 10 characters are cut: a 14-character name passes only its first
            // 10 to the flag format string.
            if (name.length() > 10) {
                name = mContext.getString(R.string.flag, name.substring(0, 10));
            }
            ((VHItem) holder).creatorTV.setVisibility(replyInfo.getReplyerIsPublisher() == 1 ? View.VISIBLE : View.GONE);
            ((VHItem) holder).nameTV.setText(name);
            ((VHItem) holder).contentTV.setText(replyInfo.getReplyContent());
            ((VHItem) holder).timeTV.setText(replyInfo.getCreateTimeDesc());
            // A new listener is created on each bind, so it always carries the position from the
            // latest bind.
            holder.itemView.setOnClickListener(new OnItemClick(replyInfo, position));
        } else if (holder instanceof VHSecondItem) {
            XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo replyInfo = (XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo) objectList.get(position);
            ImageLoadUtil.displayRound(mContext, ((VHSecondItem) holder).headIV, replyInfo.getHeadImageUrl() + "?x-oss-process=image/resize,h_40/format,webp");
            String name = replyInfo.getReplyShowName();
            if (name.length() > 10) {
                name = mContext.getString(R.string.flag, name.substring(0, 10));
            }
            ((VHSecondItem) holder).creatorTV.setVisibility(replyInfo.getReplyerIsPublisher() == 1 ? View.VISIBLE : View.GONE);
            ((VHSecondItem) holder).nameTV.setText(name);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(mContext.getString(R.string.reply_to_1,
                    replyInfo.getToReplyName(), replyInfo.getReplyContent()));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color._999999));
            // The span runs from offset 2 to the target name's length plus 3. For example, a
            // 4-character name colors characters 2 to 6, which depends on reply_to_1 putting the
            // name at offset 2. With EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes
            // the color too.
            stringBuilder.setSpan(foregroundColorSpan, 2, replyInfo.getToReplyName().length() + 3,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ((VHSecondItem) holder).contentTV.setText(stringBuilder);
            ((VHSecondItem) holder).timeTV.setText(replyInfo.getCreateTimeDesc());
            holder.itemView.setOnClickListener(new OnSecondItemClick(replyInfo, position));
        } else if (holder instanceof VHMore) {
            MoreInfo moreInfo = (MoreInfo) objectList.get(position);
            // The More row's click hands over its parent reply, not the MoreInfo itself.
            holder.itemView.setOnClickListener(new OnMoreClick(moreInfo.getReplyInfo(), position));
        }
    }

    @Override
    public int getItemCount() {
        return objectList == null ? 0 : objectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // TwoReplyInfo is checked first; anything not matched, including ReplyInfo, falls through
        // to TYPE_ITEM.
        Object object = objectList.get(position);
        if (object instanceof XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo) {
            return TYPE_SECOND;
        } else if (object instanceof FootInfo) {
            return TYPE_FOOT;
        } else if (object instanceof MoreInfo) {
            return TYPE_MORE;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * The position is fixed when the row is bound. It matches the row's current index only because
     * each mutator rebinds the rows it shifts.
     */
    private class OnItemClick implements View.OnClickListener {

        private XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo;
        private int position;

        public OnItemClick(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo, int position) {
            this.replyInfo = replyInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.replyClick(replyInfo, position);
            }
        }
    }

    private class OnSecondItemClick implements View.OnClickListener {

        private XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo replyInfo;
        private int position;

        public OnSecondItemClick(XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo replyInfo, int position) {
            this.replyInfo = replyInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mSecondClickListener != null) {
                mSecondClickListener.secondReplyClick(replyInfo, position);
            }
        }
    }

    private class OnMoreClick implements View.OnClickListener {

        private XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo;
        private int position;

        public OnMoreClick(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo, int position) {
            this.replyInfo = replyInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mMoreClickListener != null) {
                mMoreClickListener.moreReplyClick(replyInfo, position);
            }
        }
    }

    /**
     * The position is the row index of a top-level reply, as addFirstItem expects.
     */
    public interface OnReplyClick {
        void replyClick(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo, int position);
    }

    /**
     * The position is the row index of a second-level reply, as addItem with a TwoReplyInfo
     * expects.
     */
    public interface OnSecondReplyClick {
        void secondReplyClick(XiuDetailInfoWithReply.ResData.ReplyInfo.TwoReplyInfo replyInfo, int position);
    }

    /**
     * replyInfo is the MoreInfo's parent reply, the form addTwoItems takes as oldReplyInfo.
     */
    public interface OnMoreReplyClick {
        void moreReplyClick(XiuDetailInfoWithReply.ResData.ReplyInfo replyInfo, int position);
    }

    /**
     * The top-level and second-level layouts use the same view ids, so both holders look them up
     * in the same way.
     */
    private class VHItem extends RecyclerView.ViewHolder {

        private TextView nameTV;
        private ImageView headIV;
        private TextView contentTV;
        private TextView timeTV;
        private TextView creatorTV;

        public VHItem(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
            headIV = itemView.findViewById(R.id.head_iv);
            contentTV = itemView.findViewById(R.id.content_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
            creatorTV = itemView.findViewById(R.id.creator_tv);
        }
    }

    private class VHSecondItem extends RecyclerView.ViewHolder {

        private TextView nameTV;
        private ImageView headIV;
        private TextView contentTV;
        private TextView timeTV;
        private TextView creatorTV;

        public VHSecondItem(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.name_tv);
            headIV = itemView.findViewById(R.id.head_iv);
            contentTV = itemView.findViewById(R.id.content_tv);
            timeTV = itemView.findViewById(R.id.time_tv);
            creatorTV = itemView.findViewById(R.id.creator_tv);
        }
    }

    /**
     * Neither the More nor the footer holder keeps any child views; only the More row gets a click
     * listener, set in onBindViewHolder.
     */
    private class VHMore extends RecyclerView.ViewHolder {
        public VHMore(View itemView) {
            super(itemView);
        }
    }

    private class VHFoot extends RecyclerView.ViewHolder {
        public VHFoot(View itemView) {
            super(itemView);
        }
    }
}
