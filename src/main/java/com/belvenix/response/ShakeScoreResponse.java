/*
 * Holds status and message, with add_score and total_score kept as ints.
 */
package com.belvenix.response;

public class ShakeScoreResponse {
	public String status;
	public String message;
	public int add_score;
	public int total_score;
}
