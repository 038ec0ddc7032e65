/*
 * Static facade that forwards every log call to one MyLogger tagged EveryDayEnglish.
 */
package com.talretra.everydayenglish.common;

import com.dalvoro.common.MyLogger;

/**
<p><h3>LOG管理</h3></p>
 */
public class AppLog {
	static MyLogger logger = new MyLogger();

	/**
	 * Read only by the static block, so changing it later does not change the logger's three
	 * switches.
	 */
	static boolean debugEnabled = false;

	static{
		logger.setTAG("EveryDayEnglish");
		logger.setDebug(debugEnabled);
		logger.setError(debugEnabled);
		logger.setInfo(debugEnabled);
	}

	public static void logException(Exception e){
		logger.printStackTrace(e);
	}

	public static void info(Object content) {
        logger.info(content);
    }

	public static void info(String content) {
        logger.info(content);
    }

	public static void info(String msg, String content) {
        logger.info(msg, content);
    }

    public static void info(String format, Object...args) {
        logger.info(format, args);
    }
}
