/*
 * Drives the camera, photo editing, AR stickers and sending end to end, starting each job from the
 * screen that starts it. The runs go against the Backend store, Robolectric's camera shadow and an
 * in-test media store provider. setUp registers that provider under the media store authority,
 * mounts storage, starts the backend through StandIn and declares a back camera 0 and a front
 * camera 1. Each test follows the Intents one screen starts into the next with
 * Waiting.nextStarted, hands results back with receiveResult, and checks the screen, its extras or
 * the messages the store received.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.ar.ArView;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Store;

/**
 * Camera, photo editing, AR stickers and sending: each job from the screen that starts
 * it, against the backend stand-in, the camera of Robolectric and the CGE stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAndSendTest {

    /**
     * The device's media store, which Robolectric lacks: the scanner that Android hands a
     * capture's output file to before starting a camera (Intent.migrateExtraStreamToClipData), and
     * the picture rows (_data) that an album pick is read from.
     */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * Shared by every instance and every test in the JVM; a path's index plus one is the id in
         * its content URI, and nothing here clears the list.
         */
        static final java.util.List<String> files = new java.util.ArrayList<String>();

        /** Scans the file into the store; its content: link. */
        static Uri scan(String path) {
            files.add(path);
            // The first scanned path gets id 1, the second id 2, both under the external images
            // URI.
            return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    files.size());
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            // Answers any call by scanning the path passed as arg and returning its URI under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, scan(arg));
            return out;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[] { MediaStore.MediaColumns.DATA });
            // The id is the URI's last segment.
            int id = (int) android.content.ContentUris.parseId(uri);
            // Ids outside 1..size give an empty cursor rather than an exception; with two scanned
            // files, id 0 or 3 returns no row.
            if (id >= 1 && id <= files.size()) {
                cursor.addRow(new Object[] { files.get(id - 1) });
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, whatever it points to.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The program's background work of a test ends before the next test resets its state. */
    @After
    public void tearDown() {
        // Runs after each test, while the next test's setUp starts the backend again.
        StandIn.quiet();
    }

    @Before
    public void setUp() throws Exception {
        // Registered under MediaStore.AUTHORITY so the screens' media store queries and calls
        // through a ContentResolver reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Id 0 is the back camera; the camera tests expect it opened first.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 1 is the front camera, the one a switch opens.
        ShadowCamera.addCameraInfo(1, front);
    }

    // ---------------------------------------------------------------- helpers

    /** A user of the stand-in, logged in as LoginTask does it. */
    private static Store.User login() throws Exception {
        return login(false);
    }

    /** stale: the saved session's token is one that the service no longer knows. */
    private static Store.User login(boolean stale) throws Exception {
        Store.User user = Backend.store().createUser("123456");
        // Parses the user's JSON text into an org.json object that can be changed before the bean
        // is built from it.
        JSONObject json = new JSONObject(user.toJson(true).toString());
        if (stale) {
            // Only the saved token changes; the user itself still exists in the store, so the
            // failure comes from the token alone.
            json.put("access_token", "expired");
        }
        UserInfoBean bean = new UserInfoBean(json);
        // The user is set both in memory and in local storage.
        PribeLorApplication.setUser(bean);
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), bean);
        return user;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void pause(long millis) {
        // Moves the main looper's clock forward by millis, running each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            // Real time, unlike pause, for code that measures time off the main looper's clock.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** A photo in the device's album: a JPEG file on the storage card, in the media store. */
    private static Uri albumPhoto() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        // Creates DCIM/Camera when the storage directory lacks it.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The returned content URI resolves back to this path through MediaStoreStandIn.query,
        // which is how the album pick is read.
        return MediaStoreStandIn.scan(file.getPath());
    }

    /**
     * Draws one frame of the view: Robolectric lays screens out but draws none (that needs its
     * native graphics, which this host lacks).
     */
    private static void drawFrame(View view) throws Exception {
        // onDraw is protected, so it is reached by reflection.
        java.lang.reflect.Method onDraw = View.class.getDeclaredMethod("onDraw", android.graphics.Canvas.class);
        onDraw.setAccessible(true);
        // A Canvas with no bitmap behind it: only the view's drawing logic runs, and nothing is
        // rendered.
        onDraw.invoke(view, new android.graphics.Canvas());
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // Compares the class name of the Intent's component, so the Intent must name its target
        // explicitly.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Takes a photo with the camera that the host started, hands the result back to the host. */
    private static Intent shoot(Activity host, Intent toCamera) {
        assertScreen(CameraActivity.class, toCamera);
        final CameraActivity camera = open(CameraActivity.class, toCamera);
        sleep(2100); // the shutter ignores a second press within two seconds (camera.CommonUtils)
        camera.findViewById(R.id.takeShotBtn).performClick();
        // Waits until the camera screen finishes after taking the photo.
        Waiting.until("the photo", camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        // Delivers the camera's result to the host as if the camera screen had returned to it.
        shadowOf(host).receiveResult(toCamera, Activity.RESULT_OK, result);
        return result;
    }

    /** The home hub's camera button: the photo, then the editor that the hub opens with it. */
    private static PhotoEditActivity editorFromHomeCamera() {
        HomeActivity3 home = open(HomeActivity3.class, new Intent());
        home.findViewById(R.id.homeCameraBtn).performClick();
        // The first started Intent is the camera; shoot hands the photo back before the editor
        // Intent is looked for.
        shoot(home, Waiting.nextStarted(home));
        Intent toEditor = Waiting.nextStarted(home);
        assertScreen(PhotoEditActivity.class, toEditor);
        PhotoEditActivity editor = open(PhotoEditActivity.class, toEditor);
        // Gives the editor half a second of looper time for work it posts while opening.
        pause(500);
        return editor;
    }

    // ---------------------------------------------------------------- take a photo

    @Test
    public void theHomeCameraButtonTakesAPhotoThatTheEditorOpens() throws Exception {
        login();
        HomeActivity3 home = open(HomeActivity3.class, new Intent());
        home.findViewById(R.id.homeCameraBtn).performClick();
        Intent toCamera = Waiting.nextStarted(home);
        // The hub must name an output URI for the capture.
        assertNotNull(toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        Intent result = shoot(home, toCamera);
        Uri photo = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result carries the photo both as its data and as the output extra.
        assertEquals(result.getData(), photo);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the JPEG's dimensions, without decoding its pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // cropped to the display's full size
        assertEquals(CameraActivity.realWidth, size.outWidth);
        assertEquals(CameraActivity.realHeight, size.outHeight);

        Intent toEditor = Waiting.nextStarted(home);
        assertScreen(PhotoEditActivity.class, toEditor);
        // The editor receives the photo as a file path, not as a URI.
        assertEquals(photo.getPath(), toEditor.getStringExtra("path"));
    }

    @Test
    public void anOutsideCaptureRequestIsAnsweredThroughTheSplash() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The splash is opened with the outside capture request itself, as another app would send
        // it.
        LoadingActivity splash = open(LoadingActivity.class, capture);
        Intent toCamera = Waiting.nextStarted(splash);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        Intent result = shoot(splash, toCamera);
        // After the photo, the splash finishes and passes the camera's data URI back to the
        // caller.
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals(result.getData(), shadowOf(splash).getResultIntent().getData());
        // The photo file behind the returned URI must hold data.
        assertTrue(new File(result.getData().getPath()).length() > 0);
    }

    @Test
    public void theCameraSetsTheFlashSwitchesCamerasAndClosingOpensNoEditor() throws Exception {
        login();
        HomeActivity3 home = open(HomeActivity3.class, new Intent());
        home.findViewById(R.id.homeCameraBtn).performClick();
        Intent toCamera = Waiting.nextStarted(home);
        CameraActivity camera = open(CameraActivity.class, toCamera);
        // The camera screen opens the back camera first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera device = org.wysaid.a.a.a().j();
        Camera.Parameters parameters = device.getParameters();
        // Gives the parameters two flash modes, on and off, and writes them back before the flash
        // button is pressed.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF);
        device.setParameters(parameters);
        camera.findViewById(R.id.btnFlash).performClick();
        // One press of the flash button sets FLASH_MODE_ON.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device.getParameters().getFlashMode());

        camera.findViewById(R.id.switchCameraBtn).performClick();
        // A switch opens camera 1, the front one, and hides the flash button with INVISIBLE; a
        // second switch restores camera 0 and shows the button again.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.btnFlash).getVisibility());
        camera.findViewById(R.id.switchCameraBtn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.btnFlash).getVisibility());

        camera.findViewById(R.id.btnclose).performClick();
        assertTrue(camera.isFinishing());
        // Closing cancels the capture, and a cancelled result must not lead the hub to open an
        // editor.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        shadowOf(home).receiveResult(toCamera, Activity.RESULT_CANCELED, shadowOf(camera).getResultIntent());
        pause(500);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- edit a photo

    @Test
    public void aPhotoEditedWithTextAndAVoiceNoteGoesOnToRelease() throws Exception {
        login();
        PhotoEditActivity editor = editorFromHomeCamera();
        // filter: the beautified copy is made in the background, then the filter button shifts
        Waiting.until("the filtered copy", () -> editor.filterImagePath != null);
        editor.findViewById(R.id.mpBtn).performClick();
        pause(400);
        // One press moves from the first filter name to filterNames[1].
        assertEquals(PhotoEditActivity.filterNames[1], editor.filterNameView.getText().toString());
        // text
        editor.findViewById(R.id.fontBtn).performClick();
        ((EditText) editor.arTextView.getChildAt(0)).setText("晚霞");
        pause(400);
        // voice note: press and release the record button
        editor.findViewById(R.id.recordBtn).performClick();
        View record = editor.findViewById(R.id.recordStartBtn);
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time and are 1000 ms apart; the pause in between lets
        // the recording run on the looper.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pause(1000);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing the button ends the recording, sets audioFilePath and shows the small audio
        // bar.
        assertNotNull(editor.audioFilePath);
        assertEquals(View.VISIBLE, editor.miniAudioBar.getVisibility());
        pause(400);

        editor.findViewById(R.id.completeBtn).performClick();
        Intent toRelease = Waiting.nextStarted(editor);
        assertScreen(ReleaseActivity.class, toRelease);
        // The typed text and the audio path travel to the release screen as extras, and the edited
        // image path must exist as a file.
        assertEquals("晚霞", toRelease.getStringExtra("text"));
        assertEquals(editor.audioFilePath, toRelease.getStringExtra("audiofilepath"));
        assertTrue(new File(toRelease.getStringExtra("path")).exists());
    }

    @Test
    public void pickingABrushColourShowsTheSwatchWhilePickingAndKeepsTheDrawingShown() throws Exception {
        login();
        PhotoEditActivity editor = editorFromHomeCamera();
        editor.findViewById(R.id.graffitiBtn).performClick();
        pause(400);
        View palette = editor.findViewById(R.id.colorPaletteView);
        drawFrame(palette);
        long now = SystemClock.uptimeMillis();
        // The touch lands 5 px inside the palette's left padding and 5 px from its top.
        float x = palette.getPaddingLeft() + 5;
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        // While the finger is down, the swatch button is visible.
        assertEquals(View.VISIBLE, editor.graffitiButtonView.getVisibility());
        palette.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
        // On release the swatch hides again, while the drawing view stays shown.
        assertEquals(View.GONE, editor.graffitiButtonView.getVisibility());
        assertEquals(View.VISIBLE, editor.graffitiView.getVisibility());
    }

    /** A friend of the logged-in user, synced into the friend table as LoginTask does it. */
    private static Store.User friendOf(Store.User me) {
        Store.User friend = Backend.store().createUser("654321");
        // Befriends the two users in the store, then runs the app's friend update so the local
        // friend table learns of it.
        Backend.store().befriend(me, friend);
        com.pribelor.magics.dao.FriendDao.scheduleFriendUpdateTask(RuntimeEnvironment.getApplication(), null);
        final com.pribelor.magics.dao.FriendDao friends =
                new com.pribelor.magics.dao.FriendDao(RuntimeEnvironment.getApplication());
        // Polls until a query with a null name returns a non-empty list, since the update runs in
        // the background.
        Waiting.until("the friend list", () -> friends.findFriendsByName((String) null) != null
                && !friends.findFriendsByName((String) null).isEmpty());
        return friend;
    }

    @Test
    public void aPhotoForAFriendIsUploadedAndSentToThem() throws Exception {
        Store.User me = login();
        Store.User friend = friendOf(me);
        MyFriendsActivity friends = open(MyFriendsActivity.class, new Intent());
        Waiting.until("the friend", () -> friends.friendAdapter.getGroupCount() > 0);
        // Defaults to group 0, child 0; when several rows match the friend's name, the last one
        // wins.
        int group = 0;
        int child = 0;
        for (int g = 0; g < friends.friendAdapter.getGroupCount(); g++) {
            for (int c = 0; c < friends.friendAdapter.getChildrenCount(g); c++) {
                if (friend.name.equals(friends.friendAdapter.getFriend(g, c).getName())) {
                    group = g;
                    child = c;
                }
            }
        }
        // Builds the friend's row through the adapter and long-clicks its node, which must come
        // before the send button.
        friends.friendAdapter.getChildView(group, child, false, null, null).findViewById(R.id.friendNode)
                .performLongClick();
        friends.findViewById(R.id.sendMessage).performClick();
        // The friend list starts the camera, and the photo is handed back to it.
        shoot(friends, Waiting.nextStarted(friends));
        Intent toEditor = Waiting.nextStarted(friends);
        // The editor is told which friend receives the photo through the toId extra.
        assertEquals(friend.id, toEditor.getStringExtra("toId"));

        PhotoEditActivity editor = open(PhotoEditActivity.class, toEditor);
        pause(500);
        editor.findViewById(R.id.fontBtn).performClick();
        ((EditText) editor.arTextView.getChildAt(0)).setText("你好");
        pause(400);
        editor.findViewById(R.id.completeBtn).performClick(); // the first tap ends the text editing
        pause(400);
        // Counts the store's messages before the tap, so lastMessage can tell when a new one
        // arrives.
        int before = Backend.store().messages().size();
        editor.findViewById(R.id.completeBtn).performClick();
        com.google.gson.JsonObject sent = lastMessage(before);
        // msg_type 2 is the friend message; the circle test below expects 0 and the channel test
        // 1.
        assertEquals(2, sent.get("msg_type").getAsInt());
        assertEquals(friend.id, sent.get("receiver_id").getAsString());
        assertEquals("你好", sent.get("msg_text").getAsString());
        // The editor closes only after the upload.
        Waiting.until("the editor to close", editor::isFinishing);
    }

    // ---------------------------------------------------------------- pick an AR sticker

    @Test
    public void aStickerPickedFromTheStandInsPackagesIsPlacedOnThePhoto() throws Exception {
        login();
        PhotoEditActivity editor = editorFromHomeCamera();
        editor.findViewById(R.id.arBtn).performClick();
        Intent toPicker = Waiting.nextStarted(editor);
        ArSelectedActivity picker = open(ArSelectedActivity.class, toPicker);
        // Polls until the sticker packages load from the backend.
        Waiting.until("the sticker packages", () -> picker.groupAdapter.getCount() > 0);
        View groups = picker.findViewById(R.id.arGroupGridView);
        // Builds the first package's row through the adapter and clicks its node to list that
        // package's stickers.
        picker.groupAdapter.getView(0, null, (android.view.ViewGroup) groups).findViewById(R.id.arGroupNode).performClick();
        Waiting.until("the stickers", () -> picker.arAdapter.getCount() > 0);
        final ArBean sticker = (ArBean) picker.arAdapter.getItem(0);
        View stickers = picker.findViewById(R.id.arGridView);
        View node = picker.arAdapter.getView(0, null, (android.view.ViewGroup) stickers).findViewById(R.id.arNode);
        // Waits until the sticker's picture is on disk at getArPath before it is chosen.
        Waiting.until("the sticker's picture", () -> new File(sticker.getArPath()).exists());
        pause(400);
        node.performClick();
        // A click on a sticker finishes the picker, returning the chosen ArBean under the "ar"
        // extra.
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(sticker.getId(), ((ArBean) picked.getSerializableExtra("ar")).getId());

        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, picked);
        // Delivering the picker's result to the editor places the sticker on the ArView's canvas.
        assertTrue(((com.pribelor.magics.ar.ArView) editor.findViewById(R.id.arView)).isArAttachedToCanvas());

        // the next time the picker opens, the recently used stickers come first, from the database
        ArSelectedActivity again = open(ArSelectedActivity.class, toPicker);
        assertEquals("常用", again.groupAdapter.getItem(0).getName());
    }

    @Test
    public void aGifStickerOnAPhotoRepliedToFromTheChatComesBackAsItWasPlaced() throws Exception {
        login();
        // The GIF's URL is built from the magics.server system property.
        String url = System.getProperty("magics.server") + "/img/res/ar/dance.gif";
        // Written under AR_CACHE_DIR with the file name FileNameUtil derives from the URL.
        File gif = new File(Constant.AR_CACHE_DIR, FileNameUtil.getFileName(url));
        gif.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "gif", gif);
        File photo = new File(Constant.IMAGE_CACHE_PATH, "reply.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(640, 960, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // as ChatListActivity.openPhotoEditor opens it for a reply
        Intent toEditor = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("path", photo.getPath()).putExtra("functionState", "editor")
                .putExtra("isReplyKey", true).putExtra("gifArText", "[{\"url\":\"" + url
                        + "\",\"left\":0.25,\"top\":0.25,\"width\":0.25,\"height\":0.25,\"rotZ\":30,\"scale\":\"1.5\"}]");
        PhotoEditActivity editor = open(PhotoEditActivity.class, toEditor);
        pause(500);
        ArView arView = (ArView) editor.findViewById(R.id.arView);
        // Draws the canvas view once, so the ArView handles the GIF stickers it was given.
        drawFrame(arView.findViewById(R.id.canvas));
        pause(100);
        // Exactly one GIF sticker comes back, with width and height 0.25, rotZ 30 and scale 1.5,
        // each within 0.01; the string scale reads back as a number.
        assertEquals(1, arView.getGifArSize());
        JSONObject restored = new JSONArray(arView.getGifArInfo()).getJSONObject(0);
        assertEquals(0.25, restored.getDouble("width"), 0.01);
        assertEquals(0.25, restored.getDouble("height"), 0.01);
        assertEquals(30, restored.getDouble("rotZ"), 0.01);
        assertEquals(1.5, restored.getDouble("scale"), 0.01);
    }

    // ---------------------------------------------------------------- AR scene of an activity

    @Test
    public void anActivitysArSceneTakesAPhotoIntoTheSceneAndPostsItToTheActivity() throws Exception {
        Store.User me = login();
        Store.Channel summer = Backend.store().createChannel(null, "夏日", 0, 0);
        summer.stickerPackages = "1-1";
        // The channel's start time is put 60000 ms in the past.
        summer.startTime = System.currentTimeMillis() - 60000;
        OfficialActivitiesActivity activities = open(OfficialActivitiesActivity.class, new Intent());
        // Polls until a row with an acNode has been added to the activity list.
        Waiting.until("the activities", () -> activities.findViewById(R.id.acNode) != null);
        activities.findViewById(R.id.acNode).performClick();
        OfficialActivitiesDetailsActivity details = open(OfficialActivitiesDetailsActivity.class,
                Waiting.nextStarted(activities));
        details.findViewById(R.id.joinBtn).performClick();
        Intent toScene = Waiting.nextStarted(details);
        assertScreen(ArSceneItemActivity.class, toScene);

        // the scene's items, from the stand-in's tag 1
        ArSceneItemActivity scene = open(ArSceneItemActivity.class, toScene);
        // Starts the pull-to-refresh by code, as if the user pulled the list.
        scene.pullRefreshView.startRefresh(); // the user pulls the list down
        Waiting.until("the scene's items", () -> scene.findViewById(R.id.arSceneNode) != null);
        // Waits for the item's image to load as well before it is clicked.
        Waiting.until("the item's picture",
                () -> ((android.widget.ImageView) scene.findViewById(R.id.arImage)).getDrawable() != null);
        scene.findViewById(R.id.arSceneNode).performClick();
        Intent toSelected = Waiting.nextStarted(scene);
        assertScreen(ArSceneSelectedActivity.class, toSelected);

        // a photo from the album
        ArSceneSelectedActivity selected = open(ArSceneSelectedActivity.class, toSelected);
        // The scene's own picture has to load before the album is used.
        Waiting.until("the scene's picture", () -> selected.arLoaded);
        Uri picture = albumPhoto();
        selected.findViewById(R.id.albumBtn).performClick();
        Intent toAlbum = shadowOf(selected).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, toAlbum.getAction());
        // Returns the album photo's content URI; the screen reads its file path through
        // MediaStoreStandIn.query, which the next check confirms.
        shadowOf(selected).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().setData(picture));
        Intent toEdit = Waiting.nextStarted(selected);
        assertScreen(ArSceneEditActivity.class, toEdit);
        assertTrue(toEdit.getStringExtra("path").endsWith("DCIM/Camera/beach.jpg"));

        // placed in the scene, then saved and handed to the editor; the scene editor starts its
        // work when its picture is first drawn
        ArSceneEditActivity edit = open(ArSceneEditActivity.class, toEdit);
        pause(500);
        // Child 1 of the preview is drawn once, since the scene editor starts its work on that
        // first draw.
        drawFrame(edit.previewView.getChildAt(1));
        // The done button only appears once the photo has been fitted into the scene.
        Waiting.until("the fitted photo", () -> edit.findViewById(R.id.doneBtn).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.doneBtn).performClick();
        Intent toEditor = Waiting.nextStarted(edit);
        assertScreen(PhotoEditActivity.class, toEditor);
        // The scene editor opens the photo editor with functionState "live".
        assertEquals("live", toEditor.getStringExtra("functionState"));

        int before = Backend.store().messages().size();
        PhotoEditActivity editor = open(PhotoEditActivity.class, toEditor);
        pause(500);
        editor.findViewById(R.id.completeBtn).performClick();
        Waiting.until("the posted photo", editor::isFinishing);
        List<com.google.gson.JsonObject> messages = Backend.store().messages();
        // Exactly one new message, posted to this activity's channel by the logged-in user.
        assertEquals(before + 1, messages.size());
        com.google.gson.JsonObject posted = messages.get(messages.size() - 1);
        assertEquals(String.valueOf(summer.id), posted.get("channel_id").getAsString());
        assertEquals(me.id, posted.get("sender_id").getAsString());
    }

    // ---------------------------------------------------------------- send a photo

    /** The release screen that the editor opens for a photo from the home camera. */
    private static ReleaseActivity releaseScreen() {
        return releaseScreen(editorFromHomeCamera());
    }

    private static ReleaseActivity releaseScreen(PhotoEditActivity editor) {
        // A tap on complete in the editor starts the release screen.
        editor.findViewById(R.id.completeBtn).performClick();
        Intent toRelease = Waiting.nextStarted(editor);
        assertScreen(ReleaseActivity.class, toRelease);
        ReleaseActivity release = open(ReleaseActivity.class, toRelease);
        // Gives the release screen half a second of looper time to fill its friend list.
        pause(500);
        return release;
    }

    /** The friend list's head row (after the search row): all friends, and the live channels. */
    private static View headRow(ReleaseActivity release) {
        return release.friendsListView.getAdapter().getView(1, null, release.friendsListView);
    }

    private static com.google.gson.JsonObject lastMessage(int countBefore) {
        // Polls until the store holds more messages than countBefore, then returns the newest one.
        Waiting.until("the upload", () -> Backend.store().messages().size() > countBefore);
        List<com.google.gson.JsonObject> messages = Backend.store().messages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void aPhotoSentToAChosenFriendArrivesAsAChatMessage() throws Exception {
        Store.User me = login();
        Store.User friend = friendOf(me);
        ReleaseActivity release = releaseScreen();
        // The release adapter holds one friend, the one just befriended.
        assertEquals(1, release.adapter.getCount());
        // the friend shows below the search and head rows, and a tap chooses it
        View row = release.friendsListView.getChildAt(2);
        // The row must be laid out and shown, not just present in the list.
        assertTrue(row.isShown() && row.getHeight() > 0);
        row.findViewById(R.id.fNode).performClick();
        pause(400);
        int before = Backend.store().messages().size();
        release.findViewById(R.id.doneBtn).performClick();
        com.google.gson.JsonObject sent = lastMessage(before);
        assertEquals(2, sent.get("msg_type").getAsInt());
        assertEquals(friend.id, sent.get("receiver_id").getAsString());
        // The release screen closes only after the send.
        Waiting.until("the release screen to close", release::isFinishing);
        // the chat message to the friend carries the uploaded picture
        Waiting.until("the chat message", () -> com.easemob.chat.EMChatManager.getInstance()
                .getConversation(friend.id).getLastMessage() != null);
        // The chat message's url attribute ends with the uploaded picture's file name as stored by
        // the backend.
        assertTrue(com.easemob.chat.EMChatManager.getInstance().getConversation(friend.id).getLastMessage()
                .getStringAttribute("url", "").endsWith("/" + sent.get("source_pic_name").getAsString()));
    }

    @Test
    public void aPhotoSentToTheWholeCircleBecomesAMoment() throws Exception {
        Store.User me = login();
        PhotoEditActivity editor = editorFromHomeCamera();
        ReleaseActivity release = releaseScreen(editor);
        // the head row's "all friends" selects the whole circle
        headRow(release).findViewById(R.id.fNode).performClick();
        pause(400);
        int before = Backend.store().messages().size();
        release.findViewById(R.id.doneBtn).performClick();
        com.google.gson.JsonObject sent = lastMessage(before);
        // msg_type 0, sent by the logged-in user, is the circle moment.
        assertEquals(0, sent.get("msg_type").getAsInt());
        assertEquals(me.id, sent.get("sender_id").getAsString());
        Waiting.until("the release screen to close", release::isFinishing);
        // After a send to the circle, both the release screen and the editor behind it have
        // finished.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aPhotoSentToALiveChannelIsPostedInIt() throws Exception {
        Store.User me = login();
        Store.User owner = Backend.store().createUser("111111");
        // A channel owned by another user, subscribed to by the logged-in one, so it shows in the
        // list of live channels.
        Store.Channel channel = Backend.store().createChannel(owner, "城市夜景", 1, 0);
        Backend.store().subscribe(channel, me.id, true);
        ReleaseActivity release = releaseScreen();
        // lNode in the head row opens the list of live channels.
        headRow(release).findViewById(R.id.lNode).performClick();
        Intent toLive = Waiting.nextStarted(release);
        assertScreen(ReleaseToLiveActivity.class, toLive);
        ReleaseToLiveActivity live = open(ReleaseToLiveActivity.class, toLive);
        Waiting.until("the subscribed channels", () -> live.liveAdapter.getCount() > 0);
        live.liveAdapter.getView(0, null, null).findViewById(R.id.liveNode).performClick();
        // A tap on a channel finishes the list screen with its result.
        assertTrue(live.isFinishing());
        int before = Backend.store().messages().size();
        // Forwarding that result to the release screen starts the send, with msg_type 1, to the
        // chosen channel.
        shadowOf(release).receiveResult(toLive, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        com.google.gson.JsonObject sent = lastMessage(before);
        assertEquals(1, sent.get("msg_type").getAsInt());
        assertEquals(String.valueOf(channel.id), sent.get("channel_id").getAsString());
    }

    @Test
    public void withNobodyChosenNothingIsSent() throws Exception {
        login();
        ReleaseActivity release = releaseScreen();
        int before = Backend.store().messages().size();
        release.findViewById(R.id.doneBtn).performClick();
        // Two seconds of looper time, enough for any upload posted on the main looper, yet the
        // count must not change.
        pause(2000);
        assertEquals(before, Backend.store().messages().size());
        assertFalse(release.isFinishing());
        // With nobody chosen, the screen stays open and the done button stays visible.
        assertEquals(View.VISIBLE, release.findViewById(R.id.doneBtn).getVisibility());
    }

    @Test
    public void aSendThatTheServiceRefusesShowsTheErrorAndKeepsTheScreen() throws Exception {
        // Logged in with a saved token that the service no longer accepts.
        login(true);
        ReleaseActivity release = releaseScreen();
        headRow(release).findViewById(R.id.fNode).performClick();
        pause(400);
        int before = Backend.store().messages().size();
        release.findViewById(R.id.doneBtn).performClick();
        // Polls until the latest toast is the send_error_text string.
        Waiting.until("the error", () -> release.getString(R.string.send_error_text)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The refused send leaves the store unchanged and the screen open.
        assertEquals(before, Backend.store().messages().size());
        assertFalse(release.isFinishing());
    }
}
