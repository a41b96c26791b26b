/*
 * Lists posts in item_homepager rows, each showing a thumbnail, a relative time, the author name
 * and a line chosen by post type. Thumbnails load through asyncLoader2, which decodes bytes as
 * they are. asyncLoader crops to a round image like the fans adapters, and both loaders use the
 * same cache directory. The adapter is itself the thumbnail click listener and finds the tapped
 * post in the view's tag.
 */
package com.pribelor.magics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.util.ArrayList;
import java.util.List;

public class MyListViewAdaprer extends BaseAdapter implements View.OnClickListener {
    private List<Post> mList;
    private Context context;
    private CachedBitmapLoader asyncLoader;
    private CachedBitmapLoader asyncLoader2;

    public MyListViewAdaprer(Context context, List<Post> mList) {
        this.mList = mList;
        this.context = context;
        // Decodes the bytes, then round-crops them with 35 dp converted by dip2px.
        asyncLoader = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {
            @Override
            public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                bitmap = RoundedImageView.getCroppedBitmap(bitmap,
                        FunctionManager.dip2px(context, 35.0F));

                return bitmap;
            }
        };

        // Plain decode with no cropping; this loader backs the post thumbnails.
        asyncLoader2 = new CachedBitmapLoader(Utils.IMAGE_CACHE_DIR) {

            @Override
            public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                return bitmap;
            }

        };
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    /**
     * Pauses and clears both loaders.
     */
    public void clearCache() {
        asyncLoader.pauseAndClear();
        asyncLoader2.pauseAndClear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Post post = mList.get(position);

        ViewHolde holde;
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is used here.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_homepager, null);
            holde = new ViewHolde();
            holde.image2 = (CachedImageView) convertView.findViewById(R.id.msgivPost);
            holde.time = (TextView) convertView.findViewById(R.id.msgtext_time);
            holde.what = (TextView) convertView.findViewById(R.id.msgtext_what);
            holde.content = (TextView) convertView.findViewById(R.id.text_content);
            holde.name = (TextView) convertView.findViewById(R.id.tv_fname);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        CachedImageView image2 = holde.image2;
        // The Post is stored on the image view so onClick can read it back from the tapped view.
        image2.setTag(post);
        image2.setLoader(asyncLoader2);
        image2.recycle();

        // Asks Utils.postSmallThumbUrl for the thumbnail form of the post's image URL, passing
        // 200.
        String url = Utils.postSmallThumbUrl(post.getImageUrl(), 200);
        image2.setImageUrl(url);
        image2.setOnClickListener(this);
        TextView time = holde.time;

        time.setText(String.valueOf(FunctionManager.getTime(post.getcTime())));
        // Concatenating with an empty string shows a null user name as the text null instead of
        // throwing.
        holde.name.setText("" + post.getUserName());

        // Only type image gets the posted-a-picture text; every other type, known or not, gets the
        // other text.
        if (post.getType().equals("image")) {
            holde.content.setText("发表了一张图片");
        } else {
            holde.content.setText("制作了一个游戏");
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // A view without a Post tag is ignored.
        Post post = ((Post) v.getTag());
        if (post != null) {
            Intent intent = new Intent(context, PostOverActivity.class);
            // PostOverActivity receives a one-element list holding just this post, with position
            // given as the String 0 to select it.
            ArrayList<Post> list = new ArrayList<Post>();
            list.add(post);
            // ArrayList is Serializable, so this call resolves to the Serializable putExtra
            // overload.
            intent.putExtra("list", list);
            intent.putExtra("position", "0");
            context.startActivity(intent);
        }
    }

    /**
     * Holds a row's child views once per inflated view and is kept in that view's tag.
     */
    public class ViewHolde {
        CachedImageView image2;
        TextView content, time, what, name;

    }
}
