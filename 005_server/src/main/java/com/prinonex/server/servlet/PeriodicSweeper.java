/*
 * Calls refresh on its task after each sleep of period milliseconds, and stops once the thread is
 * interrupted while sleeping.
 */
package com.prinonex.server.servlet;

public class PeriodicSweeper extends Thread {
	private long period;
	private Refreshable sweepTask;
	
	public PeriodicSweeper(Refreshable sweepTask,long period){
		this.sweepTask = sweepTask;
		this.period = period;
	}
	
	@Override
	public void run(){
		while(true){
			try{
				Thread.sleep(period);
			}catch(InterruptedException ie){
				return;
			}
			
			sweepTask.refresh();
		}
	}

}
