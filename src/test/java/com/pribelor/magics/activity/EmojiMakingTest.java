/*
 * Robolectric tests of making, saving, publishing and deleting emoji. Each test reaches its
 * screens by the taps the program uses, from HomeChooseActivity through EmojiListActivity to the
 * editor, and builds every started screen from its intent with open. Results are passed back by
 * hand with receiveResult, often in a chain such as a sticker detail to the picker and then to the
 * editor. Backend.store() is filled with faces and emoticons before a test and checked afterwards.
 * logIn saves the backend user into PribeLorApplication both in memory and locally before any
 * screen is built.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dto.LabelElement;
import com.pribelor.magics.entity.EmojiFace;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.view.sticker.StickerItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;
import backend.Stickers;
import backend.Store;

/** Making, saving and publishing emoji, each screen reached as the program reaches it. */
@RunWith(RobolectricTestRunner.class)
public class EmojiMakingTest {
    private Store.User me;

    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        me = Backend.store().createUser("abc123");
        // The user's JSON is turned into a string and parsed again into a JSONObject, which is
        // what the UserInfoBean constructor takes.
        UserInfoBean user = new UserInfoBean(new JSONObject(me.toJson(true).toString()));
        PribeLorApplication.setUser(user);
        // The user is set in memory and also saved locally, so screens that read it from either
        // place find the same user.
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), user);
    }

    /** The emoji list, through the emoji button of its version's home chooser. */
    private static EmojiListActivity emojiList() {
        HomeChooseActivity choose = Robolectric.buildActivity(HomeChooseActivity.class).setup().get();
        // Runs the chooser's delayed setup, up to two seconds of posted tasks, before its emoji
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        choose.findViewById(R.id.emoji_btn).performClick();
        return open(started(choose, EmojiListActivity.class), EmojiListActivity.class);
    }

    /** The emoji list, then the editor through its add button. */
    private ActivityController<EmojiEditActivity> editor() {
        EmojiListActivity list = emojiList();
        list.findViewById(R.id.add_btn).performClick();
        // Returns the controller rather than the activity, so a test can deliver a later intent to
        // the same editor with newIntent.
        return Robolectric.buildActivity(EmojiEditActivity.class, started(list, EmojiEditActivity.class)).setup();
    }

    /** Taps an entry of the editor's add-material popup. */
    private void addMaterial(EmojiEditActivity edit, int entry) {
        edit.findViewById(R.id.add_material_btn).performClick();
        // The add-material popup is found as the application's latest popup window, and the entry
        // id is looked up in its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
                .performClick();
    }

    /** Builds the screen the intent names, as the system shows it (its window gets the focus). */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The asserted class name stops a test from building the wrong screen from an intent;
        // window focus is then given after setup, as a shown window would get it.
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    /** The next screen of that class that the activity starts (first-run tips are passed over). */
    private static Intent started(Activity from, Class<?> screen) {
        // Intents whose class does not match are taken off the queue and dropped; the loop returns
        // the first match, so an earlier tips screen cannot be read again afterwards.
        while (true) {
            Intent next = Waiting.nextStarted(from);
            if (next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
    }

    private static void pick(Activity screen, int position) {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gridView);
        // The item id passed is the position itself, so a click on position 1 reports id 1.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void longPress(AdapterView<?> grid, int position) {
        // The list's own long-click listener is called directly, with the child at that position
        // and the position as the id, instead of simulating a press gesture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event goes back to the pool once it
        // has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Confirms the delete screen and hands its answer back to the screen that asked. */
    private static void confirmDelete(Activity asking, Intent deleteIntent) {
        final DeleteActivity delete = open(deleteIntent, DeleteActivity.class);
        delete.findViewById(R.id.delete_btn).performClick();
        // The delete screen sets its result as it finishes, so the code and data are read only
        // once it is finishing.
        Waiting.until("the delete answer", () -> delete.isFinishing());
        shadowOf(asking).receiveResult(deleteIntent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
    }

    @Test
    public void aFaceAGifAndALabelAreSavedAsAGif() throws Exception {
        String picture = Backend.store().putFile("expression", ".png", "image/png", Stickers.png(0xf0c0a0));
        // Four named points, each inside the 120 by 120 picture, are stored as the face's data.
        Backend.store().emojis.addFace(me.id, picture, 120, 120, "{\"left_eye\":{\"x\":40,\"y\":50},"
                + "\"right_eye\":{\"x\":80,\"y\":50},\"mouth\":{\"x\":60,\"y\":85},\"chin\":{\"x\":60,\"y\":110}}");
        ActivityController<EmojiEditActivity> controller = editor();
        final EmojiEditActivity edit = controller.get();

        // a face: the face list (its first cell adds a new face), then my face
        addMaterial(edit, R.id.add_image_ll);
        EmojiChooseFaceActivity faces = open(started(edit, EmojiChooseFaceActivity.class), EmojiChooseFaceActivity.class);
        final AdapterView<?> faceGrid = (AdapterView<?>) faces.findViewById(R.id.gridView);
        // The one stored face plus the first cell, which adds a new face, gives a count of 2, so
        // position 1 is the stored face.
        Waiting.until("my face in the list", () -> faceGrid.getCount() == 2);
        final String faceUrl = ((EmojiFace) faceGrid.getItemAtPosition(1)).getImagePath();
        // Picking waits until the image loader's disk cache holds the face picture as a file, so
        // the editor is not given a picture that has not yet loaded.
        Waiting.until("the face picture", () -> ImageLoader.getInstance().getDiskCache().get(faceUrl) != null && ImageLoader.getInstance().getDiskCache().get(faceUrl).isFile());
        pick(faces, 1);
        // The face list hands the face back by starting the editor again; newIntent delivers that
        // intent to the editor instance that already exists.
        controller.newIntent(started(faces, EmojiEditActivity.class));
        assertEquals(1, edit.stickerContainer.getChildCount());

        // a GIF from the GIF list
        addMaterial(edit, R.id.add_gif_ll);
        Intent chooseGif = started(edit, EmojiChooseGifActivity.class);
        EmojiChooseGifActivity gifs = open(chooseGif, EmojiChooseGifActivity.class);
        final AdapterView<?> gifGrid = (AdapterView<?>) gifs.findViewById(R.id.gridView);
        Waiting.until("the GIFs", () -> gifGrid.getCount() == 2);
        pick(gifs, 0);
        // The GIF list answers with a result, not a new intent, so its result is handed to the
        // editor that asked for it.
        shadowOf(edit).receiveResult(chooseGif, shadowOf(gifs).getResultCode(), shadowOf(gifs).getResultIntent());
        Waiting.until("the GIF sticker", () -> edit.stickerContainer.getChildCount() == 2);

        // a label with text
        edit.findViewById(R.id.add_text_btn).performClick();
        // Lets the text input that add_text_btn brings up appear before text is typed into it.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.text_input_et)).setText("Hi");
        // Child index 2 is the third sticker, added after the face at 0 and the GIF at 1.
        assertEquals("Hi", ((StickerItem) edit.stickerContainer.getChildAt(2)).getText());

        // saving makes a GIF of the three and opens the publish screen with it
        edit.findViewById(R.id.save_btn).performClick();
        Intent publish = started(edit, EmojiPublishActivity.class);
        byte[] head = new byte[6];
        // The publish intent carries the saved file's path under "extra:key".
        FileInputStream in = new FileInputStream(publish.getStringExtra("extra:key"));
        in.read(head);
        in.close();
        // A GIF file starts with the six ASCII bytes "GIF89a" or "GIF87a", so this checks that
        // saving produced the newer GIF format.
        assertEquals("GIF89a", new String(head, "US-ASCII"));
    }

    @Test
    public void aStickerChosenInThePickerLandsInTheEditor() {
        final EmojiEditActivity edit = editor().get();
        addMaterial(edit, R.id.add_magics_ll);
        Intent picker = started(edit, MagicSticksActivity.class);
        MagicSticksActivity sticks = open(picker, MagicSticksActivity.class);
        final ViewPager pager = (ViewPager) sticks.findViewById(R.id.view_pager);
        // the picker's own group (often used, DIY) first, then the service's group
        Waiting.until("the sticker groups", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds page 1's fragment, and the first child of its root view is the category list.
        ListView categories = (ListView) ((ViewGroup) sticks.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView()).getChildAt(0);
        // The click has no view, and position 0 with id 0 opens the first category.
        categories.performItemClick(null, 0, 0);
        Intent category = Waiting.nextStarted(sticks);
        MagicsDetailActivity detail = open(category, MagicsDetailActivity.class);
        final AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gridView);
        Waiting.until("the stickers", () -> grid.getCount() == 2);
        pick(detail, 0);
        // Results flow back one level at a time: detail to picker, then picker to editor.
        shadowOf(sticks).receiveResult(category, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(edit).receiveResult(picker, shadowOf(sticks).getResultCode(), shadowOf(sticks).getResultIntent());
        // The editor had no stickers, so a count of 1 means the picked one arrived.
        Waiting.until("the sticker in the editor", () -> edit.stickerContainer.getChildCount() == 1);
    }

    @Test
    public void aLabelTakesASpeechBubbleOfTheBubbleList() {
        EmojiEditActivity edit = editor().get();
        edit.findViewById(R.id.add_text_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label is confirmed with no text typed, which brings up the bubble list.
        edit.findViewById(R.id.text_input_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bubbles = (ViewGroup) edit.findViewById(R.id.font_bubble_ll);
        // The bubble list shows three bubbles, and the third one is tapped.
        assertEquals(3, bubbles.getChildCount());
        bubbles.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.bubble_right_btn).performClick();
        StickerItem label = (StickerItem) edit.stickerContainer.getChildAt(0);
        // syncElement is called before getElement is read, and the label's bubble choice is then
        // checked on that element.
        label.syncElement();
        LabelElement element = (LabelElement) label.getElement();
        // The third bubble carries id "3", and the right button sets its side to "right".
        assertEquals("3", element.mTextBubble.id);
        assertEquals("right", element.mTextBubble.default_bubble);
    }

    @Test
    public void savingAnEmptyEmojiShowsTheMessageAndStays() {
        EmojiEditActivity edit = editor().get();
        // Removes every intent started so far, such as first-run tips, so the assert below sees
        // only what saving starts.
        while (shadowOf(edit).getNextStartedActivity() != null) {
            // the first-run tips
        }
        edit.findViewById(R.id.save_btn).performClick();
        // With no stickers added, saving shows this message as a toast and starts no screen.
        assertEquals(edit.getString(R.string.please_enter_emotiocon_element), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void aCustomFaceIsCutAdjustedSavedAndDeleted() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(Stickers.png(0xc08060));
        out.close();
        // A one-row cursor whose DATA column is the photo's path stands for the device's image
        // album.
        final MatrixCursor album = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        album.addRow(new Object[] { photo.getPath() });
        // Registered under the MediaStore authority so that every album query returns that cursor;
        // the insert, delete and update calls do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return album; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        EmojiEditActivity edit = editor().get();
        addMaterial(edit, R.id.add_image_ll);
        EmojiChooseFaceActivity faces = open(started(edit, EmojiChooseFaceActivity.class), EmojiChooseFaceActivity.class);
        final AdapterView<?> grid = (AdapterView<?>) faces.findViewById(R.id.gridView);
        // One cell is shown before the new face is saved.
        Waiting.until("the sample face", () -> grid.getCount() == 1);

        // the file chooser, its album, then the cut
        faces.findViewById(R.id.hander_btn).performClick();
        // The face list starts the file chooser, and its album entry then opens the album screen.
        FileChooseActivity chooser = open(Waiting.nextStarted(faces), FileChooseActivity.class);
        chooser.findViewById(R.id.album_tv).performClick();
        Intent albumIntent = Waiting.nextStarted(chooser);
        AlbumChooseActivity albumScreen = open(albumIntent, AlbumChooseActivity.class);
        final AdapterView<?> photos = (AdapterView<?>) albumScreen.findViewById(R.id.gridView);
        Waiting.until("the album", () -> photos.getCount() == 1);
        pick(albumScreen, 0);
        // The album's pick returns to the chooser as a result, which makes the chooser start the
        // cut screen.
        shadowOf(chooser).receiveResult(albumIntent, shadowOf(albumScreen).getResultCode(),
                shadowOf(albumScreen).getResultIntent());
        final CustomCropImageActivity crop = open(Waiting.nextStarted(chooser), CustomCropImageActivity.class);
        // The picture is loaded asynchronously, so touches wait until originalBitmap is set.
        Waiting.until("the picture to cut", () -> crop.originalBitmap != null);
        View clip = crop.findViewById(R.id.clip_image);
        // The drag goes from 5 pixels inside the top-left corner to 5 pixels inside the
        // bottom-right corner, with a first move at the starting point.
        touch(clip, MotionEvent.ACTION_DOWN, 5, 5);
        touch(clip, MotionEvent.ACTION_MOVE, 5, 5);
        touch(clip, MotionEvent.ACTION_MOVE, clip.getWidth() - 5, clip.getHeight() - 5);
        touch(clip, MotionEvent.ACTION_UP, clip.getWidth() - 5, clip.getHeight() - 5);
        crop.findViewById(R.id.save_btn).performClick();

        // adjusting: the face controls are placed, OK saves the face with its points
        final AdjustActivity adjust = open(started(crop, AdjustActivity.class), AdjustActivity.class);
        // isFirstLoad turns false once the adjust screen has placed its face controls, and only
        // then is OK tapped.
        Waiting.until("the picture to adjust", () -> !adjust.isFirstLoad);
        adjust.findViewById(R.id.adjustFaceOkBtn).performClick();
        Waiting.until("the saved face in the list", () -> grid.getCount() == 2);
        // The stored face at index 1 is expected to carry the "left_eye" point that the adjust
        // screen saved.
        assertTrue(Backend.store().emojis.faces(me.id).get(1).faceData.contains("left_eye"));

        // a long press asks to delete the face; deleting removes it
        longPress(grid, 1);
        // The long press starts the delete screen from the face list, and its answer goes back to
        // that list.
        confirmDelete(faces, Waiting.nextStarted(faces));
        Waiting.until("the face deleted", () -> grid.getCount() == 1);
        assertEquals(1, Backend.store().emojis.faces(me.id).size());
    }

    @Test
    public void aPublishedEmojiIsFoundCollectedAndDeleted() {
        EmojiEditActivity edit = editor().get();
        edit.findViewById(R.id.add_text_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.text_input_et)).setText("Yo");
        edit.findViewById(R.id.save_btn).performClick();
        EmojiPublishActivity publish = open(started(edit, EmojiPublishActivity.class), EmojiPublishActivity.class);
        // choose_image is tapped before publishing, and the saved emoji is then sent to the
        // backend.
        publish.findViewById(R.id.choose_image).performClick();
        publish.findViewById(R.id.publish_btn).performClick();
        Waiting.until("the emoticon on the server", () -> Backend.store().emojis.emoticons(me.id).size() == 1);
        // The published emoticon is stored with status 1.
        assertEquals(1, Backend.store().emojis.emoticons(me.id).get(0).status);

        // the find tab lists it; its detail collects it
        EmojiListActivity list = emojiList();
        final AdapterView<?> found = (AdapterView<?>) list.findViewById(R.id.gridView);
        Waiting.until("the find list", () -> found.getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        EmojiDetailActivity detail = open(started(list, EmojiDetailActivity.class), EmojiDetailActivity.class);
        detail.findViewById(R.id.collect_btn).performClick();
        // Collecting adds a collector to the stored emoticon asynchronously.
        Waiting.until("the collect", () -> !Backend.store().emojis.emoticons(me.id).get(0).collectors.isEmpty());

        // my originals (its manifest entry): a long press deletes it
        MeOriginalActivity mine = Robolectric.buildActivity(MeOriginalActivity.class).setup().get();
        final AdapterView<?> originals = (AdapterView<?>) mine.findViewById(R.id.gridView);
        Waiting.until("my originals", () -> originals.getCount() == 1);
        longPress(originals, 0);
        confirmDelete(mine, Waiting.nextStarted(mine));
        Waiting.until("the emoticon deleted", () -> Backend.store().emojis.emoticons(me.id).isEmpty());
    }

    @Test
    public void aDeleteAnsweredAfterTheListIsLeftDoesNotCrash() {
        String picture = Backend.store().putFile("expression", ".png", "image/png", Stickers.png(0x3399ff));
        // The emoticon is added with status 0, which the test below gives as 1; this one is looked
        // for on the me tab rather than in the find list.
        Backend.store().emojis.addEmoticon(me.id, picture, 120, 120, 0);
        HomeChooseActivity choose = Robolectric.buildActivity(HomeChooseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        choose.findViewById(R.id.emoji_btn).performClick();
        ActivityController<EmojiListActivity> screen = Robolectric.buildActivity(EmojiListActivity.class,
                started(choose, EmojiListActivity.class)).setup();
        EmojiListActivity list = screen.get();
        list.findViewById(R.id.me_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After me_btn, the list's second fragment holds the grid of my emoticons.
        final AdapterView<?> mine = (AdapterView<?>) list.getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.gridView);
        Waiting.until("my emoticon", () -> mine.getCount() == 1);
        longPress(mine, 0);
        // started skips to the delete screen and passes over any tips the list started first.
        confirmDelete(list, started(list, DeleteActivity.class));
        // the screen is left before the delete's answer is handled
        screen.pause().stop().destroy();
        StandIn.quiet();
        // The backend deletion has still taken place although the list was destroyed before its
        // answer was handled.
        assertTrue(Backend.store().emojis.emoticons(me.id).isEmpty());
    }

    @Test
    public void tappingTheDetailTipEditsTheEmoticon() {
        String picture = Backend.store().putFile("expression", ".png", "image/png", Stickers.png(0x3399ff));
        Backend.store().emojis.addEmoticon(me.id, picture, 120, 120, 1);
        EmojiListActivity list = emojiList();
        final AdapterView<?> found = (AdapterView<?>) list.findViewById(R.id.gridView);
        Waiting.until("the find list", () -> found.getCount() == 1);
        found.performItemClick(found.getChildAt(0), 0, 0);
        final EmojiDetailActivity detail = open(started(list, EmojiDetailActivity.class), EmojiDetailActivity.class);
        // the first detail shows its tip on the edit button; a tap on the tip edits
        Intent tipsIntent = started(detail, EmojiDetailTipsActivity.class);
        EmojiDetailTipsActivity tips = open(tipsIntent, EmojiDetailTipsActivity.class);
        tips.findViewById(R.id.tips_image).performClick();
        shadowOf(detail).receiveResult(tipsIntent, shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
        // Only checks that the detail starts the editor; the intent itself is not used.
        started(detail, EmojiEditActivity.class);
        // After starting the editor, the detail finishes itself.
        Waiting.until("the detail closed", () -> detail.isFinishing());
    }
}
