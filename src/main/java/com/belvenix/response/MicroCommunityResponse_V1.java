/*
 * Holds status, message and an array of MicroCommunityData_V1 groups.
 */
package com.belvenix.response;

public class MicroCommunityResponse_V1 {
	public String status;
	public String message;
	public MicroCommunityData_V1[] data;
}
