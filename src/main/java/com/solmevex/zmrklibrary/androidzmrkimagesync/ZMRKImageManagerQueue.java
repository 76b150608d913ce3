/*
 * Keeps weak references to image views waiting to download, with index 0 as the entry in progress.
 * push puts a new view at index 1, so the newest waiting view runs next: pushing B then C onto [A]
 * gives [A, C, B]. Each change that calls setChanged notifies observers with a map holding the
 * sender and the new size. Weak references let a queued view be collected, so get may return null.
 */
package com.solmevex.zmrklibrary.androidzmrkimagesync;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ZMRKImageManagerQueue extends Observable
{
	private List<WeakReference<ZMRKAsyncDLImageView>> queue = new ArrayList<WeakReference<ZMRKAsyncDLImageView>>();
	
	public void clear()
	{
		// An empty queue is left alone and sends no notification.
		if (this.size() > 0)
		{
			this.queue.clear();
			
			setChanged();
			notifyObservers();
		}
	}
	
	public void push(ZMRKAsyncDLImageView zmrkImage)
	{
		// On an empty queue the new view becomes the head.
		if (this.size() == 0)
		{
			WeakReference<ZMRKAsyncDLImageView> weakRef = new WeakReference<ZMRKAsyncDLImageView>(zmrkImage);
			this.queue.add(0, weakRef);
		}
		else
		{
			WeakReference<ZMRKAsyncDLImageView> weakRef = new WeakReference<ZMRKAsyncDLImageView>(zmrkImage);
			this.queue.add(1, weakRef);
		}
		
		setChanged();
		notifyObservers();
	}
	
	//remove if the same image is loaded multiple times
	public void removeSameObject(ZMRKAsyncDLImageView zmrkImage)
	{
		// Drops every waiting entry for this view. If the head, the entry being downloaded, is this
		// view's, its task is cancelled and the entry stays for that task to pop when it ends.
		Iterator<WeakReference<ZMRKAsyncDLImageView>> it = this.queue.iterator();
		while (it.hasNext()) 
		{
			WeakReference<ZMRKAsyncDLImageView> weakReference = it.next();
			
			// Identity comparison; an entry whose view was collected returns null and matches no
			// view.
			if (weakReference.get() == zmrkImage)
			{
				if (weakReference == this.queue.get(0))
				{
					ZMRKImageManager zmrkImageManager = ZMRKImageManager.getShareInstance();
					zmrkImageManager.cancelTask();
				}
				else
				{
					it.remove();
					setChanged();
				}
			}
		}
		// Observers hear of this only if setChanged ran, that is, only if an entry was removed.
		notifyObservers();
	}
	
	public WeakReference<ZMRKAsyncDLImageView> pop()
	{
		WeakReference<ZMRKAsyncDLImageView> item = null;
		if (this.size() > 0)
		{
			// Returns null on an empty queue, with no notification.
			item = this.queue.get(0);
			this.queue.remove(0);
		}
		
		if (item != null)
		{
			setChanged();
			notifyObservers();
		}
		
		return item;
	}
	
	public WeakReference<ZMRKAsyncDLImageView> peek()
	{
		WeakReference<ZMRKAsyncDLImageView> item = null;
		if (this.size() > 0)
		{
			item = this.queue.get(0);
		}
		
		return item;
	}
	
	public int size()
	{
		return this.queue.size();
	}
	
	@Override
	public void addObserver(Observer observer)
	{
		super.addObserver(observer);
	}
	
	@Override
	public void notifyObservers(Object data) 
	{
		// The data argument is ignored, and the no-argument notifyObservers also lands here, so
		// observers get the size after the change, for example 1 after a push onto an empty queue.
		HashMap<String, Object> notification = new HashMap<String, Object>();
		notification.put("Sender", "ZMRKImageManagerQueue");
		notification.put("Size", this.size());
		super.notifyObservers(notification);
	}
}
