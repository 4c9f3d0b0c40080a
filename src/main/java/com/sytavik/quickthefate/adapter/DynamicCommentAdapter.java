/*
 * Renders the replies on a dynamic's detail list. Each row shows an avatar loaded by URL, a
 * verified badge, the nickname, content with emoticons expanded, a relative time, and a reply-to
 * name when a receiving user is set. Each bind of a non-null reply builds a new ItemClickListener
 * carrying the position and reply to the callback given at construction, and attaches it to both
 * the avatar and the nickname. Rows are reused through convertView, so the visibility of the
 * badge, time and reply line is set in both directions on every bind.
 */
package com.sytavik.quickthefate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.face.FaceManager;
import com.sytavik.quickthefate.model2.DynamicReplyVo;
import com.sytavik.quickthefate.request.QuickTheFateRequestData;
import com.sytavik.quickthefate.util.AppUtils;
import com.sytavik.quickthefate.widget.CircleImageView;
import com.sytavik.quickthefate.widget.ViewFinder;

import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter {

    private List<DynamicReplyVo> replies;

    private Context context;

    private LayoutInflater inflater;

    private ItemClickListener.ItemClickCallback listener;

    public DynamicCommentAdapter(Context context, List<DynamicReplyVo> datas, ItemClickListener.ItemClickCallback listener){
        this.context = context;
        replies = datas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies == null ? null : replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.dynamic_detail_comments_item, null);
        }
        CircleImageView avatar = (CircleImageView)ViewFinder.find(convertView, R.id.dynamic_detail_comments_item_avatar);
        View verified = ViewFinder.find(convertView, R.id.certification_imageview);
        TextView nickName = (TextView)ViewFinder.find(convertView, R.id.dynamic_comments_item_nickname);
        LinearLayout replyLayer = (LinearLayout)ViewFinder.find(convertView, R.id.dynamic_comments_item_reply_layer);
        TextView replyName = (TextView)ViewFinder.find(convertView, R.id.dynamic_comments_item_reply_name);
        TextView content = (TextView)ViewFinder.find(convertView, R.id.dynamic_comments_item_content_view);
        TextView time = (TextView)ViewFinder.find(convertView, R.id.dynamic_comments_item_time_view);
        DynamicReplyVo reply = replies.get(position);
        if(reply != null) {
            ItemClickListener itemClickListener = new ItemClickListener(position, reply, listener);
            // The avatar URL is URL_PIC with the reply's headimage appended.
            ImageLoader.getInstance().displayImage(QuickTheFateRequestData.URL_PIC + reply.getHeadimage(), avatar);
            avatar.setOnClickListener(itemClickListener);
            // The badge visibility is driven by the reply's header image status through
            // setVisibleIfOne.
            AppUtils.setVisibleIfOne(verified, reply.getHeaderimagestatus());
            nickName.setText(reply.getUsername());
            nickName.setOnClickListener(itemClickListener);
            content.setText((FaceManager.getInstance().replaceEmoticons(context, reply.getContent())));
            // The time comes from the creation time and the reply's time offset; an empty result
            // hides the view instead of leaving blank text.
            String timeStr = AppUtils.formatTimeAgoParsed(reply.getCreatetime(), reply.getTimeoffset());
            if(TextUtils.isEmpty(timeStr)) {
                AppUtils.setVisibilityIfChanged(time, View.GONE);
            } else {
                AppUtils.setVisibilityIfChanged(time, View.VISIBLE);
                time.setText(timeStr);
            }
            // An empty receiving user id hides the reply-to line; otherwise the line shows the
            // receiving user's name.
            if(TextUtils.isEmpty(reply.getReceiveuserid())) {
                replyLayer.setVisibility(View.GONE);
            } else {
                replyLayer.setVisibility(View.VISIBLE);
                replyName.setText(reply.getReceiveusername());
            }

        }
        return convertView;
    }

    /**
     * Clears the held list in place before the reference is swapped. Passing the list already held
     * therefore leaves the adapter empty. Nothing here notifies the view.
     */
    public void setReplies(List<DynamicReplyVo> replies) {
        if(this.replies != null) {
            this.replies.clear();
        }
        this.replies = replies;
    }
}
