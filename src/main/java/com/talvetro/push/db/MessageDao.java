/*
 * Stores push messages in the SQLite table msg and decides which of them are due to be shown. New
 * messages enter through saveMessage, which ignores an id that is already stored.
 * getMessagesToShow and getTypeTwoMessages pick unread messages whose start time has passed;
 * getMessagesToShow also applies global, per-app, per-tag and per-model daily caps from ConfigDao
 * and marks each message read as it shows or drops it. The mark methods set status and report
 * flags by server id, and the getReturn methods list rows whose report is still pending, filtered
 * by config. Every daily count reads rows already marked read whose create_time lies inside
 * TimeUtil's today window, so marks made earlier in a pass change the counts seen later in it.
 */
package com.talvetro.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.talvetro.push.download.DownloadTask;
import com.talvetro.push.download.Downloader;
import com.talvetro.push.util.TimeUtil;
import com.talvetro.push.model.Config;
import com.talvetro.push.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Works through the db handle it inherits from BaseDao, and its queries name the table msg
 * directly.
 */
public final class MessageDao extends BaseDao {
    /**
     * Column names for the msg table. ALL_COLUMNS is the projection every query here uses, so any
     * column that cursorToMessage reads must appear in it. Its order differs from createTableSql,
     * which does no harm because values are read by name.
     */
    public static final class Columns implements BaseColumns {
        public static final String ALL_COLUMNS[] = {
            "_id", "id", "app_id", "read", "notation_is_click", "is_click_install", "style", "action", "icon", "subject", 
            "title", "url", "tag", "type", "content", "extra", "important", "loopTime", "not_play_time", "mkey", 
            "start_time", "end_time", "is_send_return_ack", "is_send_return_show", "is_send_return_click", "is_send_return_install", "not_play_wait", "back_color", 
            "title_color", "content_color", "create_time", "lastShow", "msg_type", "big_picture", "sound", "pre_download", 
            "show_period", "channel_id", "model_id", "app_version", "day_max_show"
        };
        public static final String COLUMN_ACTION = "action";
        public static final String COLUMN_APP_ID = "app_id";
        public static final String COLUMN_APP_VERSION = "app_version";
        public static final String COLUMN_BACK_COLOR = "back_color";
        public static final String COLUMN_BIG_PICTURE = "big_picture";
        public static final String COLUMN_CHANNEL_ID = "channel_id";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_CONTENT_COLOR = "content_color";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_DAY_MAX_SHOW = "day_max_show";
        public static final String COLUMN_END_TIME = "end_time";
        public static final String COLUMN_EXTRA = "extra";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_IMPORTANT = "important";
        public static final String COLUMN_IS_CLICK_INSTALL = "is_click_install";
        public static final String COLUMN_IS_SEND_RETURN_ACK = "is_send_return_ack";
        public static final String COLUMN_IS_SEND_RETURN_CLICK = "is_send_return_click";
        public static final String COLUMN_IS_SEND_RETURN_INSTALL = "is_send_return_install";
        public static final String COLUMN_IS_SEND_RETURN_SHOW = "is_send_return_show";
        public static final String COLUMN_LAST_SHOW = "lastShow";
        public static final String COLUMN_LOOP_TIME = "loopTime";
        public static final String COLUMN_MKEY = "mkey";
        public static final String COLUMN_MODEL_ID = "model_id";
        public static final String COLUMN_MSG_TYPE = "msg_type";
        public static final String COLUMN_NOTATION_IS_CLICK = "notation_is_click";
        public static final String COLUMN_NOT_PLAY_TIME = "not_play_time";
        public static final String COLUMN_NOT_PLAY_WAIT = "not_play_wait";
        public static final String COLUMN_PRE_DOWNLOAD = "pre_download";
        public static final String COLUMN_READ = "read";
        public static final String COLUMN_SHOW_PERIOD = "show_period";
        public static final String COLUMN_SOUND = "sound";
        public static final String COLUMN_START_TIME = "start_time";
        public static final String COLUMN_STYLE = "style";
        public static final String COLUMN_SUBJECT = "subject";
        public static final String COLUMN_TAG = "tag";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_TITLE_COLOR = "title_color";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_URL = "url";
        public static final String ORDER_BY_ID_ASC = "_id ASC";
        public static final String TABLE_NAME = "msg";
    }


