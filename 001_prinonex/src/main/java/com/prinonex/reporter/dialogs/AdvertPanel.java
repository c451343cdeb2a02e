/*
 * Shows a vertical column of advert image panels and refreshes it once a minute. A task from the
 * ReportPeer thread pool loops while the refreshing flag is set: each pass queues refreshAdverts
 * onto the Swing event thread and then sleeps. Cancelling that task interrupts the sleep, which
 * clears the flag and ends the loop. The number of adverts fetched follows the panel's current
 * height.
 */
package com.prinonex.reporter.dialogs;

import com.prinonex.backup.ClientLogger;
import com.prinonex.common.AdvertRecord;
import com.prinonex.common.Utils;
import com.prinonex.ui.PaintedPanel;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class AdvertPanel extends PaintedPanel {

	private static final int PIXELS_PER_ROW = 125;
	private static final long REFRESH_INTERVAL_MS = 60000;
	
	private JPanel advertList;
	private Future<?> refreshTask;

	private boolean refreshing;
	private boolean closed;
	
	private AdvertService advertStore = new AdvertService();
	
	public AdvertPanel() {
		initLayout();
	}
	
	/**
	 * Acts only on its first call, since closed is set then: it cancels any running task and
	 * starts a new one unless the refreshing flag is still set.
	 */
	public void onReportShown() {
		if(!closed) {
			closed = true;
			
			if(refreshTask != null) {
				refreshTask.cancel(true);
			}
			
			if(!refreshing) {
				startRefresh();
			}
		}
	}
	
	public void initLayout() {
		advertList = new PaintedPanel();
		advertList.setLayout(new BoxLayout(advertList, BoxLayout.PAGE_AXIS));
		
		add(advertList, BorderLayout.NORTH);
	}
	
	public void startRefresh() {
		refreshing = true;
		
		refreshTask = ReportPeer.getInstance().getThreadPool().submit(new Runnable() {
			public void run() {
				while(refreshing) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							refreshAdverts();
						}
					});
					
					try {
						Thread.sleep(REFRESH_INTERVAL_MS);
					} catch (InterruptedException e) {
						ClientLogger.logMessage("Fetching Advertisement Thread Stopped" + e.getMessage());
						refreshing = false;
					}
				}
			}
		});
	}
	
	/**
	 * Runs on the event thread. It rebuilds the list from scratch with a 50 px top gap and a 10 px
	 * gap after each advert, and returns early with only the top gap when the fetched list is null
	 * or empty.
	 */
	public void refreshAdverts() {
		advertList.removeAll();
		
		advertList.add(Box.createVerticalStrut(50));

		int count = calcVisibleCount();
		
		List<AdvertRecord> adverts = advertStore.fetchAdverts(count);
		if(Utils.checkNullEmpty(adverts)) {
			return;
		}
		
		for(AdvertRecord record : adverts) {
			AdvertImagePanel panel = new AdvertImagePanel(record);
			advertList.add(panel);
			
			advertList.add(Box.createVerticalStrut(10));
		}
		
		validate();
	}

	/**
	 * Height divided by 125 px, clamped to 3..5. For example, 500 px gives 4, 200 px gives 1 and
	 * so 3, and a height of 0 before layout gives 3.
	 */
	private int calcVisibleCount() {
		int height = getHeight();
		
		int count = 4;
		
		count = height / PIXELS_PER_ROW;
		
		if(count < 3) {
			count = 3;
		} else if(count > 5) {
			count = 5;
		}
		
		return count;
	}
	
	public void stopRefresh() {
		refreshing = false;
		
		if(refreshTask != null) {
			refreshTask.cancel(true);
		}
	}
}
