/*
 * Binds a list of Message records to notification rows, each showing the sender's name with an
 * action word chosen by the numeric message type, an optional text line, a relative time, a
 * rounded avatar and a post thumbnail or placeholder. The avatar, the name and the thumbnail area
 * all route clicks to the one listener given at construction, which tells them apart by the view
 * and its tag: the sender id for avatar and name, the Post for the thumbnail area. remove and
 * updateProsCount change the Post objects held inside messages and then redraw the list. stop
 * cancels the image downloads shared by all rows.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.Message;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

/**
 * 消息适配器
 */
public class MyMessageAdapter extends BasicAdapter<Message> {

    /**
     * Single click handler shared by every row, so each clickable view stores what it needs in its
     * tag or object slot.
     */
    private View.OnClickListener listener;
    /**
     * One downloader is built per adapter and queues image tasks for all rows; stop() cancels
     * them.
     */
    private LazyImageDownloader2 download2;
    private BitmapUtils bh;

    public MyMessageAdapter(Context context, List<Message> data, View.OnClickListener listener) {
        super(context, data);
        this.listener = listener;
        download2 = new LazyImageDownloader2(context, 4);
        bh = new BitmapUtils();
    }


    /**
     * 移除符合条件的post
     */
    public void remove(Post post) {
        // Messages are kept, not removed: each message whose post id matches has its post and
        // image URL cleared, so its row falls back to the placeholder branch of getView. Nothing
        // happens when the list is null or empty.
        if (data != null && data.size() > 0) {
            for (Message p : data) {
                if (p.getPost() != null && p.getPost().getId().equals(post.getId())) {
                    p.setPost(null);
                    p.setImageUrl(null);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 更新prosCount
     */
    public synchronized void updateProsCount(Post post) {
        // Copies only the like flag and like count from the given post into every matching
        // embedded post, leaving the message list itself unchanged.
        if (data != null) {
            for (Message m : data) {
                if (m.getPost() != null && m.getPost().getId().equals(post.getId())) {
                    Post p = m.getPost();
                    p.setIsPraise(post.getIsPraise());
                    p.setProsCount(post.getProsCount());
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.my_message_item_view, parent, false);
            holder = new ViewHolder();
            // Child views are looked up only on inflation; recycled rows reuse them through the
            // tag.
            if (convertView != null) {
                holder.messageNode = convertView.findViewById(R.id.messageNode);
                holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                holder.messageTv = (TextView) convertView.findViewById(R.id.messageTv);
                holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
                holder.headImage = (ImageViewTag) convertView.findViewById(R.id.headImage);
                holder.opusImage = (ImageViewTag) convertView.findViewById(R.id.opusImage);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message m = getItem(position);
        if (m != null) {
            String s;
            // The branches pick the action word and set text, but the visibility they set is
            // overridden below by the empty-text check, so the final visibility depends only on
            // whether the message text is empty.
            if (m.getType() == 5) {
                s = "赞了";
                holder.messageTv.setVisibility(View.GONE);
            } else if (m.getType() == 4) {
                s = "评论";
                // Text that starts with "re:" is shown as a reply: the three-character prefix is
                // cut off, so "re:hi" shows "hi" after the reply label and the HTML-encoded
                // replier name.
                if (m.getText().startsWith("re:")) {
                    holder.messageTv.setText(Html.fromHtml("<font color='#352828'>回复" + "\t" + "</font>" + "" +
                                    "<font color='#245f93'>" + TextUtils.htmlEncode(String.valueOf(m.getuName())) + "\t:\t" + "</font>" + "<font color='#352828'>" +
                                    TextUtils.htmlEncode(m.getText().substring(3, m.getText().length())) + "</font>")

                    );
                } else {
                    holder.messageTv.setText(m.getText());
                }
            } else if (m.getType() == 3) {
                s = "关注我";
                holder.messageTv.setVisibility(View.VISIBLE);
                holder.messageTv.setText(m.getText());
            } else if (m.getType() == 9) {
                holder.messageTv.setVisibility(View.GONE);
                s = "游戏";
            } else {
                s = "私信";
                holder.messageTv.setVisibility(View.VISIBLE);
                holder.messageTv.setText(m.getText());
            }
            if (StringUtils.isEmpty(m.getText())) {
                holder.messageTv.setVisibility(View.GONE);
            } else {
                holder.messageTv.setVisibility(View.VISIBLE);
            }
            holder.nameTv.setText(Html.fromHtml("<font color='#245f93'>" + TextUtils.htmlEncode(String.valueOf(m.getfName())) + "</font>" +
                    "<font color='#352828'>" + "\t" + s + "</font>"));
            holder.timeTv.setText(String.valueOf(FunctionManager.getTime(m.getcTime())));
            String url = m.getfAvatar();
            holder.headImage.setObj(m.getFid());
            holder.headImage.setOnClickListener(listener);
            holder.nameTv.setTag(m.getFid());
            holder.nameTv.setOnClickListener(listener);
            // The task key joins the avatar URL and the row position, and the drawing step passes
            // the loaded bitmap through bh.getRoundBitmap before showing it.
            download2.addTask(new LazyImageDownloader2.ImageRef(url + "_" + position, url, holder.headImage, Utils.md5(url)) {
                @Override
                @SuppressLint("NewApi")
                public void onDrawBitmap() {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap(bh.getRoundBitmap(bitmap));
                }
            }.setUseBitmap(true));
            String url2 = m.getImageUrl();
            if (!StringUtils.isEmpty(url2)) {
                // A fixed query string is appended before the URL is requested and hashed, so
                // thumbnails are fetched and keyed apart from the bare URL.
                url2 = url2 + "?sc=1,200,200&q=80&fmt=jpg";
                // The click listener is set only when there is an image, with the Post as the tag
                // for the shared listener to read.
                holder.messageNode.setTag(m.getPost());
                holder.messageNode.setOnClickListener(listener);
                download2.addTask(new LazyImageDownloader2.ImageRef(url2 + m.getId() + "_" + position + "_" + m.getId(), url2, holder.opusImage, Utils.md5(url2)).setWidth(128).setHeight(128));
            } else {
                // With no image, the click listener is cleared so a recycled row does not keep the
                // previous message's post click; type 3 shows no image, other types show a
                // placeholder.
                if (m.getType() == 3) {
                    holder.opusImage.setImageBitmap(null);
                    holder.messageNode.setOnClickListener(null);
                } else {
                    holder.opusImage.setImageResource(R.drawable.message_not_post_ic);
                    holder.messageNode.setOnClickListener(null);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views so they are looked up once per inflated row.
     */
    private final class ViewHolder {
        private View messageNode;
        private TextView nameTv;
        private TextView messageTv;
        private TextView timeTv;
        private ImageViewTag headImage;
        private ImageViewTag opusImage;
    }

    /**
     * Cancels every queued avatar and thumbnail download of this adapter.
     */
    @Override
    public void stop() {
        if (download2 != null) {
            download2.stopAllTask();
        }
    }

}
