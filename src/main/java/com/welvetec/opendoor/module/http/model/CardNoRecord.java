/*
 * Gson model that pairs a card number with its update timestamp; both are boxed Longs, so absent
 * JSON keys leave them null.
 */
package com.welvetec.opendoor.module.http.model;

import com.google.gson.annotations.SerializedName;

public class CardNoRecord {
	/** 更新时间戳 */
	@SerializedName("updated_time")
	public Long card_timestamp;

	/** 卡号 */
	@SerializedName("enc_card_no")
	public Long card_no;
}
