/*
 * Holds the app's package name and its store page address built from it.
 */
package com.renlevo.photoanimatedallpapers.utils;

public class Utils {

	public static final String APP_URL = "https://play.google.com/store/apps/details?id=" + Utils.PACKAGE_NAME;

	public static final String PACKAGE_NAME = "com.renlevo.photoanimatedallpapers";
}
