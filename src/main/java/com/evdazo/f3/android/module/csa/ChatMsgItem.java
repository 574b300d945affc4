/*
 * Plain holder for one chat message whose numeric ids and type are passed in as ints but kept and
 * returned as decimal strings.
 */
package com.evdazo.f3.android.module.csa;

/**
 * 客服聊天消息; 数字字段以文本保存 (见 MessageManager.getCV)
 */
public class ChatMsgItem {
	/**
	 * Stored as given; the tests read it back as the local row key used to delete one message.
	 */
	private String id;
	private String msgId;
	private String conId;
	private String csId;
	private String msgType;
	private String msgStr;
	private String name;
	private String addTime;
	private String imgurl;
	/**
	 * The only numeric field kept as an int.
	 */
	private int status;
	private boolean isComMeg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	/**
	 * Stores the int as text, e.g. setMsgId(500) makes getMsgId() return "500"; a never-set id
	 * stays null.
	 */
	public void setMsgId(int msgId) {
		this.msgId = String.valueOf(msgId);
	}

	public String getConId() {
		return conId;
	}

	/**
	 * Same int-to-text conversion as setMsgId; csId and msgType below work the same way.
	 */
	public void setConId(int conId) {
		this.conId = String.valueOf(conId);
	}

	public String getCsId() {
		return csId;
	}

	public void setCsId(int csId) {
		this.csId = String.valueOf(csId);
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = String.valueOf(msgType);
	}

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}
}
