// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here:
// an error of a Weibo sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
