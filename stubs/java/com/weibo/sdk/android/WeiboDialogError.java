// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboDialogError): the local
// sign-in shows no dialog, so nothing raises it.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
