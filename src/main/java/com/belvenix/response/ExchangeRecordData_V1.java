/*
 * One exchange record with image, name, cur_price and poststatus, all strings.
 */
package com.belvenix.response;

public class ExchangeRecordData_V1 {
	public String image;
	public String name;
	public String cur_price;
	public String poststatus;
}
