/* Stand-in for the obfuscated third-party query selector (xUtils Selector): one entity class and "and"-joined conditions. */
package com.c.a.c.c;

import java.util.ArrayList;
import java.util.List;

public class e {
	public final Class<?> type;
	public final StringBuilder where = new StringBuilder();
	public final List<String> args = new ArrayList<String>();

	private e(Class<?> type) {
		this.type = type;
	}

	/** from(type) */
	public static e a(Class<?> type) {
		return new e(type);
	}

	/** where(column, op, value); the value is bound as a parameter. */
	public e a(String column, String op, Object value) {
		where.append(where.length() == 0 ? "" : " AND ").append('"').append(column).append("\" ").append(op).append(" ?");
		args.add(String.valueOf(value));
		return this;
	}
}
