/*
 * Wraps a WebData as a checked exception that uses the data's message as its own message and
 * exposes the data's type and message.
 */
package org.ralrelix.net;

public class WebException extends Exception {

	private static final long serialVersionUID = -8531479340671975615L;
	
	private WebData webdata;
	
	public WebException(WebData wd) {
		super(wd.getMsg());
		this.webdata = wd;
	}
	
	public int getType() {
		return webdata.getType();
	}
	
	public String getMsg() {
		return webdata.getMsg();
	}
	
	public WebData getWebdata() {
		return this.webdata;
	}
}