    public MessageDao(SQLiteDatabase database) {
        super(database);
    }

    /**
     * IF NOT EXISTS lets this run on every open without failing when the table is already there.
     * _id is the SQLite row key, while id holds the server message id that every lookup and update
     * here matches on. Flag columns default to 0, and saveMessage relies on that for the click,
     * install and return flags it never sets.
     */
    public static String createTableSql() {
        return (new StringBuilder()).append("CREATE TABLE IF NOT EXISTS msg").append(" (").append("_id INTEGER PRIMARY KEY,").append("id BIGINT,").append("app_id TEXT,").append("read INTEGER DEFAULT 0,").append("style INTEGER DEFAULT 0,").append("action INTEGER,").append("icon TEXT,").append("loopTime INTEGER DEFAULT 0,").append("not_play_time INTEGER DEFAULT 0,").append("mkey TEXT,").append("important INTEGER DEFAULT 0,").append("extra TEXT,").append("subject TEXT,").append("title TEXT,").append("url TEXT,").append("tag TEXT,").append("type INTEGER DEFAULT 0,").append("notation_is_click INTEGER DEFAULT 0,").append("is_click_install INTEGER DEFAULT 0,").append("content TEXT,").append("start_time BIGINT,").append("create_time BIGINT,").append("lastShow BIGINT,").append("is_send_return_ack INTEGER DEFAULT 0,").append("is_send_return_show INTEGER DEFAULT 0,").append("is_send_return_click INTEGER DEFAULT 0,").append("is_send_return_install INTEGER DEFAULT 0,").append("msg_type INTEGER DEFAULT 0, ").append("not_play_wait INTEGER DEFAULT 0, ").append("title_color TEXT, ").append("back_color TEXT, ").append("content_color TEXT, ").append("end_time BIGINT,").append("big_picture TEXT,").append("sound INTEGER DEFAULT 0,").append("pre_download INTEGER DEFAULT 0,").append("show_period TEXT,").append("channel_id TEXT,").append("model_id INTEGER DEFAULT 0,").append("app_version TEXT,").append("day_max_show INTEGER DEFAULT 0").append(");").toString();
    }

    /**
     * IF EXISTS keeps the drop from failing on a database where the table was never created.
     */
    public static String dropTableSql() {
        return (new StringBuilder()).append("DROP TABLE IF EXISTS ").append("msg").toString();
    }

