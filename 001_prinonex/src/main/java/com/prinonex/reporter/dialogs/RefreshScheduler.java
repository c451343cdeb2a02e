/*
 * Refreshes a report panel's view on a timer: a background thread sleeps for the interval, then
 * queues a refresh on the Swing event thread, and repeats until interrupted. refresh starts the
 * thread, or restarts it when the interval changes, and stopRefresh interrupts it.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;

import javax.swing.SwingUtilities;

public class RefreshScheduler {
	
	private RefreshThread refreshThread;
	private ReportPanel panel;
	public RefreshScheduler(ReportPanel panel) {
		this.panel = panel;
	}
	
	/**
	 * The interval is in seconds; a live thread with the same interval keeps running, so 30
	 * matches a 30000 ms thread.
	 */
	public void refresh(int interval) {
		if (refreshThread != null && refreshThread.isAlive()) {
			if (interval * 1000L != refreshThread.getIntervalMillis()) {
				stopRefresh();
				startRefresh(interval);
			}
		} else {
			startRefresh(interval);
		}
	}
	
	public void stopRefresh() {
		if (refreshThread != null)
			refreshThread.interrupt();
		refreshThread = null;
	}
	
	public boolean isRefreshing() {
		if (refreshThread != null && refreshThread.isAlive())
			return true;
		return false;
	}
	
	private void startRefresh(int millis) {
		// The argument is scaled by 1000 to get the sleep time in milliseconds.
		refreshThread = new RefreshThread(millis * 1000L);
		refreshThread.start();
	}
	
	private class RefreshThread extends Thread {
		
		private long intervalMillis;
		
		public RefreshThread(long millis) {
			intervalMillis = millis;
			ClientLogger.logMessage("Starting Refresh Thread: " + millis);
		}
		
		public long getIntervalMillis() {
			return intervalMillis;
		}
		
		@Override
		public void run() {
			try {
				while(true) {
					// Sleeps before each refresh, so the first one comes an interval after start.
					// A negative interval throws here, is logged, and ends the thread.
					Thread.sleep(intervalMillis);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							ReportPeer.getInstance().refreshView(panel.getReportView(), false, true, true);
						}
					});
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				ClientLogger.logException(e);
			}
		}
		
	}
}
