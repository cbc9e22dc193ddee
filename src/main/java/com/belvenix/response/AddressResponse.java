/*
 * Holds saved address rows, and AddressActivity reads only the first row's zone and street.
 */
package com.belvenix.response;

public class AddressResponse {
	public String status;
	public String message;
	public AddressData[] data;

	public static class AddressData {
		public String zone;
		public String street;
	}
}