    /**
     * Copies the cursor's current row into a new Message, reading each column by name. The caller
     * positions the cursor and closes it. The row key _id is not copied, so the Message carries
     * only the server id.
     */
    private static Message cursorToMessage(Cursor cursor) {
        Message message = new Message();
        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
        message.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
        message.setRead(cursor.getInt(cursor.getColumnIndex("read")));
        message.setStyle(cursor.getInt(cursor.getColumnIndex("style")));
        message.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        message.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        message.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
        message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        message.setType(cursor.getInt(cursor.getColumnIndex("type")));
        message.setContent(cursor.getString(cursor.getColumnIndex("content")));
        message.setStart_time(cursor.getLong(cursor.getColumnIndex("start_time")));
        message.setEnd_time(cursor.getLong(cursor.getColumnIndex("end_time")));
        message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        message.setLastShow(cursor.getLong(cursor.getColumnIndex("lastShow")));
        message.setIsSendReturnAck(cursor.getInt(cursor.getColumnIndex("is_send_return_ack")));
        message.setIsSendReturnShow(cursor.getInt(cursor.getColumnIndex("is_send_return_show")));
        message.setIsSendReturnClick(cursor.getInt(cursor.getColumnIndex("is_send_return_click")));
        message.setIsSendReturnInstall(cursor.getInt(cursor.getColumnIndex("is_send_return_install")));
        message.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        message.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        message.setImportant(cursor.getInt(cursor.getColumnIndex("important")));
        message.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        message.setLoopTime(cursor.getInt(cursor.getColumnIndex("loopTime")));
        message.setNotPlayTime(cursor.getInt(cursor.getColumnIndex("not_play_time")));
        message.setMkey(cursor.getString(cursor.getColumnIndex("mkey")));
        message.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        message.setNotationIsClick(cursor.getInt(cursor.getColumnIndex("notation_is_click")));
        message.setIsClickInstall(cursor.getInt(cursor.getColumnIndex("is_click_install")));
        message.setNotPlayWait(cursor.getInt(cursor.getColumnIndex("not_play_wait")));
        message.setBack_color(cursor.getString(cursor.getColumnIndex("back_color")));
        message.setTitle_color(cursor.getString(cursor.getColumnIndex("title_color")));
        message.setContent_color(cursor.getString(cursor.getColumnIndex("content_color")));
        message.setBig_picture(cursor.getString(cursor.getColumnIndex("big_picture")));
        message.setSound(cursor.getInt(cursor.getColumnIndex("sound")));
        message.setPre_download(cursor.getInt(cursor.getColumnIndex("pre_download")));
        message.setShow_period(cursor.getString(cursor.getColumnIndex("show_period")));
        message.setChannel_id(cursor.getString(cursor.getColumnIndex("channel_id")));
        message.setModel_id(cursor.getInt(cursor.getColumnIndex("model_id")));
        message.setApp_version(cursor.getString(cursor.getColumnIndex("app_version")));
        message.setDay_max_show(cursor.getInt(cursor.getColumnIndex("day_max_show")));
        return message;
    }

