package com.dalvoro.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Broadcasts inside the process, by action. A receiver may register for several actions; it is
 * held weakly, so one that never unregisters is still let go with its screen.
 */
public class DalvoRoBroadcastManager {

	public interface Receiver<T> {
		void onReceiveDalvoRoBroadcast(Context context, Intent intent, T data);
	}

	/**
	 * Made with the application context on first use, so it does not hold on to an activity.
	 */
	private static DalvoRoBroadcastManager instance;

	private final Context context;
	/**
	 * Receiver to its actions. A receiver with no other strong reference drops out of the map by
	 * itself.
	 */
	private final Map<Receiver<?>, Set<String>> receivers = new WeakHashMap<Receiver<?>, Set<String>>();

	private DalvoRoBroadcastManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is used; later contexts are ignored.
	 */
	public static synchronized DalvoRoBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new DalvoRoBroadcastManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Adds action to the receiver's actions.
	 */
	public synchronized void registerReceiver(Receiver<?> receiver, String action) {
		Set<String> actions = receivers.get(receiver);
		if (actions == null) {
			actions = new HashSet<String>();
			receivers.put(receiver, actions);
		}
		actions.add(action);
	}

	/**
	 * Removes all the receiver's actions.
	 */
	public synchronized void unregisterReceiver(Receiver<?> receiver) {
		receivers.remove(receiver);
	}

	public void sendBroadcast(String action) {
		sendBroadcast(action, null);
	}

	/**
	 * Calls every receiver registered for the action at once, on the sending thread, with an
	 * Intent of that action carrying the extras and with null data.
	 */
	public void sendBroadcast(String action, Bundle extras) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Targets are copied under the lock and called outside it. A receiver may then register or
		// unregister from its callback without changing the map while it is being iterated, and a
		// slow receiver does not block other threads.
		List<Receiver<?>> targets = new ArrayList<Receiver<?>>();
		synchronized (this) {
			for (Map.Entry<Receiver<?>, Set<String>> entry : receivers.entrySet()) {
				if (entry.getValue().contains(action)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (Receiver<?> receiver : targets) {
			receiver.onReceiveDalvoRoBroadcast(context, intent, null);
		}
	}
}
