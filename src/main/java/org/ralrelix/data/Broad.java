/*
 * Serializable so one instance can travel as an Intent extra, holding a numeric message type, an
 * arbitrary value and a Class field beside them.
 */
package org.ralrelix.data;

import java.io.Serializable;

/**
 * 广播携带的数据：值的类型、消息类型和值本身
 */
public class Broad implements Serializable {

	private static final long serialVersionUID = 2386573912187419536L;
	private Class<?> clazz;
	private int type;
	private Object value;

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 把值转换成指定类型
	 */
	public <E> E convertValue(Class<E> cls) {
		// Class.cast returns null for a null value and throws ClassCastException when value is of
		// another type.
		return cls.cast(value);
	}
}
