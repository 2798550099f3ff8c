package com.ralrelix.albumstore2.widget;

/**
 * Declares two no-argument actions that implementing classes must provide.
 */
public interface Operate {
	
	public void operateData();

	public void operateDown();
}
