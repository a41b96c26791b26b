/*
 * Drives the video screens and the circle grid under Robolectric against the backend that
 * StandIn.backend() starts, and checks the results in Backend.store(). Before each case, logIn
 * mounts external storage, clears the session and signs in a newly created user. Helpers write a
 * 12-byte video file into the cache directory, or upload a picture post over HTTP the way the
 * program sends a picture message. The first case follows one video from playback, through sharing
 * and the send screen, to the stored message. The other two check a clip saved to the album, and
 * the hot grid's order after one post is praised.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dratatec.basic.db.SessionManager;
import com.google.gson.JsonObject;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.PublicCircleBean;
import com.pribelor.magics.model.ShareContent;
import com.pribelor.magics.net.HttpUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;

/** The video player and sending a video, and the circle grid. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private Application app;
    /**
     * Created and signed in afresh by logIn for every case; its id is what the send assert matches
     * against each message's sender_id.
     */
    private Store.User me;

    @Before
    public void logIn() throws Exception {
        // Storage is marked mounted first, because the album case below creates its clip under the
        // public DCIM directory, which needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        SessionManager.clear();
        app = RuntimeEnvironment.getApplication();
        // The account is created directly in the store, and then StandIn.signIn makes it the
        // program's logged-in user.
        me = Backend.store().createUser("abc123");
        StandIn.signIn(me);
    }

    private static void tap(Activity activity, int id) {
        // The main looper is advanced two seconds before each click, so that work the screen
        // posted with a delay of up to that long has run and the view can be found and handle the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    private File video() throws Exception {
        File file = new File(app.getCacheDir(), "magic.mp4");
        FileOutputStream out = new FileOutputStream(file);
        // Exactly 12 bytes go into the file; the asserts below compare each stored upload against
        // this length of 12.
        out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        out.close();
        return file;
    }

    /** A circle post of the user, uploaded as the program uploads a picture message. */
    private int post(Store.User u) throws Exception {
        // System.nanoTime() in the name gives each call its own file, so several posts in one case
        // do not overwrite one another's picture.
        File png = new File(app.getCacheDir(), "photo" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The fields match a picture message: the user's access token, msg_type "0", and a single
        // file part named image0.
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("access_token", u.accessToken);
        fields.put("msg_type", "0");
        Map<String, File> files = new HashMap<String, File>();
        files.put("image0", png);
        // The server's JSON answer holds the new post's id under "id", and that id is what callers
        // compare grid items against.
        return new JSONObject(HttpUtil.postMultipart(ServiceCodes.getUploadPostCode(), fields, files, "POST")).getInt("id");
    }

    @Test
    public void aRecordedVideoPlaysAndIsSentToTheCircle() throws Exception {
        final File file = video();
        // the player gets the file as the screen hands it over; its first frame is the thumbnail
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A 64x48 frame registered at time 1 for the file's path lets a metadata retriever return
        // a thumbnail bitmap for the clip.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Every MediaPlayer the screen creates is collected here, so the wait below can look at
        // the most recently created one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // isForward is false, so the player opens the clip as a fresh recording with the path the
        // screen reads from extra:path.
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("extra:path", file.getPath())
                .putExtra("extra:isForward", false);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Playback starts asynchronously, so the case waits until the last player created reports
        // isPlaying before it taps anything.
        Waiting.until("the video playing", () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());

        // shared: uploaded first, then the share sheet gets the link the server serves it at
        tap(player, R.id.share_btn);
        Intent share = Waiting.nextStarted(player);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String link = ((ShareContent) share.getSerializableExtra("extra:shareContent")).getShareUrl();
        // The share link ends with the stored file's name, and the part after the last '/' is
        // looked up in the "video" bucket. For example, a link ending in "/v1.mp4" gives "v1.mp4",
        // whose data must be the 12 bytes written above.
        assertEquals(12, Backend.store().file("video", link.substring(link.lastIndexOf('/') + 1)).data.length);

        tap(player, R.id.completeBtn);
        Intent send = Waiting.nextStarted(player);
        assertEquals(VideoReleaseActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(file.getPath(), send.getStringExtra("extra:videoPath"));
        // Robolectric records started intents but does not launch them, so the send screen is
        // built from the captured intent.
        VideoReleaseActivity release = Robolectric.buildActivity(VideoReleaseActivity.class, send).setup().get();
        // The fNode option is selected before doneBtn sends the video.
        tap(release, R.id.fNode);
        tap(release, R.id.doneBtn);

        Waiting.until("the sent toast", () -> release.getString(R.string.send_success_text).equals(ShadowToast.getTextOfLatestToast()));
        // The loop keeps the last message that has a source_video_name and this user's sender_id.
        // If none matches, sent stays null and the next line throws.
        JsonObject sent = null;
        for (JsonObject m : Backend.store().messages()) {
            if (m.has("source_video_name") && me.id.equals(m.get("sender_id").getAsString())) {
                sent = m;
            }
        }
        assertEquals(0, sent.get("msg_type").getAsInt());
        // The message names the uploaded video, and that stored file must also hold the clip's 12
        // bytes.
        assertEquals(12, Backend.store().file("video", sent.get("source_video_name").getAsString()).data.length);
        // A successful send finishes the release screen.
        assertTrue(release.isFinishing());
    }

    @Test
    public void aVideoAlreadyInTheCameraAlbumKeepsItsBytesWhenSavedToTheAlbum() throws Exception {
        // The clip is created inside DCIM/Camera on the mounted storage. The asserts then require
        // the save to report save_success and leave the file at its 12 bytes.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File clip = new File(dir, "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        out.close();
        // Robolectric's shadow player accepts only data sources that have registered media info;
        // here that is 3000 ms of duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("extra:path", clip.getPath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        tap(player, R.id.save_to_album_btn);

        assertEquals(player.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(12, clip.length());
    }

    @Test
    public void theHotCircleGridShowsTheMostPraisedPublicPostFirst() throws Exception {
        // The other user makes three posts, and this user praises only the middle one. A
        // praise-ordered grid must put that post first, even though it is neither the oldest nor
        // the newest.
        Store.User other = Backend.store().createUser("xyz789");
        post(other);
        int praised = post(other);
        post(other);
        Backend.store().praise(praised, me.id);

        Intent intent = new Intent(app, CircleRecommendActivity.class).putExtra("extra:type", "hot");
        final CircleRecommendActivity grid = Robolectric.buildActivity(CircleRecommendActivity.class, intent).setup().get();
        // The grid fills asynchronously, so the case waits until its adapter exists and holds at
        // least the three posts made here.
        Waiting.until("the posts in the grid", () -> {
            ListAdapter adapter = ((GridView) grid.findViewById(R.id.circleList)).getAdapter();
            return adapter != null && adapter.getCount() >= 3;
        });
        ListAdapter adapter = ((GridView) grid.findViewById(R.id.circleList)).getAdapter();
        assertEquals(praised, ((PublicCircleBean) adapter.getItem(0)).getId());
    }
}
