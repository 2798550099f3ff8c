/*
 * Plain serializable holder of a failed request's numeric type and message text, with accessors
 * and no other logic.
 */
package org.ralrelix.net;

import java.io.Serializable;

/**
 * 请求失败的信息：type -1 无连接，0 其他异常，1 没有数据，2 服务器返回错误
 */
public class WebData implements Serializable {

	private static final long serialVersionUID = 4719023856125839402L;
	private int type;
	private String msg;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
