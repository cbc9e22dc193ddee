/* Stand-in for the obfuscated third-party "where a bitmap came from" value (xUtils BitmapLoadFrom). */
package com.c.a.a.a;

public enum b {
	MEMORY_CACHE, DISK_CACHE, URI
}
