package com.valvivia.albumstrore2.mm;

/**
 * 全局常量
 */
public class Const {
	/** MM计费进行中，计费结束(IAPListener)时置回false */
	public static boolean MM_BUYING = false;
}
