/*
 * One list row with tid, att, name, stock, ext_price, gettype and isok, all strings.
 */
package com.belvenix.response;

public class ShopListData_V1 {
	public String tid;
	public String att;
	public String name;
	public String stock;
	public String ext_price;
	public String gettype;
	public String isok;
}
