/*
 * Accepts file names ending in .gif, .jpg or .png, ignoring case and the directory; for example
 * "A.PNG" passes and "a.jpeg" does not.
 */
package com.dravovik.lrucache;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFilenameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String fname) {
		return (isGif(fname) || isJpg(fname) || isPng(fname));
	}

	// 后缀是否为PNG
	public boolean isPng(String file) {
		if (file.toLowerCase().endsWith(".png")) {
			return true;
		}
		return false;
	}

	public boolean isJpg(String file) {
		if (file.toLowerCase().endsWith(".jpg")) {
			return true;
		}
		return false;
	}

	public boolean isGif(String file) {
		if (file.toLowerCase().endsWith(".gif")) {
			return true;
		}
		return false;
	}
}
