// Stand-in for the Easemob chat SDK 2.x: EMEventListener, told on the main thread of each message received.
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
	void onEvent(EMMessage message);
}
