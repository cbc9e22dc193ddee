/*
 * Holds CouponListData rows and info.num, and every nested type is Serializable, so the whole
 * object can be serialized.
 */
package com.belvenix.response;

import java.io.Serializable;

public class CouponListResponse implements Serializable {
	public String status;
	public String message;
	public CouponListData[] data;
	public Info info;

	public static class Info implements Serializable {
		public int num;
	}
}
