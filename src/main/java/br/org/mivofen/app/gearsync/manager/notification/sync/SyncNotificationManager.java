/*
 * Queues notifications for the connected sync device and releases them one at a time to registered
 * listeners. The enqueue methods build each notification through the factory and skip any that
 * matches a queued one by type, main text and speech. They then call processNextNotification,
 * which takes the queue head only when nothing is in progress and posts it to the main thread
 * after its delay. The in-progress flag stays set until an Alert or ScrollableMessage response
 * arrives through onRPCMessage, which clears it and processes the next item. A sync device
 * connecting or disconnecting empties the queue and clears the flag.
 */
package br.org.mivofen.app.gearsync.manager.notification.sync;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import br.org.mivofen.app.gearsync.manager.bluetooth.BaseOnBluetoothDeviceConnectionListener;
import br.org.mivofen.app.gearsync.manager.bluetooth.BluetoothManager;
import br.org.mivofen.app.gearsync.manager.bluetooth.DefaultFilters;
import br.org.mivofen.app.gearsync.manager.bluetooth.dataobject.BluetoothDeviceDO;
import br.org.mivofen.app.gearsync.model.CalendarEventBO;
import br.org.mivofen.app.gearsync.service.handler.OnSyncRPCMessageListener;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.smartdevicelink.proxy.RPCMessage;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessage;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import static br.org.mivofen.app.gearsync.manager.notification.sync.SyncNotificationType.TYPE_ALERT_SCHEDULE;

public final class SyncNotificationManager implements OnSyncRPCMessageListener, OnSyncNotificationDialogStateChangeListener
{
    private final List<OnSyncNotificationListener> mOnSyncNotificationListeners = Collections
    		.synchronizedList(new ArrayList<OnSyncNotificationListener>());
    
    /**
     * Ordered by SyncNotification's own comparison, and first() is what gets sent next. TreeSet
     * does not add an element that compares equal to one already present.
     */
    private SortedSet<SyncNotification> mQueue = Collections
    		.synchronizedSortedSet(new TreeSet<SyncNotification>());
    
    /**
     * Set from dequeue until a response arrives, a device connects or disconnects, or no listener
     * is found. It is read and written only through the synchronized accessors below.
     */
    private boolean mNotificationInProgress;
    /**
     * Stamped by both notify methods, so a response time is measured from whichever of the enqueue
     * or dequeue report happened last.
     */
    private long mCurrentNotificationStartTime;
    
    /**
     * The notification most recently taken from the queue, or null once the queue is found empty.
     * Used for the priority comparison while another is in progress.
     */
    private SyncNotification mCurrentDequeued;
    
    /**
     * Status values exposed through the getters at the end; the times are wall-clock milliseconds.
     */
    private SyncNotification lastDequeued;
    private SyncNotification lastEnqueued;
    private String lastResponseCode;
    
    private long lastDequeuedTime;
    private long lastEnqueuedTime;
    private long lastResponseTime;
    
    
    private SyncNotificationManager()
    {
    	// Only devices passing the sync filter reach the callbacks below.
    	BluetoothManager.addOnBluetoothDeviceConnectionListener(new BaseOnBluetoothDeviceConnectionListener()
		{
			@Override
			public boolean onFilter(BluetoothDeviceDO device)
			{
				return DefaultFilters.syncDeviceFilter.doFilter(device);
			}
			
			@Override
			public void onDeviceDisconnected(BluetoothDeviceDO device)
			{
				LogUtils.log("Clear list on disconnected");
				// If the flag stayed set and no response then arrived for the old notification,
				// processNextNotification would never dequeue again.
				mQueue.clear();
				setNotificationInProgress(false);
			}
			
			@Override
			public void onDeviceConnected(BluetoothDeviceDO device)
			{
				LogUtils.log("Clear list on connected");
				mQueue.clear();
				setNotificationInProgress(false);
			}
		});
    }

