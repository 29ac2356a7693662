// Stand-in for the Easemob chat SDK 2.x: EMConnectionListener, told when the link to the chat service comes or goes.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
