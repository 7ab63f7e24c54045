/*
 * Provides Android-style logging entry points whose bodies are all empty, so every call here does
 * nothing.
 */
package com.alvatia.fast.utils;

public class Log {
	public static final void e(String tag, String msg) {
	}

	public static final void v(String tag, String msg) {
	}

	public static final void i(String tag, String msg) {
	}

	public static final void d(String tag, String msg) {
	}
	
	public static final void w(String tag, String msg) {
    }
}
