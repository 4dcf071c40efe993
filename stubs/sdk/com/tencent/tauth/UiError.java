// Stand-in for the QQ SDK (com.tencent), a sign-in and share service not rebuilt here: there is no QQ
// account on this machine. An error of a login or share.
package com.tencent.tauth;

public class UiError {
}
