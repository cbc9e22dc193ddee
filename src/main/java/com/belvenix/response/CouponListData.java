/*
 * One coupon row; it is Serializable like CouponListResponse, whose data array holds these rows.
 */
package com.belvenix.response;

import java.io.Serializable;

public class CouponListData implements Serializable {
	public String id;
	public String cid;
	public String name;
	public String imgurl;
	public String credit;
	public String longitude;
	public String latitude;
}
