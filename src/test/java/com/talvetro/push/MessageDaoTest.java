/*
 * Tests MessageDao against the real SQLite database that PushHelper opens, with times relative to
 * a fixed now. setUp empties the msg, config, app and download tables. Helpers insert config rows
 * (app, tag, max, noticeReturn, isStart) and app rows (app, last play), and build messages created
 * now and started 1 s ago. flags() reads back each row's read and show-report flags, and show()
 * and returns() print id lists, so one assertion covers both what a query returns and what it
 * marked.
 */
package com.talvetro.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvetro.push.db.MessageDao;
import com.talvetro.push.db.PushHelper;
import com.talvetro.push.model.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {
	/**
	 * Fixed once per test; every start, end, create and last-play time is an offset from it.
	 */
	private final long now = System.currentTimeMillis();
	private Context c;
	private MessageDao dao;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		c = RuntimeEnvironment.getApplication();
		dao = PushHelper.getInstance(c).getMessageDao();
		db = PushHelper.getInstance(c).getWritableDatabase();
		// Empties all four tables so no rows from an earlier test affect the queries.
		for (String t : new String[] {"msg", "config", "app", "download"})
			db.delete(t, null, null);
	}

	private void config(String app, String tag, int max, int noticeReturn, int isStart) {
		db.execSQL("insert into config values(?,?,?,?,?)", new Object[] {app, tag, max, noticeReturn, isStart});
	}

	private void app(String app, long lastPlay) {
		db.execSQL("insert into app values(?,?)", new Object[] {app, lastPlay});
	}

	private Message m(int id, String app, String tag) {
		Message m = new Message();
		m.setId(id);
		m.setApp_id(app);
		m.setTag(tag);
		m.setCreateTime(now);
		// Starting 1 s before now makes each message eligible by start time unless a test sets
		// another start.
		m.setStart_time(now - 1000);
		return m;
	}

	private String q(String sql) {
		Cursor k = db.rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (k.moveToNext())
			s.append(s.length() > 0 ? " " : "").append(k.getString(0));
		k.close();
		return s.toString();
	}

	/** read and show flag of each row, e.g. "10 11". */
	private String flags(String ids) {
		// Rows come back in _id (insertion) order, not in the order of the ids listed.
		return q("select read || is_send_return_show from msg where id in (" + ids + ") order by _id");
	}

	private static String ids(List<Message> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Message m : list)
			ids.add(m.getId());
		return ids.toString();
	}

	private String show() {
		return ids(dao.getMessagesToShow(c));
	}

	private String returns() {
		// Prints the ack, show, click and install lists back to back, e.g. "[1, 2, 6][][][]".
		return ids(dao.getReturnAckMessages(c)) + ids(dao.getReturnShowMessages(c))
				+ ids(dao.getReturnClickMessages(c)) + ids(dao.getReturnInstallMessages(c));
	}

	@Test
	public void saveMessageStoresEveryFieldOnce() throws Exception {
		Message m = new Message();
		int k = 1;
		// Fills every setter with a distinct value: Strings get "v"+k, longs get k, and every
		// other parameter type gets the int k.
		for (Method s : Message.class.getMethods()) {
			if (!s.getName().startsWith("set"))
				continue;
			Class<?> t = s.getParameterTypes()[0];
			s.invoke(m, t == String.class ? "v" + k : t == long.class ? (Object) (long) k : (Object) k);
			k++;
		}
		// A config row for the message's own app and tag, which the ack list requires: in
		// returnMessagesAndMarks a tag without config is never reported.
		config(m.getApp_id(), m.getTag(), 0, 0, 0);
		dao.saveMessage(m);
		// A second save with the same id leaves one row, and every Message getter still returns
		// the first message's values.
		Message dup = m(m.getId(), m.getApp_id(), m.getTag());
		dao.saveMessage(dup);
		List<Message> back = dao.getReturnAckMessages(c);
		assertEquals(1, back.size());
		for (Method g : Message.class.getMethods())
			if (g.getName().startsWith("get") && g.getDeclaringClass() == Message.class)
				assertEquals(g.getName(), g.invoke(m), g.invoke(back.get(0)));
	}

	@Test // bypass, global max, per-tag config, isStart, time bounds, returned marked read
	public void messagesToShowBypassConfigAndBounds() {
		app("a", now);
		config("a", "t", 0, 0, 0);
		config("a", "s", 0, 0, 1);
		// App "0" tag "0" is the global row. With max 1 and message 1 already read, message 4 is
		// held back.
		config("0", "0", 1, 0, 0);
		Message m = m(1, "a", "t");
		m.setRead(1);
		dao.saveMessage(m);
		m = m(2, "x", "none");
		m.setImportant(1);
		m.setEnd_time(now - 1);
		dao.saveMessage(m);
		m = m(3, "x", "none");
		m.setType(1);
		m.setEnd_time(now - 1);
		dao.saveMessage(m);
		dao.saveMessage(m(4, "a", "t"));
		// Messages 2 and 3 come back even though app x has no config or app row, their end time
		// has passed and the global max is used up. Important and type 1 get past those checks.
		assertEquals("[2, 3]", show());
		// Returned rows are marked read with the show flag 0; message 4 is untouched.
		assertEquals("10 10 00", flags("2,3,4"));

		// Deleting the global row lifts the cap. Of the new rows, 5 has no config, 6's tag has
		// isStart 1, 8 starts in the future and 9 has ended, leaving 4, 7 (start 0) and 10.
		db.delete("config", "app_id='0'", null);
		dao.saveMessage(m(5, "a", "none"));
		dao.saveMessage(m(6, "a", "s"));
		m = m(7, "a", "t");
		m.setStart_time(0);
		dao.saveMessage(m);
		m = m(8, "a", "t");
		m.setStart_time(now + 60000);
		dao.saveMessage(m);
		m = m(9, "a", "t");
		m.setEnd_time(now - 1);
		dao.saveMessage(m);
		m = m(10, "a", "t");
		m.setEnd_time(now + 60000);
		dao.saveMessage(m);
		assertEquals("[4, 7, 10]", show());
		// Messages left out for these reasons stay unread.
		assertEquals("10 00 00 10 00 00 10", flags("4,5,6,7,8,9,10"));
		// A second call is empty because everything it returned is now read.
		assertEquals("[]", show());
	}

	@Test // pre_download task state, not_play_time against last play
	public void messagesToShowPreDownloadAndNotPlayTime() {
		config("p", "t", 0, 0, 0);
		// Message 20's task (state 4) lets it show; 21's task (state 1) leaves it unread for
		// later; 22, with no task, is marked read with the show flag set.
		db.execSQL("insert into download values('done',4),('part',1)");
		String[] subjects = {"done", "part", "none"};
		for (int i = 0; i < 3; i++) {
			Message m = m(20 + i, "p", "t");
			m.setPre_download(1);
			m.setSubject(subjects[i]);
			dao.saveMessage(m);
		}
		app("q", now - 7200000);
		app("r", now - 60000);
		config("q", "t", 0, 0, 0);
		config("r", "t", 0, 0, 0);
		String[] apps = {"q", "r", "r", "p", "r"};
		for (int i = 0; i < 5; i++) {
			Message m = m(30 + i, apps[i], "t");
			// Not-play times are in seconds while last play is in ms. q last played 7 200 000 ms =
			// 2 h ago, past 3600 s, so 30 shows. r's 60 s is not past, so 31 waits, and so does 34
			// with its 30 days.
			m.setNotPlayTime(i == 4 ? 30 * 86400 : 3600);
			// With notPlayWait 1, message 32 is marked read with the show flag instead of waiting
			// like 31. Message 33, whose app p has no app row, is left alone.
			m.setNotPlayWait(i == 2 ? 1 : 0);
			dao.saveMessage(m);
		}
		assertEquals("[20, 30]", show());
		assertEquals("10 00 11 10 00 11 00 00", flags("20,21,22,30,31,32,33,34"));
	}

	@Test // day_max_show per model, app-wide max, tag max, app not installed, list size
	public void messagesToShowCaps() {
		for (String a : new String[] {"d", "w", "g"})
			app(a, now);
		config("d", "t", 0, 0, 0);
		config("w", "t", 0, 0, 0);
		// Tag "0" under app w sets an app-wide max of 1, which read message 50 uses up even though
		// its tag u has no config.
		config("w", "0", 1, 0, 0);
		config("g", "t", 1, 0, 0);
		config("n", "t", 0, 0, 0);
		Message m = m(40, "d", "t");
		m.setRead(1);
		// Read message 40 has used model 7's day_max_show of 1.
		m.setModel_id(7);
		dao.saveMessage(m);
		for (int i = 41; i < 43; i++) {
			m = m(i, "d", "t");
			m.setModel_id(i == 41 ? 7 : 8);
			m.setDay_max_show(1);
			dao.saveMessage(m);
		}
		m = m(50, "w", "u");
		m.setRead(1);
		dao.saveMessage(m);
		dao.saveMessage(m(51, "w", "t"));
		m = m(60, "g", "t");
		m.setRead(1);
		dao.saveMessage(m);
		dao.saveMessage(m(61, "g", "t"));
		dao.saveMessage(m(70, "n", "t"));
		// Only 42 shows. 41 (model 7 used up) is marked read without the show flag. 51 (app-wide
		// max) and 70 (app n has no app row) are marked read with the flag. 61 (tag max of 1, used
		// by read message 60) is left untouched.
		assertEquals("[42]", show());
		assertEquals("10 10 11 00 11", flags("41,42,51,61,70"));

		for (int i = 80; i < 87; i++)
			dao.saveMessage(m(i, "d", "t"));
		// Seven eligible messages give a list of six. The seventh, 86, is marked read with the
		// show flag, and 61 is still left alone.
		assertEquals("[80, 81, 82, 83, 84, 85]", show());
		assertEquals("00 11", flags("61,86"));
	}

	@Test
	public void typeTwoMessagesUnderGlobalMax() {
		for (int i = 30; i < 36; i++) {
			Message m = m(i, "a", "t");
			m.setType(i == 35 ? 0 : i == 30 ? 1 : 2);
			m.setRead(i == 30 || i == 34 ? 1 : 0);
			m.setImportant(i == 32 ? 1 : 0);
			m.setStart_time(i == 33 ? now + 60000 : now - 1000);
			dao.saveMessage(m);
		}
		// The global row is added after the messages are saved, and getTypeTwoMessages uses it
		// from here on.
		config("0", "0", 3, 0, 0);
		// Out of 30 to 35, type 1 (30), type 0 (35), the read 34 and the not-yet-started 33 are
		// left out; max 3 returns 31 and 32.
		assertEquals("[31, 32]", ids(dao.getTypeTwoMessages(c)));
		db.execSQL("update config set max=2");
		// With max 2, only the important 32 is left.
		assertEquals("[32]", ids(dao.getTypeTwoMessages(c)));
		// Unlike getMessagesToShow, this query marks nothing as read.
		assertEquals("00 00", flags("31,32"));
	}

	@Test // the four report lists, their config rule, and the marks
	public void returnMessagesAndMarks() {
		config("a", "t", 0, 0, 0);
		config("a", "s", 0, 0, 1);
		config("a", "n", 0, 1, 0);
		String[] tags = {"t", "t", "none", "s", "n", "t"};
		for (int i = 1; i <= 6; i++) {
			Message m = m(i, "a", tags[i - 1]);
			// Even ids get msgType 1 and odd ids msgType 0; every row is action 2 with its own
			// url, so the click and install marks can find it.
			m.setMsgType(i % 2 == 0 ? 1 : 0);
			m.setAction(2);
			m.setUrl("u" + i);
			dao.saveMessage(m);
		}
		// Tag none (3) has no config, tag s (4) has isStart 1 and tag n (5) has noticeReturn 1, so
		// only 1, 2 and 6 are reported. The other three lists stay empty until their marks are
		// set.
		assertEquals("[1, 2, 6][][][]", returns());
		for (int i = 1; i <= 6; i++) {
			dao.markRead(i, false);
			dao.markNotationClick("" + i);
			dao.markInstalledByUrl("u" + i);
		}
		assertEquals("[1, 2, 6][1, 2, 6][1, 2, 6][1, 2, 6]", returns());
		config("0", "0", 0, 1, 0);
		// A global row with noticeReturn 1 drops the msgType 0 row 1 from all four lists.
		assertEquals("[2, 6][2, 6][2, 6][2, 6]", returns());
		dao.markReturnAck("2");
		dao.markReturnShow("2");
		dao.markReturnClick("2");
		dao.markReturnInstall("2");
		dao.markRead(6, true);
		// Each markReturn call removes 2 from its own list. markRead with true also marks 6's show
		// as reported, so 6 leaves only the show list.
		assertEquals("[6][][6][6]", returns());
	}

	@Test // only the newest unreported action-2 row with the url
	public void markInstalledByUrlFlagsNewestUnreported() {
		// id, action, create time offset; 93 has another url, 94 is already reported
		int[][] rows = {{90, 2, -3000}, {94, 2, 0}, {92, 1, -500}, {93, 2, -100}, {91, 2, -1000}};
		// Rows are saved out of create-time order, so the pick cannot depend on id or insert
		// order.
		for (int[] r : rows) {
			Message m = m(r[0], "a", "t");
			m.setAction(r[1]);
			m.setUrl(r[0] == 93 ? "y" : "x");
			m.setCreateTime(now + r[2]);
			dao.saveMessage(m);
		}
		dao.markReturnInstall("94");
		dao.markInstalledByUrl("x");
		// Out of the url "x" action-2 rows not yet reported, 91 (-1000 ms) is newer than 90 (-3000
		// ms); 94 is already reported, 92 is action 1 and 93 has another url.
		assertEquals("91", q("select id from msg where is_click_install = 1"));
	}
}
