// Stand-in for the Easemob chat SDK 2.x: EMChatManager, which logs in to the chat stand-in service, polls it for
// messages every second, files them into conversations and sends messages.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;

public class EMChatManager {
	/** Error code for a request that got no usable answer. */
	private static final int ERROR_NETWORK = -1;
	/** Error code for sending while nobody is logged in. */
	private static final int ERROR_NOT_LOGGED_IN = -2;
	private static final long POLL_INTERVAL = 1000;
	/** Each poll asks again for this much before the newest message seen, so late arrivals are not missed. */
	private static final long POLL_OVERLAP = 2000;

	private static EMChatManager instance;

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();

	private volatile String currentUser;
	/** Bumped at every login; a poll thread stops when its session is over. */
	private int session;
	private boolean connected;
	/** Whether the conversations hold everything up to lastTime; until then nothing is announced. */
	private boolean synced;
	private long lastTime;

	private EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** Logs in on a background thread; cb is called on that thread. */
	public void login(final String user, final String pwd, final EMCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("username", user);
					body.put("password", pwd);
					JSONObject answer = ChatService.request("POST", ChatService.BASE + "/login", body);
					int status = answer.optInt("status");
					if (status != 200) {
						cb.onError(status, answer.optString("error"));
						return;
					}
				} catch (Exception e) {
					cb.onError(ERROR_NETWORK, e.toString());
					return;
				}
				int s;
				synchronized (EMChatManager.this) {
					if (!user.equals(currentUser)) {
						conversations.clear();
						lastTime = 0;
						synced = false;
					}
					currentUser = user;
					s = ++session;
					connected = true;
				}
				startPoll(user, s);
				for (EMConnectionListener l : connectionListeners) {
					l.onConnected();
				}
				cb.onSuccess();
			}
		}).start();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Fetches every message of the current user into the conversations; blocks, so call it off the main thread. */
	public void loadAllConversations() {
		String user;
		int s;
		synchronized (this) {
			user = currentUser;
			s = session;
		}
		if (user == null) {
			return;
		}
		try {
			fetch(user, 0, s);
			synchronized (this) {
				if (session == s) {
					synced = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The conversation with user, created empty if there is none yet. */
	public synchronized EMConversation getConversation(String user) {
		EMConversation conversation = conversations.get(user);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(user, conversation);
		}
		return conversation;
	}

	/** Sends the nick to the service on a background thread; false when nobody is logged in. */
	public boolean updateCurrentUserNick(String nick) {
		final String user = currentUser;
		if (user == null || nick == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("username", user);
					body.put("nick", nick);
					ChatService.request("PUT", ChatService.BASE + "/nick", body);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return true;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		eventListeners.add(listener);
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 * Sends msg to its receipt on a background thread; on success the service's id and time are set
	 * and the message is filed in the receipt's conversation. cb is called on that thread.
	 */
	public void sendMessage(final EMMessage msg, final EMCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user = currentUser;
				if (user == null) {
					cb.onError(ERROR_NOT_LOGGED_IN, "not logged in");
					return;
				}
				try {
					MessageBody body = msg.getBody();
					JSONObject req = new JSONObject();
					req.put("from", user);
					req.put("to", msg.getTo());
					req.put("type", msg.getType().name());
					req.put("text", body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : "");
					JSONObject answer = ChatService.request("POST", ChatService.BASE + "/messages", req);
					int status = answer.optInt("status");
					if (status != 200) {
						cb.onError(status, answer.optString("error"));
						return;
					}
					msg.setFrom(user);
					msg.setMsgId(answer.getString("msgId"));
					msg.setMsgTime(answer.getLong("time"));
				} catch (Exception e) {
					cb.onError(ERROR_NETWORK, e.toString());
					return;
				}
				synchronized (EMChatManager.this) {
					if (user.equals(currentUser)) {
						getConversation(msg.getTo()).addMessage(msg);
					}
				}
				cb.onSuccess();
			}
		}).start();
	}

	private synchronized boolean isSession(int s) {
		return session == s;
	}

	private void startPoll(final String user, final int s) {
		Thread poll = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isSession(s)) {
					try {
						boolean announce;
						long after;
						synchronized (EMChatManager.this) {
							announce = synced;
							after = synced ? Math.max(0, lastTime - POLL_OVERLAP) : 0;
						}
						List<EMMessage> fresh = fetch(user, after, s);
						synchronized (EMChatManager.this) {
							if (session == s) {
								synced = true;
							}
						}
						setConnected(s, true);
						if (announce) {
							announce(user, fresh);
						}
					} catch (Exception e) {
						setConnected(s, false);
					}
					try {
						Thread.sleep(POLL_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		poll.setDaemon(true);
		poll.start();
	}

	/** Gets the user's messages newer than after and files them; returns the ones that were new here. */
	private List<EMMessage> fetch(String user, long after, int s) throws Exception {
		String url = ChatService.BASE + "/messages?user=" + URLEncoder.encode(user, "UTF-8") + "&after=" + after;
		JSONObject answer = ChatService.request("GET", url, null);
		if (answer.optInt("status") != 200) {
			throw new Exception(answer.optString("error", "status " + answer.optInt("status")));
		}
		JSONArray list = answer.optJSONArray("messages");
		List<EMMessage> fresh = new ArrayList<EMMessage>();
		if (list == null) {
			return fresh;
		}
		synchronized (this) {
			if (session != s) {
				return fresh;
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject m = list.getJSONObject(i);
				EMMessage.Type type = EMMessage.Type.valueOf(m.optString("type", "TXT"));
				String from = m.optString("from");
				String to = m.optString("to");
				long time = m.optLong("time");
				MessageBody body = type == EMMessage.Type.TXT ? new TextMessageBody(m.optString("text")) : null;
				EMMessage msg = new EMMessage(type, from, to, m.optString("msgId"), time, body);
				String other = user.equals(from) ? to : from;
				if (getConversation(other).addMessage(msg)) {
					fresh.add(msg);
				}
				if (time > lastTime) {
					lastTime = time;
				}
			}
		}
		return fresh;
	}

	/** Tells the event listeners on the main looper about the messages others sent. */
	private void announce(String user, List<EMMessage> fresh) {
		final List<EMMessage> received = new ArrayList<EMMessage>();
		for (EMMessage msg : fresh) {
			if (!user.equals(msg.getFrom())) {
				received.add(msg);
			}
		}
		if (received.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EMMessage msg : received) {
					for (EMEventListener l : eventListeners) {
						l.onEvent(msg);
					}
				}
			}
		});
	}

	private void setConnected(int s, boolean now) {
		synchronized (this) {
			if (session != s || connected == now) {
				return;
			}
			connected = now;
		}
		for (EMConnectionListener l : connectionListeners) {
			if (now) {
				l.onConnected();
			} else {
				l.onDisconnected(ERROR_NETWORK);
			}
		}
	}
}
