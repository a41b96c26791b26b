/*
 * Lists users, each with an avatar, a name and a follow toggle button, and returns each row
 * through BasicAdapter.startAnim. Avatars load through a LazyImageDownloader2 that the adapter
 * creates with a default head image, and each bitmap is passed through BitmapUtils.getRoundBitmap.
 * The button's label and style follow getFriendShip. The button is hidden for the user whose uid
 * equals the one given to the constructor. Button and row share one listener: the button's tag is
 * the position and the row's tag is the uid.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;

import java.util.List;

public class FindNewFriendAdapter extends BasicAdapter<User> {
    private View.OnClickListener listener;
    private LazyImageDownloader2 download2;
    private BitmapUtils bh;
    private String uid;

    public FindNewFriendAdapter(Context context, List<User> data, View.OnClickListener listener, String uid) {
        super(context, data);
        this.listener = listener;
        // This downloader belongs to the adapter and is shut down by stop.
        download2 = new LazyImageDownloader2(context, 3);
        download2.setDefDrawable(context.getResources().getDrawable(R.drawable.default_load_head_image_ic));
        bh = new BitmapUtils();
        this.uid=uid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = (View) layoutInflater.inflate(R.layout.find_friend_list_item, parent, false);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.addBtn = (TextView) convertView.findViewById(R.id.addBtn);
                holder.addFriendNode = (View) convertView.findViewById(R.id.addFriendNode);
                holder.ivIcon = (ImageViewTag) convertView.findViewById(R.id.ivIcon);
                holder.name = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User u = getItem(position);
        if (u != null) {
            holder.name.setText(u.getUserName());
            final ImageViewTag ivt = holder.ivIcon;
            ivt.setObj(position);
            String cacheName = Utils.md5(u.getAvatar());
            // The task key combines the avatar URL, the position and the uid, so each row gets its
            // own task. The md5 of the avatar URL names a cache entry that rows with equal avatars
            // share.
            download2.addTask(new LazyImageDownloader2.ImageRef(u.getAvatar() + "_"+position+"_"+u.getUid(), u.getAvatar(), holder.ivIcon, cacheName) {
                @SuppressLint("NewApi")
                @Override
                public void onDrawBitmap() {
                    // Draws the downloaded bitmap after passing it through
                    // BitmapUtils.getRoundBitmap, instead of using the default drawing.
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap(bh.getRoundBitmap(bitmap));
                }
            }.setUseBitmap(true));

            // A friendship value of 2 shows the unfollow label 取消关注 in blue on the second
            // background. Any other value shows the follow label 加关注 in white.
            if (u.getFriendShip() == 2) {
                holder.addBtn.setText("取消关注");
                holder.addBtn.setTextColor(Color.parseColor("#189cfb"));
                holder.addBtn.setBackgroundResource(R.drawable.add_friend_button_bg2);
            } else {
                holder.addBtn.setText("加关注");
                holder.addBtn.setTextColor(Color.WHITE);
                holder.addBtn.setBackgroundResource(R.drawable.add_friend_button_bg);
            }
            // A row whose uid equals the constructor's uid hides the button, and GONE also removes
            // its space from the layout.
            if(u.getUid().equals(this.uid)){
                holder.addBtn.setVisibility(View.GONE);
            }else{
                holder.addBtn.setVisibility(View.VISIBLE);
                holder.addBtn.setTag(position);
                holder.addBtn.setOnClickListener(listener);
            }
            holder.addBtn.setTag(position);
            holder.addBtn.setOnClickListener(listener);
            // The row node carries the uid, while the button carries the position.
            holder.addFriendNode.setTag(u.getUid());
            holder.addFriendNode.setOnClickListener(listener);
        }
        return startAnim(convertView, position);
    }

    @Override
    public void stop() {
        // Cancels every avatar task of the downloader this adapter created.
        if (download2 != null) {
            download2.stopAllTask();
        }
    }

    private final class ViewHolder {
        View  addFriendNode;
        ImageViewTag ivIcon;
        TextView addBtn;
        TextView name;
    }
}
