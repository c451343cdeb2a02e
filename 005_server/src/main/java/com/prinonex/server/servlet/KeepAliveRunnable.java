/*
 * Repeatedly sets status 200 on the response held by the given SourceInfo, sleeping
 * keepAliveFrequency seconds between settings, until stop is called or the count passes a limit
 * derived from keepAliveMaxTime; any exception, including an interrupted sleep, ends the loop and
 * is logged.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.SMDDefaults;

public class KeepAliveRunnable implements Runnable
{
    private boolean running = true;
    private SourceInfo sourceInfo;
    private int keepAliveCount;

    public KeepAliveRunnable(SourceInfo sourceInfo)
    {
        this.sourceInfo = sourceInfo;
    }

    public void stop(boolean cancel)
    {
        running = false;
    }

    public void run()
    {
        // For example, a max time of 60 and a frequency of 10 give 6, and since the loop runs
        // while the count is at most 6, the status is set seven times.
        int upperLimit = (SMDDefaults.getInstance().getKeepAliveMaxTime() / SMDDefaults.getInstance().getKeepAliveFrequency());
        try
        {
            while ((running) && (keepAliveCount <= upperLimit))
            {
                LogManager.logDebug("Keep Alive Setting Status");
                sourceInfo.getResponse().setStatus(200);
                LogManager.logTest(sourceInfo, "Keep-Alive Status Set done");
                keepAliveCount++;
                Thread.sleep(SMDDefaults.getInstance().getKeepAliveFrequency() * 1000);
            }
        }
        catch (Exception exe)
        {
            LogManager.logInfo("Keep Alive Error", exe);
        }
        LogManager.logTest(sourceInfo, "Keep-Alive Finished");
    }
}
