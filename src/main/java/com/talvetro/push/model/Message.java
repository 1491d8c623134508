/*
 * Carries one push message as plain fields with no checks. Each setter stores its argument as
 * given and each getter returns it unchanged. Times are longs, flags, counts and kinds are ints,
 * and the remaining values are Strings. On a new object every int and long is 0 and every String
 * is null until set, so an unset flag reads as 0.
 */
package com.talvetro.push.model;

public class Message {
	private int id;
	private String app_id;
	private int read;
	private int style;
	private int action;
	private String icon;
	private String subject;
	private String title;
	private int type;
	private String content;
	private long start_time;
	private long end_time;
	private long createTime;
	private long lastShow;
	private int isSendReturnAck;
	private int isSendReturnShow;
	private int isSendReturnClick;
	private int isSendReturnInstall;
	private int msgType;
	private String url;
	private int important;
	private String extra;
	private int loopTime;
	private int notPlayTime;
	private String mkey;
	private String tag;
	private int notationIsClick;
	private int isClickInstall;
	private int notPlayWait;
	private String back_color;
	private String title_color;
	private String content_color;
	private String big_picture;
	private int sound;
	private int pre_download;
	private String show_period;
	private String channel_id;
	private int model_id;
	private String app_version;
	private int day_max_show;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastShow() {
		return lastShow;
	}

	public void setLastShow(long lastShow) {
		this.lastShow = lastShow;
	}

	public void setIsSendReturnAck(int isSendReturnAck) {
		this.isSendReturnAck = isSendReturnAck;
	}

	public void setIsSendReturnShow(int isSendReturnShow) {
		this.isSendReturnShow = isSendReturnShow;
	}

	public void setIsSendReturnClick(int isSendReturnClick) {
		this.isSendReturnClick = isSendReturnClick;
	}

	public void setIsSendReturnInstall(int isSendReturnInstall) {
		this.isSendReturnInstall = isSendReturnInstall;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getImportant() {
		return important;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getLoopTime() {
		return loopTime;
	}

	public void setLoopTime(int loopTime) {
		this.loopTime = loopTime;
	}

	public int getNotPlayTime() {
		return notPlayTime;
	}

	public void setNotPlayTime(int notPlayTime) {
		this.notPlayTime = notPlayTime;
	}

	public String getMkey() {
		return mkey;
	}

	public void setMkey(String mkey) {
		this.mkey = mkey;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setNotationIsClick(int notationIsClick) {
		this.notationIsClick = notationIsClick;
	}

	public void setIsClickInstall(int isClickInstall) {
		this.isClickInstall = isClickInstall;
	}

	public int getNotPlayWait() {
		return notPlayWait;
	}

	public void setNotPlayWait(int notPlayWait) {
		this.notPlayWait = notPlayWait;
	}

	public String getBack_color() {
		return back_color;
	}

	public void setBack_color(String back_color) {
		this.back_color = back_color;
	}

	public String getTitle_color() {
		return title_color;
	}

	public void setTitle_color(String title_color) {
		this.title_color = title_color;
	}

	public String getContent_color() {
		return content_color;
	}

	public void setContent_color(String content_color) {
		this.content_color = content_color;
	}

	public String getBig_picture() {
		return big_picture;
	}

	public void setBig_picture(String big_picture) {
		this.big_picture = big_picture;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public int getPre_download() {
		return pre_download;
	}

	public void setPre_download(int pre_download) {
		this.pre_download = pre_download;
	}

	public String getShow_period() {
		return show_period;
	}

	public void setShow_period(String show_period) {
		this.show_period = show_period;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public int getModel_id() {
		return model_id;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	public int getDay_max_show() {
		return day_max_show;
	}

	public void setDay_max_show(int day_max_show) {
		this.day_max_show = day_max_show;
	}
}
