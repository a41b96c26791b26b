/*
 * Renders a comment list, where each row shows an avatar, the author name, a relative publish time
 * and the text. Avatars are queued on a LazyImageDownloader2 that the caller supplies, and each
 * bitmap is passed through BitmapUtils.getRoundBitmap. Text that starts with "re:" is shown as a
 * reply to the comment's uName; other text goes through EmojiParser. Rows whose position is above
 * minPosition slide in from above. minPosition starts at the initial count and can be moved with
 * setAnimPosition.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.Comment;
import com.pribelor.magics.hold.CommentHolder;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BasicAdapter<Comment> {

    private View.OnClickListener listener;
    private LazyImageDownloader2 downloader2;
    BitmapUtils bh = new BitmapUtils();

    public CommentListAdapter(Context context, List<Comment> data, LazyImageDownloader2 downloader2, View.OnClickListener onClickListener) {
        super(context, data);
        this.listener = onClickListener;
        this.downloader2 = downloader2;
        // Rows present at construction never animate. With 10 comments, only positions above 10
        // will.
        minPosition=getCount();
    }

    public List<Comment> getCommentList() {
        return data;
    }

    public void addItemToFirst(Comment item) {
        if (data == null) {
            // Creates the backing list when there is none, so the first insert also works on an
            // adapter built with null data.
            data = new ArrayList<Comment>();
        }
        data.add(0, item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = (View) layoutInflater.inflate(R.layout.commnet_list_item_view, parent, false);

            holder.setCommentNode(convertView.findViewById(R.id.commentNode));

            holder.setIvIcon((ImageViewTag) convertView.findViewById(R.id.ivIcon));
            holder.setTvName((TextView) convertView.findViewById(R.id.tvName));
            holder.setTvPublishTime((TextView) convertView.findViewById(R.id.tvPublishTime));
            holder.setTvContent((TextView) convertView.findViewById(R.id.tvContent));
            convertView.setTag(holder);

        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        Comment comment = (Comment) getItem(position);
        holder.getTvPublishTime().setText(String.valueOf(FunctionManager.getTime(comment.getcTime())));
        // The task key joins the avatar URL and the position, so two rows with the same avatar get
        // separate tasks. The md5 cache name lets them share one cached file.
        String pId = comment.getAvatar() + position;
        downloader2.addTask(new LazyImageDownloader2.ImageRef(pId, comment.getAvatar(), holder.getIvIcon(), Utils.md5(comment.getAvatar())) {
            @Override
            @SuppressLint("NewApi")
            public void onDrawBitmap() {
                // Replaces the default drawing, so the view shows the bitmap after it passes
                // through BitmapUtils.getRoundBitmap.
                ImageViewTag ivt = (ImageViewTag) view;
                Bitmap bitmap1 = bh.getRoundBitmap(bitmap);
                ivt.setImageBitmap(bitmap1);
            }

        }.setUseBitmap(true));
        // String.valueOf turns a null name into the text "null" instead of throwing.
        holder.getTvName().setText(String.valueOf(comment.getcUserName()).trim());
        // For "re:" text, the three-character prefix is dropped. The rest is shown after the reply
        // label and the target name. Both user strings are HTML-encoded so they display literally
        // inside the font markup.
        if (comment.getText().startsWith("re:")) {
            holder.getTvContent().setText(Html.fromHtml("<font color='#352828'>回复\t</font>"
                    + "<font color='#245f93'>" + TextUtils.htmlEncode(String.valueOf(comment.getuName())) + "\t:\t</font>" + "<font color='#352828'>"
                    + TextUtils.htmlEncode(comment.getText().substring(3, comment.getText().length())) + "</font>"));
        } else {
            holder.getTvContent().setText(EmojiParser.demojizedText(comment.getText()));
        }
        // Avatar, name and row node share one listener. Avatar and name carry the uid, and the row
        // node carries the whole comment.
        holder.getIvIcon().setObj(comment.getUid());
        holder.getIvIcon().setOnClickListener(listener);

        holder.getTvName().setTag(comment.getUid());
        holder.getTvName().setOnClickListener(listener);
        holder.getCommentNode().setTag(comment);
        holder.getCommentNode().setOnClickListener(listener);
        // The row slides down from one row-height above into place over 120 ms. The test is
        // strict, so the row at position minPosition itself does not animate.
        if (position > minPosition) {
            final TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f);
            anim.setDuration(120);
            convertView.startAnimation(anim);
        }
        return convertView;
    }
    private int minPosition;
    @Override
    public void setAnimPosition(int minPosition){
        this.minPosition=minPosition;
    }
}
