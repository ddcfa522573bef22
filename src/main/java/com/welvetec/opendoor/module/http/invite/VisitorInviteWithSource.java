package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;

/**
 * Differs from VisitorInvite in two ways. The room key is "base_room_id", and the user is the
 * numeric "inner_app_user_id" rather than a String "app_user_id".
 */
public class VisitorInviteWithSource {
	/** 场区、房间id */
	@SerializedName("base_room_id")
	String roomId;

	@SerializedName("inner_app_user_id")
	long appUserID;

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

	/** 数据来源 */
	@SerializedName("data_source")
	String dataSource;

	/**
	 * 带有数据来源(data_source)的邀请来访
	 *
	 * @param roomId  场区、房室id
	 * @param appUserID   用户id
	 * @param validNum  邀请数量
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param visitReason 来访原因
	 * @param dataSource 数据来源
	 */
	public VisitorInviteWithSource(
			String roomId,
			long appUserID,
			int validNum,
			long startTime,
			long endTime,
		    String visitReason,
		    String dataSource) {
		// roomId comes first here, unlike VisitorInvite, where the user id leads.
		this.roomId = roomId;
		this.appUserID = appUserID;
		this.validNum = validNum;
		this.startTime = startTime;
		this.endTime = endTime;
		this.visitReason = visitReason;
		this.dataSource = dataSource;
	}
}
