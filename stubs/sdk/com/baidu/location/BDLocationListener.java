// Stand-in for the Baidu location SDK (com.baidu.location): the device's position, see LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
