/*
 * Stand-in for the outside logging library com.util.log, which no registry serves: only the
 * members that this project calls, writing the formatted text through android.util.Log.
 */
package com.util.log;

import android.util.Log;

public final class Logger
{
	private final String tag;

	public Logger(String tag)
	{
		this.tag = tag;
	}

	public final void log(String format, Object... args)
	{
		Log.i(tag, String.format(format, args));
	}

	public final void debug(String format, Object... args)
	{
		Log.d(tag, String.format(format, args));
	}

	public final void error(String format, Object... args)
	{
		Log.e(tag, String.format(format, args));
	}
}
