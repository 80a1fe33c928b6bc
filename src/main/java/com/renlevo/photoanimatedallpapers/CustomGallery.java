/*
 * Holds one gallery image: its storage path and whether it's selected.
 */
package com.renlevo.photoanimatedallpapers;

public class CustomGallery {

	public boolean isSelected = false;
	public String sdcardPath;
}
