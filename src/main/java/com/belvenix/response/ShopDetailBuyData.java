/*
 * Holds name, ext_price, mail_addr and user_credits strings; it is Serializable, while
 * ShopDetailBuyResponse is not.
 */
package com.belvenix.response;

import java.io.Serializable;

public class ShopDetailBuyData implements Serializable {
	public String name;
	public String ext_price;
	public String mail_addr;
	public String user_credits;
}
