/*
 * Lists Easemob chat conversations. Each row shows the last message's text followed by its sender,
 * and loads an image whose url is that same message text. Rows reuse a ConversationHolder kept in
 * the view's tag, and all rows share one ImageLoader.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.FileNameUtil;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Holds the caller's list by reference, so changes to it show after notifyDataSetChanged.
     */
    private List<EMConversation> conversations;
    private ImageLoader imageLoader;

    public ConversationAdapter(Context context, List<EMConversation> accounts, LayoutInflater inflater){
        this.conversations = accounts;
        this.inflater = inflater;
        this.imageLoader = new ImageLoader(context, 2, 1);
        imageLoader.setKeepPlaceholder(true);
    }

    @Override
    public int getCount() {
        return this.conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ConversationHolder viewHolder = null;
        if (rowView == null) {
            // Inflated without a parent, so the layout params of the layout's root are not
            // applied.
            rowView = inflater.inflate(R.layout.item_chat_history_layout, null);
            viewHolder = new ConversationHolder(this);
            viewHolder.image = ((ImageView) rowView.findViewById(R.id.image_view));
            viewHolder.text = ((TextView) rowView.findViewById(R.id.text_view_content));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = ((ConversationHolder)rowView.getTag());
        }
        EMConversation conversation = this.conversations.get(position);
        // Each conversation must have a last message with a text body, because the cast to
        // TextMessageBody assumes one.
        EMMessage lastMessage = conversation.getLastMessage();
        TextMessageBody message = (TextMessageBody)lastMessage.getBody();
        viewHolder.text.setText(message.getMessage() + "，来自" + lastMessage.getFrom());
        // The message text serves both as the image url and, through FileNameUtil, as the cache
        // file name. The key adds the row position, and the image decodes at 600 pixels wide.
        ImageRequest request = new ImageRequest((FileNameUtil.getFileName(message.getMessage()) + "_" + position), message.getMessage(), viewHolder.image, FileNameUtil.getFileName(message.getMessage()), 0).setWidth(600);
        imageLoader.load(request);
        return rowView;
    }

}
