package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;

/**
 * Same fields and JSON keys as VisitorInviteRequest.
 */
public class VisitorInvite {
	/** 住户id */
	@SerializedName("app_user_id")
	String appUserId;
	/** 场区、房间id */
	@SerializedName("room_id")
	String roomId;
	/** 邀请数量 */
	@SerializedName("valid_num")
	int validNum;
	/** 开始时间 */
	@SerializedName("start_time")
	long startTime;
	/** 结束时间 */
	@SerializedName("end_time")
	long endTime;
	/** 拜访原因 */
	@SerializedName("reason")
	String visitReason;

	/**
	 *
	 * @param appUserId  用户id
	 * @param roomId  场区、房间id
	 * @param validNum  邀请数量
	 * @param startTime  开始时间
	 * @param endTime  结束时间
	 * @param visitReason  拜访原因
	 */
	public VisitorInvite(String appUserId, String roomId, int validNum, long startTime, long endTime,
	                     String visitReason) {
		// Values are stored unchecked; the order of start and end times is not enforced.
		this.appUserId = appUserId;
		this.roomId = roomId;
		this.validNum = validNum;
		this.startTime = startTime;
		this.endTime = endTime;
		this.visitReason = visitReason;
	}
}
