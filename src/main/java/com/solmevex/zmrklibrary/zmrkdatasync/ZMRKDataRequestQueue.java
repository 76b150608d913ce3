package com.solmevex.zmrklibrary.zmrkdatasync;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Requests waiting to be sent, one list per priority. pop gives the oldest request of the highest
 * priority that has one.
 */
public class ZMRKDataRequestQueue {

	/** Declared from the highest priority down. */
	public enum QueuePriority {
		QUEUE_PRIORITY_HIGH,
		QUEUE_PRIORITY_MEDIUM
	}

	private EnumMap<QueuePriority, LinkedList<ZMRKDataRequestQueueObject>> requests = new EnumMap<QueuePriority, LinkedList<ZMRKDataRequestQueueObject>>(QueuePriority.class);

	public ZMRKDataRequestQueue() {
		for (QueuePriority priority : QueuePriority.values()) {
			requests.put(priority, new LinkedList<ZMRKDataRequestQueueObject>());
		}
	}

	public synchronized void push(ZMRKDataRequestQueueObject requestObject, QueuePriority priority) {
		requests.get(priority).add(requestObject);
	}

	/**
	 * Returns null when no request is waiting.
	 */
	public synchronized ZMRKDataRequestQueueObject pop() {
		for (QueuePriority priority : QueuePriority.values()) {
			if (!requests.get(priority).isEmpty()) {
				return requests.get(priority).removeFirst();
			}
		}
		return null;
	}

	/**
	 * Empties the queue and returns what was waiting, highest priority first.
	 */
	public synchronized List<ZMRKDataRequestQueueObject> removeAll() {
		List<ZMRKDataRequestQueueObject> removed = new ArrayList<ZMRKDataRequestQueueObject>();
		for (QueuePriority priority : QueuePriority.values()) {
			removed.addAll(requests.get(priority));
			requests.get(priority).clear();
		}
		return removed;
	}
}
