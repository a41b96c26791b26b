/*
 * Binds SinaFriendBean entries into rows with a name and one action button. getView reuses a
 * SinaFriendViewHolder. Entries whose getIsHatuUser is 1 get a button or a progress view chosen by
 * their apply state in bindApplyState, and all others get the first invite label. The button
 * carries the row position as its tag for the shared click listener. An image loader is created in
 * the constructor and freed by release.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.SinaFriendBean;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

public class SinaFriendAdapter extends BaseListAdapter<SinaFriendBean> {
    
    private View.OnClickListener clickListener;
    
    private final int itemWidth;
    
    private ImageLoader imageLoader;

    /**
     * Button labels are read once: inviteText1 is for entries not flagged with getIsHatuUser 1,
     * and inviteText2 is for apply state 0.
     */
    private final String inviteText1;

    private final String inviteText2;
    
    public SinaFriendAdapter(Context context, List<SinaFriendBean> list, View.OnClickListener listener) {
        super(context, list);
        this.clickListener = listener;
        itemWidth = (int) AppUtils.dipToPx(context, 49);
        imageLoader = new ImageLoader(context, 1);
        inviteText1 = context.getResources().getString(R.string.invite_sina_friend_btn_text1);
        inviteText2 = context.getResources().getString(R.string.invite_sina_friend_btn_text2);
    }

    /**
     * Sets the button and progress view for a flagged entry: 0 shows the button with inviteText2,
     * 1 swaps the button for the progress view, and 2 shows the button with a fixed success label.
     * Any other value leaves both views as they were, which on a recycled row means the previous
     * item's state.
     */
    private void bindApplyState(SinaFriendViewHolder holder, SinaFriendBean bean) {
        int applyState = bean.getApplyState();
        //申请朋友(0),正在申请(1),申请成功(2)
        switch(applyState) {
        
        case 0:
            holder.applyButton.setVisibility(View.VISIBLE);
            // GONE, unlike INVISIBLE, takes the hidden view out of the layout.
            holder.progressBar.setVisibility(View.GONE);
            holder.applyButton.setText(inviteText2);
            break;

        case 1:
            holder.applyButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
            break;
        
        case 2:
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.applyButton.setText("申请成功");
            break;
        }
    }
    
    @Override
    public void release() {
        if (imageLoader!=null) {
            imageLoader.release();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SinaFriendViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_sina_friends_list_view, parent, false);
            holder = new SinaFriendViewHolder(this);
            holder.node = convertView.findViewById(R.id.contactsNode);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
            holder.applyButton = (TextView) convertView.findViewById(R.id.applyBtn);
            holder.progressBar = convertView.findViewById(R.id.progressBar);
            // The listener is attached once per inflated row; the position tag set on every bind
            // tells which entry was tapped.
            holder.applyButton.setOnClickListener(clickListener);
            convertView.setTag(holder);
        }else {
            holder = (SinaFriendViewHolder) convertView.getTag();
        }
        SinaFriendBean bean = getItem(position);
        holder.nameView.setText(bean.getName());
        // Only a value of exactly 1 selects the state-based display; any other value shows the
        // invite button.
        if (bean.getIsHatuUser()==1) {
            bindApplyState(holder, bean);
        }else {
            // Both views are set here as well, because a recycled row may still show the progress
            // view or another label.
            holder.applyButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.applyButton.setText(inviteText1);
        }
        holder.applyButton.setTag(position);
        // The row passes through the base class's decorateView before it is returned.
        return decorateView(convertView, position);
    }
    
}
