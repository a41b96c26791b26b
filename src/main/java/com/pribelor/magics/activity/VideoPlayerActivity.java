/*
 * Plays a video from a local path or an http URL and offers save, share and "complete" actions,
 * where "complete" continues to VideoReleaseActivity. initData reads the extras and either plays
 * the path directly or, for an http URL, passes it to VideoCacheManager with cacheListener. The
 * complete action needs a thumbnail URL; without one it starts background task 2 and resumes in
 * handleMessage once a String thumbnail arrives. Sharing a video with no remote URL uploads it
 * through RequestManager first, and onResponse builds the share URL from the reply. The stopped
 * flag set in onStop makes later onResume calls reload the video.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.ServiceCodes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.pribelor.magics.R;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.cache.VideoCacheListener;
import com.pribelor.magics.cache.VideoCacheManager;
import com.pribelor.magics.entity.VideoShare;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.util.AlbumUtils;
import com.pribelor.magics.utils.StringUtils;
import com.dratatec.basic.AsyncCallback;
import com.evvarex.video.UniversalMediaController;
import com.evvarex.video.UniversalVideoView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements ResponseListener{

    private UniversalVideoView videoView;
    private ImageButton completeButton;
    private RequestManager publishManager;
    /**
     * Path from the "extra:path" extra, either local or http; it is what gets played, saved to the
     * album, uploaded and passed on for release.
     */
    String videoPath;
    /**
     * remoteUrl is non-empty when the video is already on a server, either given as an http path
     * or built from the upload reply; share and complete then skip the upload. thumbUrl comes from
     * the extra or from task 2's result.
     */
    private String remoteUrl,thumbUrl;
    /**
     * Passed through unchanged to VideoReleaseActivity.
     */
    private boolean isForward = false;
    private VideoShare shareInfo;

    /**
     * Both listeners are built at field initialisation so they exist before initData registers
     * them.
     */
    VideoCacheListener cacheListener = new PlayerCacheListener(this);
    AsyncCallback asyncListener = new PlayerAsyncListener(this);

    public VideoPlayerActivity(){
        super("broadcase:loading_start_intent","broadcase:loading_end_intent");
    }

    /**
     * The thumbnail extra is written only when non-null; with no thumbnail, initData reads null
     * and the complete button generates one.
     */
    public static void start(Activity a, String path,String thumbUrl,boolean isForward) {
        Intent intent = new Intent(a, VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra:path", path);
        bundle.putBoolean("extra:isForward",isForward);
        if(thumbUrl!=null) {
            bundle.putString("extra:thumb_url", thumbUrl);
        }
        intent.putExtras(bundle);
        a.startActivity(intent);
    }

    public static void start(Activity a, String path,boolean isForward) {
        start(a,path,null,isForward);
    }

    /**
     * Sets the path and starts playback at once; also called again from onResume after the
     * activity has been stopped.
     */
    void loadVideo(String videoPath){
        videoView.setVideoPath(this.videoPath);
        videoView.start();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without a path extra there is nothing to play, so the activity finishes immediately.
        if(bundle!= null && bundle.containsKey("extra:path")){
            videoPath  = bundle.getString("extra:path");
            thumbUrl = bundle.getString("extra:thumb_url");
            isForward = bundle.getBoolean("extra:isForward");
            if(StringUtils.isHttpUrl(videoPath)){
                // remote video: fetched through the cache before it is played
                remoteUrl= videoPath;
                VideoCacheManager.getInstance().setListener(cacheListener);
                VideoCacheManager.getInstance().load(videoPath);
            }else {
                loadVideo(videoPath);
            }
            // Registers the callback that runs work started by startAsyncTask, as used for task 2
            // in onViewClick.
            setAsynchronous(asyncListener);
            publishManager = RequestManager.getInstance(this);
            // Upload results for the share button arrive in onResponse and onFailure through this
            // listener.
            publishManager.setResponseListener(this);
            shareInfo = new VideoShare();
        }else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        UniversalMediaController ucMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(ucMediaController);
        videoView.setVideoViewCallback(new VideoViewCallback(this));

        findViewById(R.id.save_to_album_btn).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        findViewById(R.id.back_act_btn).setOnClickListener(this);
        completeButton = (ImageButton)findViewById(R.id.completeBtn);
        completeButton.setOnClickListener(this);
    }

    @Override
    protected void handleMessage(int what, Object data) {
        // Case 2 matches startAsyncTask(2) in onViewClick; the button is re-enabled whatever the
        // data is, so a failed attempt can be retried.
        switch (what){
            case 2:
                if(data instanceof String){
                    thumbUrl = (String)data;
                    hideLoading();
                    VideoReleaseActivity.start(this,thumbUrl,videoPath,isForward);
                }
                completeButton.setClickable(true);
                break;
        }
        // Every message, handled here or not, still reaches the base class.
        super.handleMessage(what, data);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(String err, int status, int requestCode) {
        showShort(err);
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        if(response instanceof String){
            try {
                JSONObject data = new JSONObject((String)response);
                // Expects the first entity to be an array whose first item is the relative path;
                // with {"entities":[["v.mp4"]]}, tmpUrl is "v.mp4" and is appended to the server
                // base. A JSON error is only printed, so no share screen opens.
                String tmpUrl = data.getJSONArray("entities").getJSONArray(0).getString(0);
                remoteUrl = ServiceCodes.server("http://img.media-host.example/video/")+tmpUrl;
                shareInfo.shareUrl = remoteUrl;
                ShareActivity.start(this,false,shareInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once set by onStop it is never cleared, so every later onResume calls loadVideo.
     */
    private boolean stopped = false;

    @Override
    public void onResume() {
        super.onResume();
        if(stopped&&!TextUtils.isEmpty(videoPath)){
            loadVideo(videoPath);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        stopped = true;
        if(videoView != null){
            // Pauses playback while the activity is not visible; the null check covers a stop
            // before the view was bound.
            videoView.pause();
        }
    }

    @Override protected void onViewClick(View view) {
        super.onViewClick(view);
        switch (view.getId()){
            case R.id.completeBtn:
                // Preference order: remote URL with thumbnail, then local path with thumbnail,
                // then background thumbnail generation; the break here skips the other two
                // branches.
                if(!TextUtils.isEmpty(remoteUrl)&&!TextUtils.isEmpty(thumbUrl)){
                    VideoReleaseActivity.start(this,thumbUrl,remoteUrl,isForward);
                    break;
                }
                if(!TextUtils.isEmpty(thumbUrl)){
                    VideoReleaseActivity.start(this,thumbUrl,videoPath,isForward);
                }else {
                    // the thumbnail is created in the background first
                    showLoading();
                    // Stays disabled until handleMessage re-enables it, so a second tap cannot
                    // start another task.
                    completeButton.setClickable(false);
                    startAsyncTask(2);
                }
                break;
            case R.id.save_to_album_btn:
                // A success message is shown only when saving reports true.
                if(AlbumUtils.saveToAlbum(this,videoPath)){
                    showShort(getString(R.string.save_success));
                }
                break;
            case R.id.share_btn:
                // With no remote URL the local file is uploaded and the share screen opens from
                // onResponse; otherwise sharing starts immediately.
                if(TextUtils.isEmpty(remoteUrl)){
                    if(!TextUtils.isEmpty(videoPath)){
                        publishManager.uploadVideo(videoPath);
                    }
                }else {
                    shareInfo.shareUrl = remoteUrl;
                    ShareActivity.start(this,false,shareInfo);
                }
                break;
            case R.id.back_act_btn:finish();break;
        }
    }
}
