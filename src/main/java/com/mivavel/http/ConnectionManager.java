package com.mivavel.http;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Runs pushed connections off the main thread, at most MAX_CONNECTIONS at a time; the rest wait
 * in push order. Each running connection must report didComplete, which frees its worker for the
 * next one.
 * The workers are HandlerThreads, so a connection runs on a thread with a looping Looper (the 401
 * branch of HttpConnection shows a Toast from there).
 */
public class ConnectionManager {

	private static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance;

	private final LinkedList<Runnable> waiting = new LinkedList<Runnable>();
	private final Handler[] workers = new Handler[MAX_CONNECTIONS];
	private final Runnable[] running = new Runnable[MAX_CONNECTIONS];
	private final Map<Runnable, Integer> slots = new HashMap<Runnable, Integer>();

	private ConnectionManager() {

	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable connection) {
		waiting.add(connection);
		startNext();
	}

	/**
	 * Called by the connection itself at the end of its run(), on its worker thread.
	 */
	public synchronized void didComplete(Runnable connection) {
		Integer slot = slots.remove(connection);
		if (slot != null) {
			running[slot] = null;
		}
		startNext();
	}

	/**
	 * Hands waiting connections to free workers, creating a worker the first time its slot is used.
	 */
	private void startNext() {
		for (int i = 0; i < MAX_CONNECTIONS && !waiting.isEmpty(); i++) {
			if (running[i] != null) {
				continue;
			}
			if (workers[i] == null) {
				HandlerThread thread = new HandlerThread("ConnectionManager-" + i);
				thread.start();
				workers[i] = new Handler(thread.getLooper());
			}
			Runnable next = waiting.removeFirst();
			running[i] = next;
			slots.put(next, i);
			workers[i].post(next);
		}
	}
}
