/*
 * Measures wall-clock time from start() and reports it to subclasses: a Swing timer calls
 * updateElapsed every 100 ms, which passes tenths of seconds to onTick, and stop() halts the timer
 * and passes the last measured value to onStopped.
 */
package com.prinonex.reporter.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class ElapsedTimer
{
    private long startTime;
    private Timer timer;
    private long elapsedMillis;
    
    public ElapsedTimer()
    {
        timer = new Timer(100, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateElapsed();
            }
        });
    }
    
    public void start()
    {
        startTime = System.currentTimeMillis();
        updateElapsed();
        timer.start();
    }
    
    public void stop()
    {
        timer.stop();
        onStopped(elapsedMillis / 1000.0);
    }
    
    public void updateElapsed()
    {
        elapsedMillis = System.currentTimeMillis() - startTime;
        if (elapsedMillis >= 0)
        {
            // Truncates to tenths: 1234 ms gives 12, then 1.2 seconds, while stop reports the
            // unrounded 1.234.
            double seconds = ((int) (elapsedMillis / 100)) / 10.0;
            onTick(seconds);
        }
    }
    
    protected abstract void onTick(double secondsElapsed);
    protected abstract void onStopped(double secondsElapsed);
}
