/* Stand-in for the obfuscated third-party database exception (xUtils DbException), which no registry serves. */
package com.c.a.d;

public class b extends Exception {
	public b(Throwable cause) {
		super(cause);
	}
}
