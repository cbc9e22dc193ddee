package com.belvenix.response;

import java.io.Serializable;

/**
 * One shop item's fields in a single Serializable object, all strings, including both ext_price
 * and real_price, the get fields, post_info and detail_url.
 */
public class ShopListItemInfo implements Serializable {
	public String tid;
	public String name;
	public String ext_price;
	public String real_price;
	public String number;
	public String gettype;
	public String getaddr;
	public String gettime;
	public String starttimeto;
	public String att;
	public String post_info;
	public String detail_url;
}