    /**
     * Returns the first row with a matching server id, or null when there is none; the cursor is
     * closed on both paths.
     */
    private Message getMessageById(int id) {
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, "id=?", new String[] { Integer.toString(id) }, null, null, null);
        Message message;
        if (cursor.moveToNext())
            message = cursorToMessage(cursor);
        else
            message = null;
        cursor.close();
        return message;
    }

    /**
     * Counts today's read rows for one app and model, where today means create_time strictly
     * between TimeUtil.getTodayStart() and getTodayEnd(). modelId is an int, so it is appended
     * straight into the SQL, while appId goes through a bound argument. A null cursor gives 0.
     */
    private int countReadByModel(String appId, int modelId) {
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("read= 1 and model_id= ").append(modelId).append(" and ").append("app_id").append(" =? and ").append("create_time").append(" > ").append(TimeUtil.getTodayStart()).append(" and ").append("create_time").append(" < ").append(TimeUtil.getTodayEnd()).toString(), new String[] {
            appId
        }, null, null, null);
        int count;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        } else {
            count = 0;
        }
        return count;
    }

    /**
     * Same window and read filter as countReadByModel, without the model condition: today's read
     * rows for one app.
     */
    private int countReadByApp(String appId) {
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("read= 1 and ").append("app_id").append(" =? and ").append("create_time").append(" > ").append(TimeUtil.getTodayStart()).append(" and ").append("create_time").append(" < ").append(TimeUtil.getTodayEnd()).toString(), new String[] {appId}, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        } 
        return count;
    }

    /**
     * Adds a tag condition; the app id and the tag are bound in that order, matching the two ?
     * marks.
     */
    private int countReadByAppAndTag(String appId, String tag) {
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("read= 1 and ").append("app_id").append(" =? and ").append("create_time").append(" > ").append(TimeUtil.getTodayStart()).append(" and ").append("create_time").append(" < ").append(TimeUtil.getTodayEnd()).append(" and ").append("tag= ?").toString(), new String[] {
            appId, tag
        }, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        } 
        return count;
    }

    /**
     * Today's read rows across every app and tag; the global max is compared against this count.
     */
    private int countRead() {
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("read= 1 and ").append("create_time").append(" > ").append(TimeUtil.getTodayStart()).append(" and ").append("create_time").append(" < ").append(TimeUtil.getTodayEnd()).toString(), null, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
    
    /**
     * Sorts each unread type 0 or type 1 message into one of three outcomes: shown (added to the
     * result and marked read), dropped (marked read without being shown), or left unread for a
     * later pass. markRead writes at once, so every message that is shown or dropped raises the
     * read counts checked for later candidates in the same loop.
     */
    public final List<Message> getMessagesToShow(Context context) {
        List<Message> messages = new ArrayList<Message>();
        // The global config uses app id "0" and tag "0". Without such a row, max stays 0, which
        // turns the global cap off below.
        Config config = PushHelper.getInstance(context).getConfigDao().getConfig("0", "0");
        Config tagConfig = null;
        int max = 0;
        if (config != null)
            max = config.getMax();
        List<Message> candidates = new ArrayList<Message>();
        // start_time< now skips messages scheduled for later; a start_time of 0 also passes. The
        // cursor stays open until the loop ends.
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("start_time< ").append(System.currentTimeMillis()).append(" and read = 0 and (type = 0 or type = 1)").toString(), null, null, null, null);
        // Loads every candidate before any marking, so updates made inside the loop do not change
        // which rows are visited.
        for (; cursor.moveToNext(); candidates.add(cursorToMessage(cursor))) ;
        for (int i = 0; i < candidates.size(); i++) {
            // A message with important 1 or type 1 skips every cap and config check and is shown
            // at once.
            if (candidates.get(i).getImportant() == 1 || candidates.get(i).getType() == 1) {
                messages.add(candidates.get(i));
                markRead(candidates.get(i).getId(), false);
            } else
            if (max <= 0 || countRead() < max || candidates.get(i).getImportant() != 0) {
                // appConfig is looked up with tag "0" for the whole app; tagConfig uses the
                // message's own tag.
                Config appConfig = PushHelper.getInstance(context).getConfigDao().getConfig(candidates.get(i).getApp_id(), "0");
                tagConfig = PushHelper.getInstance(context).getConfigDao().getConfig(candidates.get(i).getApp_id(), candidates.get(i).getTag());
                // tagConfig is the per-app, per-tag config and must exist with isStart 0. A
                // start_time or end_time of 0 means no bound on that side. Failing any of these
                // leaves the message unread.
                if (tagConfig != null && tagConfig.getIsStart() == 0 && (candidates.get(i).getStart_time() < System.currentTimeMillis() || candidates.get(i).getStart_time() == 0L) && (candidates.get(i).getEnd_time() > System.currentTimeMillis() || candidates.get(i).getEnd_time() == 0L)) {
                    DownloadTask task;
                    // With pre_download set, a message whose subject already has a download task
                    // waits on that task. State 4 shows the message, and any other state leaves it
                    // unread for a later pass. With no task, the message falls through to the
                    // checks below.
                    if (candidates.get(i).getPre_download() > 0) {
                        Downloader.init(context);
                        if ((task = Downloader.getTask(candidates.get(i).getSubject())) != null) {
                            if (task.state == 4) {
                                messages.add(candidates.get(i));
                                markRead(candidates.get(i).getId(), false);
                            }
                            continue;
                        }
                     
                    }
                    // not_play_time is treated as seconds, since it is multiplied by 1000 before
                    // it is compared with millisecond timestamps. For example, 3600 requires the
                    // app's last play to be more than 3,600,000 ms ago.
                    if (candidates.get(i).getNotPlayTime() > 0) {
                        long lastPlay = PushHelper.getInstance(context).getAppDao().getLastPlayTime(candidates.get(i).getApp_id());
                        // With no recorded play time, or when AppDao.hasApp does not report the
                        // app, the message is left unread.
                        if (lastPlay <= 0 || !PushHelper.getInstance(context).getAppDao().hasApp(candidates.get(i).getApp_id()))
                            continue;
                        // Shows the message once the time since the last play is longer than the
                        // not_play_time span.
                        if (System.currentTimeMillis() - lastPlay > candidates.get(i).getNotPlayTime() * 1000L) {
                            messages.add(candidates.get(i));
                            markRead(candidates.get(i).getId(), false);
                            continue;
                        } else if (candidates.get(i).getNotPlayWait() <= 0)
                            continue;
                    } else {
                        int countRead = 0;
                        // day_max_show caps today's reads for this message's app and model, and 0
                        // turns the cap off. A message at the cap is marked read without the show
                        // flag, unlike one dropped by the app cap below.
                        if (candidates.get(i).getDay_max_show() > 0) {
                        	String appId = candidates.get(i).getApp_id();
                            int modelId = candidates.get(i).getModel_id();
                            // Same query as countReadByModel, written out here.
                            Cursor modelCursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("read= 1 and " +
                            		"model_id= ").append(modelId).append(" and ").append("app_id")
                            		.append(" =? and ").append("create_time").append(" > ").append(TimeUtil.getTodayStart())
                            		.append(" and ").append("create_time").append(" < ").append(TimeUtil.getTodayEnd()).toString()
                            		, new String[] {appId}, null, null, null);
                            
                            if (modelCursor != null) {
                                countRead = modelCursor.getCount();
                                modelCursor.close();
                            }else{
                            	countRead = 0;
                            }
                            
                            if (countRead >= candidates.get(i).getDay_max_show()) {
                            	markRead(candidates.get(i).getId(), false);          
                                continue;                            
                            }
                        }
                        
                        // appConfig is the app-wide config (tag "0"). A positive max caps today's
                        // reads for the app across all tags; a message over it is marked read with
                        // the show flag.
                        if (appConfig != null) {
                        	int appCountRead = 0;
                            String appId = candidates.get(i).getApp_id();
                            Cursor appCursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder())
	                            	.append("read= 1 and ")
	                            	.append("app_id").append(" =? and ")
	                            	.append("create_time").append(" > ")
	                            	.append(TimeUtil.getTodayStart()).append(" and ")
	                            	.append("create_time").append(" < ")
	                            	.append(TimeUtil.getTodayEnd()).toString(), new String[] {appId}, null, null, null);
                           
                            if (appCursor != null) {
                            	appCountRead = appCursor.getCount();
                                appCursor.close();
                            }else{
                            	appCountRead = 0;
                            }

                            if(appConfig.getMax()>0&&(appCountRead >= appConfig.getMax())){
                            	markRead(candidates.get(i).getId(), true);
                            	continue;
                            }                          
                        }
                        String appId = candidates.get(i).getApp_id();
                        // Counts by the tag held in tagConfig, not by the message's own tag.
                        // tagConfig is non-null here because of the check above.
                        String tag = String.valueOf(tagConfig.getTag());
                        Cursor tagCursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder())
                        		.append("read= 1 and ").append("app_id").append(" =? and ")
                        		.append("create_time").append(" > ").append(TimeUtil.getTodayStart()).append(" and ")
                        		.append("create_time").append(" < ").append(TimeUtil.getTodayEnd()).append(" and ")
                        		.append("tag= ?").toString(), new String[] {appId, tag}, null, null, null);
                        
                        if (tagCursor != null) {
                        	countRead = tagCursor.getCount();
                            tagCursor.close();
                        } else {
                        	countRead = 0;
                        }
                        // A nonzero tag max that today's count has reached leaves the message
                        // unread instead of dropping it. For example, max 2 with 2 reads for this
                        // tag today skips the message, and a max of 0 never blocks.
                        if (tagConfig.getMax() != 0 && tagConfig.getMax() <= countRead)
                            continue;
                        // The size is checked before adding, so a message is accepted while the
                        // result holds at most 5 entries; this step can bring it to 6. Messages
                        // added earlier by any path count toward this size.
                        if (messages.size() <= 5) {
                            // A message whose app AppDao.hasApp does not report is dropped with
                            // the show flag, so it is never listed for a show report.
                            if (PushHelper.getInstance(context).getAppDao().hasApp(candidates.get(i).getApp_id())) {
                                messages.add(candidates.get(i));
                                markRead(candidates.get(i).getId(), false);
                            } else {
                                markRead(candidates.get(i).getId(), true);
                            }
                            continue;
                        }
                    }
                    // Reached when a positive not_play_wait met a too-recent play, or once the
                    // result has grown past the size check. The message is dropped with the show
                    // flag set.
                    markRead(candidates.get(i).getId(), true);
                }
            }
        }

        // Every continue stays inside the for loop, so this close runs before each return.
        cursor.close();
        return messages;
    }

    /**
     * Lists unread type 2 messages whose start_time has passed, without marking any of them read.
     * Nothing in the loop changes countRead(), so the global max either holds back every message
     * with important 0 or none of them. For example, max 5 with 5 reads today returns only
     * important messages, and max 0 returns them all.
     */
    public final List<Message> getTypeTwoMessages(Context context) {
        Config config = PushHelper.getInstance(context).getConfigDao().getConfig("0", "0");
        int toastLoopNumber = 0;
        if (config != null)
        	toastLoopNumber = config.getMax();
        List<Message> messages = new ArrayList<Message>();
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, (new StringBuilder()).append("start_time< ").append(System.currentTimeMillis()).append(" and read = 0 and type = 2 ").toString(), null, null, null, null);
        for (; cursor.moveToNext(); messages.add(cursorToMessage(cursor))) ;
        cursor.close();
        List<Message> listToShow = new ArrayList<Message>();
        Message message;
        for (int i = 0; i < messages.size(); i++){
        	message = messages.get(i);
        	if (toastLoopNumber > 0 && countRead() >= toastLoopNumber && message.getImportant() == 0)
                continue;
        	listToShow.add(message);
        }
        return listToShow;
    }

    /**
     * Inserts a message unless a row with the same id already exists, in which case the stored row
     * is kept as it is. synchronized makes the check and the insert atomic against other calls on
     * this object, so two saves of one id through it cannot both insert. Columns not set here,
     * such as notation_is_click, is_click_install and the is_send_return flags, take their schema
     * default of 0.
     */
    public final synchronized void saveMessage(Message message) {
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, "id=?", new String[] {
            String.valueOf(message.getId())
        }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        if (count != 0){
        	return;
        }
        
        ContentValues values = new ContentValues();
        // The id is put in as text. The INTEGER affinity that SQLite gives the BIGINT column
        // stores it as a number, so id=? lookups with string arguments still match.
        values.put("id", String.valueOf(message.getId()));
        values.put("app_id", message.getApp_id());
        values.put("read", message.getRead());
        values.put("style", message.getStyle());
        values.put("icon", message.getIcon());
        values.put("subject", message.getSubject());
        values.put("title", message.getTitle());
        values.put("type", message.getType());
        values.put("content", message.getContent());
        values.put("start_time", message.getStart_time());
        values.put("end_time", message.getEnd_time());
        values.put("create_time", message.getCreateTime());
        values.put("lastShow", message.getLastShow());
        values.put("msg_type", message.getMsgType());
        values.put("url", message.getUrl());
        values.put("tag", message.getTag());
        values.put("action", message.getAction());
        values.put("loopTime", message.getLoopTime());
        values.put("not_play_time", message.getNotPlayTime());
        values.put("mkey", message.getMkey());
        values.put("extra", message.getExtra());
        values.put("important", message.getImportant());
        values.put("not_play_wait", message.getNotPlayWait());
        values.put("back_color", message.getBack_color());
        values.put("title_color", message.getTitle_color());
        values.put("content_color", message.getContent_color());
        values.put("big_picture", message.getBig_picture());
        values.put("sound", message.getSound());
        values.put("pre_download", message.getPre_download());
        values.put("show_period", message.getShow_period());
        values.put("channel_id", message.getChannel_id());
        values.put("model_id", message.getModel_id());
        values.put("app_version", message.getApp_version());
        values.put("day_max_show", message.getDay_max_show());
        db.insert("msg", null, values);
    }

   
    /**
     * Sets read to 1 on every row with this server id. returnShow also sets is_send_return_show,
     * which keeps the row out of getReturnShowMessages. getMessagesToShow passes false for
     * messages it shows and for those held back by day_max_show, and true for the other drops.
     */
    public final void markRead(long msgId, boolean returnShow) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        if(returnShow)
        values.put("is_send_return_show", 1);
        db.update("msg", values, "id=?", new String[] { String.valueOf(msgId) });
    }

    /**
     * Gives BaseDao the table name; the methods in this class still write msg out themselves.
     */
    @Override
    protected final String getTableName() {
        return "msg";
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    private long insertRow(ContentValues values) {
        return db.insert("msg", null, values);
    }

    /**
     * Returns the number of rows changed.
     */
    private int updateRows(ContentValues values, String whereClause, String[] whereArgs) {
        return db.update("msg", values, whereClause, whereArgs);
    }

    /**
     * Returns the number of rows deleted.
     */
    private int deleteRows(String whereClause, String[] whereArgs) {
        return db.delete("msg", whereClause, whereArgs);
    }

    /**
     * Lists every message whose ack report is still pending, read or not, except those the configs
     * hold back.
     */
    public final List<Message> getReturnAckMessages(Context context) {
        Config config = PushHelper.getInstance(context).getConfigDao().getConfig("0", "0");
        List<Message> list = new ArrayList<Message>();
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, "is_send_return_ack = 0", null, null, null, null);
        while (cursor.moveToNext()) {
            Message message = cursorToMessage(cursor);
            if (message == null){
            	continue;
            }
            Config tagConfig = PushHelper.getInstance(context).getConfigDao().getConfig(message.getApp_id(), message.getTag());
            // && binds tighter than ||, so a message is skipped in two cases. One is when the
            // global config exists with getNoticeReturn 1 and the message's msg_type is 0. The
            // other is when its app-and-tag config is missing, has getIsStart other than 0, or has
            // a nonzero getNoticeReturn.
            if (config != null && message.getMsgType() == 0
                    && config.getNoticeReturn() == 1
                    || tagConfig == null || tagConfig.getIsStart() != 0
                    || tagConfig.getNoticeReturn() != 0)
                continue;
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Pending show reports: rows already read whose is_send_return_show is still 0, filtered by
     * the same config rule as getReturnAckMessages.
     */
    public final List<Message> getReturnShowMessages(Context context) {
        Config config = PushHelper.getInstance(context).getConfigDao().getConfig("0", "0");
        List<Message> list = new ArrayList<Message>();
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, "read= 1 and is_send_return_show = 0", null, null, null, null);
        while (cursor.moveToNext()) {
            Message message = cursorToMessage(cursor);
            if (message == null){
            	continue;
            }
            Config tagConfig = PushHelper.getInstance(context).getConfigDao().getConfig(message.getApp_id(), message.getTag());
            if (config != null && message.getMsgType() == 0
                    && config.getNoticeReturn() == 1
                    || tagConfig == null || tagConfig.getIsStart() != 0
                    || tagConfig.getNoticeReturn() != 0)
                continue;
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Pending click reports for rows flagged by markNotationClick whose click report flag is still
     * 0.
     */
    public final List<Message> getReturnClickMessages(Context context) {
        Config config = PushHelper.getInstance(context).getConfigDao().getConfig("0", "0");
        List<Message> list = new ArrayList<Message>();
        Cursor cursor = db.query("msg", Columns.ALL_COLUMNS, "notation_is_click =1 and is_send_return_click = 0", null, null, null, null);
        while (cursor.moveToNext()) {
            Message message = cursorToMessage(cursor);
            if (message == null){
            	continue;
            }
            Config tagConfig = PushHelper.getInstance(context).getConfigDao().getConfig(message.getApp_id(), message.getTag());
            if (config != null && message.getMsgType() == 0
                    && config.getNoticeReturn() == 1
                    || tagConfig == null || tagConfig.getIsStart() != 0
                    || tagConfig.getNoticeReturn() != 0)
                continue;
            list.add(message);
        }
        cursor.close();
        return list;
    }

    /**
     * Pending install reports for rows flagged by markInstalledByUrl. The loop closes the cursor
     * and returns from inside once the rows run out.
     */
    public final List<Message> getReturnInstallMessages(Context context) {
        Config config = PushHelper.getInstance(context).getConfigDao().getConfig("0", "0");
        List<Message> list = new ArrayList<Message>();
        Cursor cursor = this.db.query("msg", Columns.ALL_COLUMNS,
                "is_click_install = 1 and is_send_return_install = 0", null,
                null, null, null);
        while (true) {
            if (!cursor.moveToNext()) {
                cursor.close();
                return list;
            }
            Message message = cursorToMessage(cursor);
            if (message == null)
                continue;
            Config tagConfig = PushHelper.getInstance(context).getConfigDao()
                    .getConfig(message.getApp_id(), message.getTag());
            // Same skip rule as the other report lists.
            if (config != null && message.getMsgType() == 0 && config.getNoticeReturn() == 1 || tagConfig == null
                    || tagConfig.getIsStart() != 0 || tagConfig.getNoticeReturn() != 0) {
                continue;
            }
            list.add(message);
        }

    }

    /**
     * Collects every clicked row first and only then looks up configs. It keeps the server id, as
     * a string, of each row whose app-and-tag config exists with getIsStart 0.
     */
    private List<String> getClickedMessageIds(Context context) {
        List<String> ids = new ArrayList<String>();
        List<Message> clickedMessages = new ArrayList<Message>();
        Cursor cursor = this.db.query("msg", Columns.ALL_COLUMNS,
                "notation_is_click = 1", null, null, null, null);
        while (true) {
            if (!cursor.moveToNext()) {
                for (int j = 0; j < clickedMessages.size(); j++) {
                    Config config = PushHelper.getInstance(context).getConfigDao()
                            .getConfig(clickedMessages.get(j).getApp_id(),
                                    clickedMessages.get(j).getTag());
                    if (config != null && config.getIsStart() == 0)
                        ids.add(String.valueOf(clickedMessages.get(j).getId()));
                }
                cursor.close();
                return ids;
            }
            clickedMessages.add(cursorToMessage(cursor));
        }
    }

    /**
     * Setting this flag takes every row with this server id out of getReturnAckMessages.
     */
    public final void markReturnAck(String id) {
        ContentValues values = new ContentValues();
        values.put("is_send_return_ack", 1);
        db.update("msg", values, "id=?", new String[] { id });
    }

    /**
     * Takes the row out of getReturnShowMessages; unlike markRead, it leaves read unchanged.
     */
    public final void markReturnShow(String id) {
        ContentValues values = new ContentValues();
        values.put("is_send_return_show", 1);
        db.update("msg", values, "id=?", new String[] { id });
    }

    /**
     * Takes the row out of getReturnClickMessages.
     */
    public final void markReturnClick(String id) {
        ContentValues values = new ContentValues();
        values.put("is_send_return_click", 1);
        db.update("msg", values, "id=?", new String[] { id });
    }

    /**
     * Takes the row out of getReturnInstallMessages.
     */
    public final void markReturnInstall(String id) {
        ContentValues values = new ContentValues();
        values.put("is_send_return_install", 1);
        db.update("msg", values, "id=?", new String[] { id });
    }

    /**
     * Sets the click flag that getReturnClickMessages and getClickedMessageIds select on.
     */
    public final void markNotationClick(String id) {
        ContentValues values = new ContentValues();
        values.put("notation_is_click", 1);
        db.update("msg", values, "id=?", new String[] { id });
    }

    /**
     * Flags an install on the newest row that has action 2, the given url and no install report
     * yet, which makes it appear in getReturnInstallMessages. Older matching rows are left as they
     * are, and with no match nothing changes.
     */
    public final void markInstalledByUrl(String url) {
        ContentValues values = new ContentValues();
        values.put("is_click_install", 1);
        Cursor cursor = this.db
                .query("msg",
                        Columns.ALL_COLUMNS,
                        "action=2 and url = ? and is_send_return_install = 0 order by create_time desc",
                        new String[] { url }, null, null, null);
        if (cursor.moveToNext()) {
            Message message = cursorToMessage(cursor);
            // Updates by server id, so any other rows that share that id are flagged too.
            db.update("msg", values, "id=?", new String[] { String.valueOf(message.getId()) });
        }
        cursor.close();
    }
}
