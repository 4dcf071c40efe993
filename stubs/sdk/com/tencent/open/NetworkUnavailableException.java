// Stand-in for the QQ SDK (com.tencent), a sign-in and share service not rebuilt here: there is no QQ
// account on this machine. No network for the QQ open API.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
