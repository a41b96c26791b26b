/*
 * Exercises the program's local SQLite DAOs under Robolectric: friends, chat messages and their
 * per-sender history, sticker groups and recent stickers, and what happens when an older database
 * version is opened. setUp clears the session and sets a current user with id 601, which the chat
 * messages use as their receiver. tearDown clears both again. Each case writes through a DAO and
 * reads the rows back through the same DAO, DbHelper's static counts and table checks, or raw SQL
 * on SessionManager's database.
 */
package com.pribelor.magics.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.entity.ArGroupBean;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.MyArBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.TripleDesCipher;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows saved through the program's DAOs, read back, updated and deleted as the code does. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clearing the session first makes the next SessionManager.getInstance start a new helper,
        // so no case reuses another's open database.
        SessionManager.clear();
        UserInfoBean me = new UserInfoBean();
        me.setId("601");
        PribeLorApplication.setUser(me);
    }

    @After
    public void tearDown() {
        SessionManager.clear();
        // The static user is reset to null, so a later test class does not inherit user 601.
        PribeLorApplication.setUser(null);
    }

    private FriendBean friend(String id, String name, String alias, int state) throws Exception {
        FriendBean friend = new FriendBean();
        // Friend ids are stored encrypted with TripleDesCipher, so every lookup by id below
        // encrypts the plain id in the same way.
        friend.setId(TripleDesCipher.encrypt(id));
        friend.setName(name);
        friend.setAlias(alias);
        friend.setState(state);
        return friend;
    }

    @Test
    public void friendsAreFoundByAliasOrNameCountedAndDeleted() throws Exception {
        FriendDao dao = new FriendDao(context);
        String table = FriendBean.getTableNameToUser(context);
        assertTrue(dao.insert(friend("7", "Anna", "", 0), table));
        assertTrue(dao.insert(friend("8", "Bob", "Annie", 0), table));
        // Only this friend has state 1, and the counts below show the DAO's queries leave that
        // friend out.
        assertTrue(dao.insert(friend("9", "Anton", "", 1), table));

        // Two rows, not three: a query with no arguments returns only the state-0 friends.
        assertEquals(2, dao.query(FriendBean.class, new String[0]).size());
        // "Ann" matches Anna by name and Bob by his alias Annie, giving 2. "Bob" then finds
        // nothing, so a friend with an alias is matched by the alias, not the name. "Anton" finds
        // nothing because that friend has state 1.
        List<FriendBean> found = dao.query(FriendBean.class, "Ann");
        assertEquals(2, found.size());
        assertTrue(dao.query(FriendBean.class, "Bob").isEmpty());
        assertTrue(dao.query(FriendBean.class, "Anton").isEmpty());
        assertEquals(2, dao.findFriendsByName("An").size());

        // updateFrequency takes the plain id, while findOne needs the encrypted one; two calls
        // raise the stored frequency from 0 to 2.
        FriendDao.updateFrequency(context, "7");
        FriendDao.updateFrequency(context, "7");
        assertEquals(2, dao.findOne(table, "id = ?", FriendBean.class, TripleDesCipher.encrypt("7")).getFrequency());

        assertTrue(dao.delete(table, "id = ?", TripleDesCipher.encrypt("7")));
        assertFalse(dao.exists(table, "id = ?", TripleDesCipher.encrypt("7")));
        // Two rows remain out of three after the delete, so DbHelper.count counts every row,
        // including the state-1 friend that the queries skip.
        assertEquals(2, DbHelper.count(context, table));
    }

    private ChatMessageBean message(String from, String to, String text, String time) {
        ChatMessageBean message = new ChatMessageBean();
        message.setFromId(from);
        message.setToId(to);
        message.setText(text);
        message.setUrl("http://pictures/" + time + ".jpg");
        message.setCreateTime(time);
        return message;
    }

    @Test
    public void chatMessagesKeepOneHistoryPerSenderWithItsUnreadCount() {
        ChatMessageDao dao = new ChatMessageDao(context);
        // Messages from 7 to 601 save and return true. A message sent by 601 itself returns false
        // from saveChatMessage.
        assertTrue(dao.saveChatMessage(message("7", "601", "hello", "1000")));
        assertTrue(dao.saveChatMessage(message("7", "601", "again", "3000")));
        assertFalse(dao.saveChatMessage(message("601", "7", "mine", "2000")));

        ChatHistoryBean history = dao.findOne(ChatHistoryBean.getTableNameToUser(context), "fromId = ?",
                ChatHistoryBean.class, "7");
        // Sender 7 has a single history row whose unread count has risen to 2, one for each saved
        // incoming message.
        assertEquals(2, history.getUnread());
        assertEquals(1, DbHelper.count(context, ChatHistoryBean.getTableNameToUser(context)));
        List<ChatMessageBean> messages = dao.getChatMessages("7");
        // Messages come back oldest first by createTime: "1000" before "3000".
        assertEquals(Arrays.asList("hello", "again"),
                Arrays.asList(messages.get(0).getText(), messages.get(1).getText()));
        assertTrue(dao.hasUnreadMessages("7"));

        // Raw SQL sets readState to "1" for every message from 7, and hasUnreadMessages then turns
        // false, so it reads that column.
        SessionManager.getInstance(context).execSQL("update " + ChatMessageBean.getTableNameToUser(context)
                + " set readState = ? where fromId = ?", "1", "7");
        assertFalse(dao.hasUnreadMessages("7"));
    }

    @Test
    public void arGroupsAndRecentArsAreKeptAsTheStickerScreenAsks() {
        ArDao dao = new ArDao(context);
        ArGroupBean older = new ArGroupBean();
        older.setId("1");
        older.setOrderTime(100);
        ArGroupBean newer = new ArGroupBean();
        newer.setId("2");
        newer.setOrderTime(200);
        // Group 2 has the larger orderTime (200 against 100), and it comes first in the plain
        // queryList.
        assertTrue(dao.saveAll(Arrays.asList(older, newer)));
        assertEquals("2", dao.queryList(ArGroupBean.class, new String[0]).get(0).getId());

        ArGroupBean clicked = dao.query(ArGroupBean.class, "id = ?", new String[] { "1" });
        clicked.setClick(1);
        // Raising group 1's orderTime to 300 through update moves it ahead of group 2 in findAll,
        // and its click value is stored too.
        clicked.setOrderTime(300);
        assertTrue(dao.update(clicked));
        List<ArGroupBean> groups = dao.findAll(ArGroupBean.class, new String[0]);
        assertEquals("1", groups.get(0).getId());
        assertEquals(1, groups.get(0).getClick());

        String mine = MyArBean.getTableNameToUser();
        // Three recent stickers with createTime 1000, 2000 and 3000 are inserted as ArBean rows
        // into MyArBean's table.
        for (int i = 1; i <= 3; i++) {
            ArBean ar = new ArBean();
            ar.setId(i);
            ar.setCreateTime(i * 1000L);
            dao.insert(ar, mine);
        }
        // deleteOldest removes the sticker with createTime 1000. The two left come back newest
        // first, with id 3 on top.
        assertTrue(dao.deleteOldest(mine));
        List<MyArBean> recent = dao.queryList(MyArBean.class, new String[0]);
        assertEquals(2, recent.size());
        assertEquals(3, recent.get(0).getId());
        // clearTable empties the group table, so looking up group 2 afterwards returns null.
        assertTrue(dao.clearTable(DbHelper.getTableName(ArGroupBean.class)));
        assertNull(dao.query(ArGroupBean.class, "id = ?", new String[] { "2" }));
    }

    @Test
    public void anOlderDatabaseIsRebuiltWhenItOpens() throws Exception {
        String friends = FriendBean.getTableNameToUser(context);
        new FriendDao(context).insert(friend("7", "Anna", "", 0), friends);
        // The open file is stamped as version 10, and the session is cleared so the next
        // getInstance reopens it. It comes back at version 11 with the friend rows gone and the
        // sticker group table present.
        SessionManager.getInstance(context).getWritableDatabase().setVersion(10);
        SessionManager.clear();

        SQLiteDatabase db = SessionManager.getInstance(context).getWritableDatabase();
        assertEquals(11, db.getVersion());
        assertEquals(0, DbHelper.count(context, friends));
        assertTrue(DbHelper.tableExists(db, DbHelper.getTableName(ArGroupBean.class)));

        new ArDao(context).insert(new ArGroupBean());
        // Here the file is stamped as version 3. Reopening again yields version 11, drops the
        // group row just inserted, and keeps a friend table.
        db.setVersion(3);
        SessionManager.clear();
        db = SessionManager.getInstance(context).getWritableDatabase();
        assertEquals(11, db.getVersion());
        assertEquals(0, DbHelper.count(context, DbHelper.getTableName(ArGroupBean.class)));
        assertTrue(DbHelper.tableExists(db, friends));
    }
}