    public static SyncNotificationManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }
    
    
    
    private synchronized boolean isNotificationInProgress()
    {
    	LogUtils.log("Notification in progress?: " + mNotificationInProgress);
    	return mNotificationInProgress;
    }
    
    private synchronized void setNotificationInProgress(boolean inProgress)
    {
    	mNotificationInProgress = inProgress;
    }
	
    // On RPC library callback
	@Override
	public <T extends RPCMessage> void onRPCMessage(T message)
	{
		
		// Outgoing requests are only logged; the queue advances only on the response types below.
		if (message instanceof Alert || message instanceof ScrollableMessage)
		{
			RPCRequest request = (RPCRequest) message;
			
			LogUtils.log("Notification request (ID = " + request.getCorrelationID() + ")");
		}
		else if (message instanceof AlertResponse || message instanceof ScrollableMessageResponse)
		{
			// Whole seconds, truncated by integer division: 61500 ms elapsed gives 61.
			long responseTime = (Calendar.getInstance().getTimeInMillis() - mCurrentNotificationStartTime)/1000;
			
			RPCResponse response = (RPCResponse) message;
			
			lastResponseCode = response.getResultCode().name();
			lastResponseTime = Calendar.getInstance().getTimeInMillis();			
			LogUtils.log("Notification response (ID = " + response.getCorrelationID() + ", Code = " +
					response.getResultCode() + ")");
			LogUtils.log("Notification response time: " + responseTime + " seconds.");

			// Listeners get the enqueued callback with a null notification, which hands them the
			// response code and the current queue.
			for (OnSyncNotificationListener listener : mOnSyncNotificationListeners)
				listener.onNotificationEnqueued(null, mQueue, lastResponseCode);
			
			// Any Alert or ScrollableMessage response ends the current notification, whatever its
			// correlation ID. Clearing the flag first lets processNextNotification dequeue the
			// next head.
			setNotificationInProgress(false);
			
			processNextNotification();
		}
	}

	// On Notification dialog state change callback
	@Override
	public void onDialogClosed(int notificationID, boolean closedByUser)
	{
	}

    /**
     * Returns the live synchronized set, not a copy. Per the Collections wrapper's contract,
     * iterating it requires holding a lock on the set.
     */
    public Set<SyncNotification> getQueue()
    {
    	return mQueue;
    }

	public void registerOnSyncNotificationListener(OnSyncNotificationListener listener)
    {
		// Removing first keeps each listener registered once; registering the same listener again
		// moves it to the end of the call order.
		mOnSyncNotificationListeners.remove(listener);
		
        mOnSyncNotificationListeners.add(listener);
    }

	public void unregisterOnSyncNotificationListener(OnSyncNotificationListener listener)
    {
		mOnSyncNotificationListeners.remove(listener);
    }

    public void enqueueSleepAlertNotification(){
        enqueueNotification(SyncNotificationFactory.getInstance().buildSleepAlertNotification());
    }

	public void enqueueScrollableScheduleNotification(boolean isGraphicSupported)
	{
		enqueueNotification(SyncNotificationFactory.getInstance().buildScrollableScheduleNotification(isGraphicSupported));
	}

    public void enqueueScrollableScheduleNotification(boolean isGraphicSupported, int delay)
    {
        // Skipped only when the last enqueued notification is an alert schedule and one is still
        // in progress; the one-argument overload above never makes this check.
        if(getLastEnqueued() == null || getLastEnqueued().getType() != TYPE_ALERT_SCHEDULE || !isNotificationInProgress()){
            enqueueNotification(SyncNotificationFactory.getInstance().buildScrollableScheduleNotification(isGraphicSupported, delay));
        } else {
            LogUtils.log("Request a SCROLLABLE_SCHEDULE without finish a ALERT_SCHEDULE");
        }
    }

	public void enqueueAlertScheduleNotification(int nextCorrelationID){
		enqueueNotification(SyncNotificationFactory.getInstance().buildAlertScheduleNotification(nextCorrelationID));
	}

	public void enqueueEventRemindNotifications(List<CalendarEventBO> events)
    {
		// Null or empty input does nothing, which also keeps enqueueNotifications from reading the
		// last element of an empty list.
		if(events != null && events.size() > 0){
			List<SyncNotification> notifications = new ArrayList<>(events.size());

			for (CalendarEventBO event : events)
				notifications.add(SyncNotificationFactory.getInstance().buildEventRemindNotification(event));
			enqueueNotifications(notifications);
		}
    }

	public void enqueueKidsReminderNotification()
	{
		enqueueNotification(SyncNotificationFactory.getInstance().buildKidsReminderNotification());
	}

	public void enqueueCarReviewNotification(String carMaintenanceTarget)
	{
		enqueueNotification(SyncNotificationFactory.getInstance().buildCarReviewNotification(carMaintenanceTarget));
	}

	public void enqueueCarOilChangeNotification(String carMaintenanceTarget)
	{
		enqueueNotification(SyncNotificationFactory.getInstance().buildCarOilChangeNotification(carMaintenanceTarget));
	}

	public void enqueueCarAlignmentNotification(String carMaintenanceTarget)
	{
		enqueueNotification(SyncNotificationFactory.getInstance().buildCarAlignmentNotification(carMaintenanceTarget));
	}

	public void enqueueScheduleAbortedNotification(){
		enqueueNotification(SyncNotificationFactory.getInstance().buildScheduleAbortedNotification());
	}

	public void enqueuePermissionNotification(boolean isGen3){
		enqueueNotification(SyncNotificationFactory.getInstance().buildPermissionNotification(isGen3));
	}

	private void enqueueNotification(SyncNotification notification)
    {
		// Wrapped as a one-item list so single and batch enqueues share one path.
		if (notification != null)
            enqueueNotifications(Collections.singletonList(notification));
		else
			LogUtils.log("Notification is null.");
    }

    /**
     * Matches on type, main text and speech, treating two null speech texts as equal; priority and
     * all other fields are ignored. It walks a copy of the queue.
     */
    private boolean containsNotification(SyncNotification notification){
        for(SyncNotification n: new ArrayList<>(mQueue)){
            if(n.getType().equals(notification.getType()) && n.getMainText().equals(notification.getMainText())){
                if((n.getTts() == null && notification.getTts() == null) || (n.getTts() != null && n.getTts().equals(notification.getTts()))){
                    return true;
                }
            }
        }
        return false;
    }

	private void enqueueNotifications(List<SyncNotification> notifications)
	{
		if (notifications != null)
		{
            // Duplicates of queued items are skipped, but every input is still logged and the last
            // one is still reported to listeners.
            for (SyncNotification notification : notifications) {
                if (!containsNotification(notification))
                    mQueue.add(notification);
            }

			for (SyncNotification notification : notifications)
				LogUtils.log("Notification enqueued: " + notification);
			
			showQueueInfo();

			// Requires a non-empty list; both callers pass at least one element.
			notifySyncNotificationEnqueued(notifications.get(notifications.size() - 1));

			processNextNotification();
		}
		else
			LogUtils.log("Notification list is null");
	}
	
	private SyncNotification dequeueNotification()
	{
		// Called only under the queue lock after a non-empty check, since first() throws on an
		// empty set.
		mCurrentDequeued = mQueue.first();
		mQueue.remove(mCurrentDequeued);
        LogUtils.log("Notification dequeued: " + mCurrentDequeued);
        showQueueInfo();
        return mCurrentDequeued;
	}
	
	/**
	 * Holds the queue's lock throughout, so the queue is not cleared between the size check and
	 * the dequeue, and only one caller at a time finds no notification in progress and dequeues.
	 */
	private void processNextNotification()
	{
		LogUtils.log("Processing next notification...");
		
		synchronized (mQueue) {
			if (mQueue.size() == 0){
	            LogUtils.log("Notification queue is empty.");
	            // Nothing is waiting, so no current item remains to compare against later.
	            mCurrentDequeued = null;
	        }else if (!isNotificationInProgress()){

				// Set before dequeuing and before the delayed post, so a second call arriving
				// during the delay sees the flag and leaves the queue alone.
				setNotificationInProgress(true);
				final SyncNotification notification = dequeueNotification();


	            // Listeners are called on the main thread after the notification's delay. A delay
	            // of -1 runs as soon as possible, since Handler treats negative delays as zero.
	            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    notifySyncNotificationDequeued(notification);
	                }
	            }, notification.getDelay());
	 		}else{
				// The head is only inspected and nothing interrupts the current notification. The
				// next one is taken when onRPCMessage handles the response.
				SyncNotification queueHead = mQueue.first();

				// The log treats a smaller priority value as the higher priority.
				if (mCurrentDequeued != null && queueHead.getPriority() < mCurrentDequeued.getPriority()){
					LogUtils.log("A notification with greater priority is on the head of queue. Nothing to do for now...");
				}
				LogUtils.log("Will automatically process the next notification after the current completes.");
			}
		}
	}
	
	private void notifySyncNotificationDequeued(SyncNotification notification)
	{
		if (notification != null && mOnSyncNotificationListeners.size() > 0)
		{
			// This runs on the main thread after the delay, so the time recorded is when listeners
			// receive the notification, not when it was dequeued.
			mCurrentNotificationStartTime = Calendar.getInstance().getTimeInMillis();
            lastDequeued = notification;
            lastDequeuedTime = Calendar.getInstance().getTimeInMillis();
			for (OnSyncNotificationListener listener : mOnSyncNotificationListeners)
				listener.onNotificationDequeued(notification, mQueue, lastResponseCode);
		}
		else
		{
			// Without a listener nothing is shown. The rest of the queue then waits until the next
			// enqueue or response runs processNextNotification.
			LogUtils.log("No notification listener registered.");
			// Nothing will answer this notification, so the queue must not wait for it.
			setNotificationInProgress(false);
		}
	}

    private void notifySyncNotificationEnqueued(SyncNotification notification)
    {
        // Only the notification passed in is reported, which is the last of a batch; the queue
        // reference lets listeners see the rest.
        if (notification != null && mOnSyncNotificationListeners.size() > 0)
        {
            mCurrentNotificationStartTime = Calendar.getInstance().getTimeInMillis();
            lastEnqueued = notification;
            lastEnqueuedTime = Calendar.getInstance().getTimeInMillis();

            for (OnSyncNotificationListener listener : mOnSyncNotificationListeners)
                listener.onNotificationEnqueued(notification, mQueue, lastResponseCode);
        }
        else
            LogUtils.log("No notification listener registered.");
    }

	private void showQueueInfo()
	{
		StringBuilder sb = new StringBuilder()
				.append("\n-----------------------")
				.append("\nNotification queue info")
				.append("\n-----------------------");
		
		if (mQueue.size() > 0)
		{
			sb.append("\n-- Size: ").append(mQueue.size())
				.append("\n-- Content: \u2190 ");
			
			// Iterates a copy. The content sits between the two marker characters in queue order,
			// head first, separated by commas.
			Iterator<SyncNotification> it = new ArrayList<>(mQueue).iterator();
			while (it.hasNext())
			{
				sb.append(it.next())
					.append((it.hasNext()) ? ", " : "");
			}
			
			sb.append(" \u2190");
		}
		else
			sb.append("\n-- Empty.");
		
		sb.append("\n-----------------------");
		
		LogUtils.log(sb);
	}


    /**
     * The last notification reported as enqueued, even if it was skipped as a duplicate.
     */
    public SyncNotification getLastEnqueued() {
        return lastEnqueued;
    }

    public SyncNotification getLastDequeued() {
        return lastDequeued;
    }

    public long getLastEnqueuedTime() {
        return lastEnqueuedTime;
    }

    public long getLastDequeuedTime() {
        return lastDequeuedTime;
    }

    public String getLastResponseCode() {
        return lastResponseCode;
    }

    /**
     * Wall-clock milliseconds of the last response, unlike the seconds value logged in
     * onRPCMessage.
     */
    public long getLastResponseTime() {
        return lastResponseTime;
    }

    /**
     * Lazy holder: the instance is created on the first getInstance call, which also registers the
     * Bluetooth listener.
     */
    private static class InstanceHolder
    {
		@SuppressLint("StaticFieldLeak")
        private static final SyncNotificationManager INSTANCE = new SyncNotificationManager();
    }
}
