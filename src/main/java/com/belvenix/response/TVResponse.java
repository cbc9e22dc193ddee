/*
 * Declares no fields or methods.
 */
package com.belvenix.response;

public class TVResponse {
}
