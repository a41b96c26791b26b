/*
 * Binds praise messages into rows showing the sender's name in a colored sentence, a circular
 * avatar and a center-cropped post image. getView reuses a PraiseViewHolder and resets any
 * sideways shift left on a recycled row. It then queues two image loads at the same fixed width.
 * Avatar taps go to the shared click listener, which can read the row position from the avatar's
 * tag.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.pribelor.magics.R;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

/**
 *点赞消息
 */
public class PraiseAdapter extends BaseListAdapter<PraiseMessageBean> {

    private View.OnClickListener clickListener;
    private final int itemWidth;
    private ImageLoader imageLoader;
    
    public PraiseAdapter(Context context, List<PraiseMessageBean> list, View.OnClickListener listener) {
        super(context, list);
        this.clickListener = listener;
        // Both the avatar and the post image are decoded at 51dp converted to pixels.
        itemWidth = (int) AppUtils.dipToPx(context, 51);
        imageLoader = new ImageLoader(context, 5);
    }

    @Override
    public void release() {
        if (imageLoader!=null) {
            imageLoader.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PraiseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_praise_list_item_view, parent, false);
            holder = new PraiseViewHolder(this);
            holder.node = convertView.findViewById(R.id.praiseNode);
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            holder.postImage = (ImageView) convertView.findViewById(R.id.postImage);
            holder.textView = (TextView) convertView.findViewById(R.id.text1);
            holder.headImage.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }else {
            // A recycled row may have been left shifted sideways, so it is moved back to 0 to keep
            // the new item from being drawn offset. The check skips the call when the row is
            // already in place.
            if (ViewHelper.getTranslationX(convertView)!=0) {
                ViewHelper.setTranslationX(convertView, 0);
            }
            holder = (PraiseViewHolder) convertView.getTag();
        }
        PraiseMessageBean mb = getItem(position);
        // The sender name is HTML-escaped before it goes into the markup, so characters such as <
        // or & show as text. String.valueOf turns a null name into the text null.
        holder.textView.setText(Html.fromHtml("<font color='#8465ed'>" + TextUtils.htmlEncode(String.valueOf(mb.getFromName())) + "</font>"
                + "  <font color='#5e5247'>" + "给您点了赞" + "</font>"));
        
        String fileName = FileNameUtil.getFileName(mb.getFromAvatar());
        // Avatar request: the tag is the avatar file name plus the position, and PraiseAvatarTask
        // decodes the image as a circle.
        imageLoader.load(new PraiseAvatarTask(this, fileName+"_"+position, mb.getFromAvatar(), holder.headImage, fileName, position)
                .setWidth(itemWidth));
        
        String url = FileNameUtil.getFileName(mb.getUrl());
        // Here url holds the file name, not the address, and it serves as both the tag base and
        // the disk file name.
        imageLoader.load(new PraiseImageTask(this, url+"_"+position, mb.getUrl(), holder.postImage, url, position)
                .setWidth(itemWidth));
        
        // The position tags let the click listener map a tapped view back to its message.
        holder.textView.setTag(position);
        holder.headImage.setTag(position);
        // The row passes through the base class's decorateView before it is returned.
        return decorateView(convertView, position);
    }

    
}
