/* Stand-in for the obfuscated third-party bitmap display settings (xUtils BitmapDisplayConfig): a parameter type only. */
package com.c.a.a;

public class c_2 {
}
