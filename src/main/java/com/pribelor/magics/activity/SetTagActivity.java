/*
 * Lets the user pick interest tags from a list fetched from the server, starting with the
 * previously saved tags selected, and then stores the choice. loadingContent fetches the list on a
 * worker thread, and ChooseTagHandler, on the main thread, parses it into mTagList and builds two
 * views over that same list: a TagsView row of text views and a grid. Tapping a tag in either view
 * flips the "flag" entry in the shared map. Confirming collects the flagged names and requires at
 * least four. For a logged-in user it posts them through commitTags; otherwise it saves them
 * locally and opens MainActivity.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.TagsView;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.model.TagModel;
import com.pribelor.magics.model.UserModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTagActivity extends Activity implements View.OnClickListener{
    private Button mBtnBack;
    /**
     * Raw response text, shared by the tag load and the commit. A worker thread writes it just
     * before sending message 1 or 3, and the handler reads it when that message arrives.
     */
    private String mContent;
    private DialogUpload dup;
    private TagsView mTagsView;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage can touch views while worker threads only send
     * codes 0 to 3.
     */
    private Handler mHandler = new ChooseTagHandler();
    private String mTags;
    /**
     * Holds one map per displayed tag, with keys "id", "name" and "flag". A tag's index in this
     * list is the value stored as its view tag and also its grid position.
     */
    private ArrayList<Map<String, Object>> mTagList;
    private GridView mTagGridView;
    private RelativeLayout mRlOk;
    private LinearLayout mllTagView;
    /**
     * Built in onClick just before commitTags is called, and read later on the commit worker
     * thread.
     */
    private List<BasicNameValuePair> mTagParams;
    
    /**
     * setupView must run before setupListener, because the listeners attach to the views it finds;
     * loadingContent runs last and fills them in asynchronously.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_tag);
        setupView();
        setupListener();
        loadingContent();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    
    private void setupView() {
        mRlOk = (RelativeLayout)findViewById(R.id.rlOk);
        mBtnBack = (Button)findViewById(R.id.btnBack);
        mllTagView = (LinearLayout) findViewById(R.id.llTagView);
        mTagsView = new TagsView(this);
        mTagGridView = (GridView) findViewById(R.id.llTagViewGV);
        // Comma-separated string of the saved tags. Whether a tag starts selected is decided by
        // matching a whole comma-delimited entry in this string.
        mTags = ((PribeLorApplication)getApplicationContext()).getTags();
    }
    
    /**
     * Message 2 is sent before the blocking UserModel.update and message 3 after it, so the commit
     * dialog stays open for the whole request. mTagParams must already be set.
     */
    public void commitTags() {
    	new Thread(new Runnable() {
    		public void run() {
    			mHandler.sendEmptyMessage(2);
    			mContent = UserModel.update(mTagParams);
    			mHandler.sendEmptyMessage(3);
    		}
    	}).start();
    }
    
    /**
     * Requests page 1 with up to 30 rows and an empty tags filter. getMasTags blocks, so it runs
     * off the main thread, with messages 0 and 1 around it.
     */
    public void loadingContent() {
        new Thread(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(0);
                Map<String,String> params = new HashMap<String,String>();
                params.put("page", "1");
                params.put("tags","");
                params.put("rows", "30");
                mContent = TagModel.getMasTags(params);
                mHandler.sendEmptyMessage(1);
                
            }
        }).start();
    }
    
    /**
     * Reads mTagList directly, so it is only created in message 1, after the list has been filled.
     */
    class MyTagsGridView extends BaseAdapter {
        public int getCount() {
            return mTagList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gridview_item, null);
            }
            TextView tags = (TextView) convertView.findViewById(R.id.tagtext);
            ImageView tagBg = (ImageView) convertView.findViewById(R.id.tagsbg); 
            tags.setText(""+mTagList.get(position).get("name"));
            // The grid's selected image follows the current "flag" value.
            if(!(Boolean) mTagList.get(position).get("flag")) {
            	tagBg.setImageResource(R.drawable.pribelor_btn_interest_picker_unselect);
            } else {
            	tagBg.setImageResource(R.drawable.pribelor_btn_interest_picker_select);
            }
            // A new listener is attached on every bind. It finds the list index from the view tag
            // rather than capturing position, so a recycled view toggles the entry it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView view = (TextView) v.findViewById(R.id.tagtext);
                    ImageView tagBg = (ImageView) v.findViewById(R.id.tagsbg); 
                    int index = (Integer) v.getTag();
                    boolean bool = (Boolean) mTagList.get(index).get("flag");
                    if (!bool) {
                    	tagBg.setImageResource(R.drawable.pribelor_btn_interest_picker_select);
                        mTagList.get(index).put("flag", true);
                    } else {
                    	tagBg.setImageResource(R.drawable.pribelor_btn_interest_picker_unselect);
                        mTagList.get(index).put("flag", false);
                    }
                }
            });
            // Set on every bind, so a recycled view always carries its current position, which the
            // click listener above reads.
            convertView.setTag(position);
            return convertView;
        }
    }
    
    
    /**
     * Runs on the main thread. Code 0 opens the loading dialog, 1 handles the tag list, 2 opens
     * the commit dialog, and 3 handles the commit result.
     */
    class ChooseTagHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {                
                dup = new DialogUpload(SetTagActivity.this, R.string.loading_str);
                dup.setCanceledOnTouchOutside(false);
                dup.show();
            }else if (msg.what == 1) {
                if (dup != null && dup.isShowing()) {
                    dup.dismiss();
                }
                // The substring check gates parsing. If mContent is null or lacks the code, the
                // views are not built and the confirm button's visibility is left unchanged.
                if(mContent != null && mContent.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject jsonObj = new JSONObject(mContent);
                        JSONArray jsonObjs = jsonObj.getJSONArray("tags");
                        mTagList = new ArrayList<Map<String, Object>>();
                        int count = jsonObjs.length();
                        for(int i=0; i< count; i++){
                            JSONObject jsonObject = (JSONObject)jsonObjs.opt(i);
                            jsonObject.optString("id");
                            final String tname = jsonObject.optString("name");
                            // Entries with this exact name are left out. Because a skipped entry
                            // adds nothing to mTagList, list indices count only the kept tags.
                            if(!tname.equals("精品原创")){
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("id", jsonObject.optString("id"));
                                map.put("name", jsonObject.optString("name"));
                                
                                TextView localTextView = new TextView(SetTagActivity.this);
                                // Initial "flag" mirrors whether the name already occurs as an entry
                                // in mTags, so previously saved tags start selected.
                                if(("," + mTags + ",").indexOf("," + tname + ",") == -1){
                                	localTextView.setTextColor(0xff666666);
                                	localTextView.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_unselect);
                                	map.put("flag", false);
                                }else {
                                	map.put("flag", true);
                                	localTextView.setTextColor(0xff8002FF);
                                	localTextView.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_select);
                                }
                                mTagList.add(map);
                                localTextView.setText(tname);
                                localTextView.setTextSize(20);
                                localTextView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        int index = (Integer) v.getTag();
                                        boolean bool = (Boolean)mTagList.get(index).get("flag");
                                        if(!bool){
                                        	v.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_select);
                                        	((TextView)v).setTextColor(0xff8002FF); 
                                            mTagList.get(index).put("flag", true); 
                                        }else {
                                        	v.setBackgroundResource(R.drawable.pribelor_btn_interest_picker_unselect);
                                        	((TextView)v).setTextColor(0xff666666); 
                                            mTagList.get(index).put("flag", false);
                                        }
                                    }
                                });
                                // This is the index of the map just added. For example, if the
                                // third JSON entry was skipped, the fourth entry's view gets index
                                // 2, which matches its place in mTagList.
                                localTextView.setTag(mTagList.size() - 1);
                                mTagsView.addView(localTextView);   
                            }
                        }
                        // The grid and the TagsView row share mTagList, so a toggle in one changes
                        // the flag the other reads; the grid shows it on its next bind. The
                        // confirm button only appears after a successful parse.
                        mTagGridView.setAdapter(new MyTagsGridView());
                        mllTagView.addView(mTagsView);
                        mRlOk.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if (msg.what == 2) {
                dup = new DialogUpload(SetTagActivity.this, R.string.commint_str);
                dup.setCanceledOnTouchOutside(false);
                dup.show();
            }else if (msg.what == 3) {
                if (dup != null && dup.isShowing()) {
                    dup.dismiss();
                }
                // On success the new tag string is also saved locally before moving on. On failure
                // the user stays on this screen and can confirm again.
                if(mContent != null && mContent.indexOf("\"code\":200") != -1) {
                    TagModel.saveTag(SetTagActivity.this, mTags);
                	if(dup!= null) dup.dismiss();
                    Intent intent = new Intent(SetTagActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(SetTagActivity.this, getResources().getString(R.string.commit_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    private void setupListener(){
        mRlOk.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
    }

    public void onClick(View v) {
      if(v.getId() ==  mRlOk.getId()){
          int count = mTagList.size(); 
          // Rebuilt from the flags, replacing the saved string loaded in setupView. Each selected
          // name is prefixed with a comma.
          mTags = "";
          for(int i=0; i<count; i++){
              Map<String, Object> map = mTagList.get(i);
              boolean bool = (Boolean)map.get("flag");
              if(bool) {
                  mTags += ","+ map.get("name").toString();
              }
          }
          // The leading comma makes the first split element empty, so length minus one counts the
          // selected tags. For example, ",a,b,c" splits into "", "a", "b", "c": 4 minus 1 is 3,
          // which is below 4, so the toast shows.
          if (mTags.split(",").length-1 < 4) {
              Toast.makeText(SetTagActivity.this, getResources().getString(R.string.choose_with_less), Toast.LENGTH_SHORT).show();
              return;
          }
          // The trailing comma gives the form ",a,b,c,d,", so the whole-entry match in message 1
          // works the next time the screen loads.
          mTags += ",";
          // If the stored user info has no accessToken, the JSONException is caught and only the
          // tags parameter is sent.
          if(UserModel.isLogin(this)){
              JSONObject userInfo = ((PribeLorApplication)getApplication()).getUserInfo();
              mTagParams = new ArrayList<BasicNameValuePair>();
              try {
                mTagParams.add(new BasicNameValuePair("accessToken", userInfo.getString("accessToken")));
              } catch (JSONException e) {
                e.printStackTrace();
              }
              mTagParams.add(new BasicNameValuePair("tags", mTags));
              commitTags();
          } else {
              TagModel.saveTag(SetTagActivity.this, mTags);
              Intent intent = new Intent(SetTagActivity.this,MainActivity.class);
              startActivity(intent);
              finish();
          }
      }else if(v.getId() == R.id.btnBack) {
          // Back leaves without saving and discards any changes to the selection.
          Intent intent = new Intent(SetTagActivity.this,MainActivity.class);
          startActivity(intent);
          finish();
      }
      
    }

}
