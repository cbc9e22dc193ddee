/*
 * Holds status and one advert image string, with no message field.
 */
package com.belvenix.response;

public class AdsResponse {
	public String status;
	public AdsData data;

	public static class AdsData {
		public String image;
	}
}
