/*
 * Records the time of the last keyboard or mouse event so callers can ask how long the UI has been
 * idle. It does this by putting itself on top of the system event queue, so every event passes
 * through its dispatchEvent.
 */
package com.prinonex.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

public final class IdleTimeQueue extends EventQueue {
  private static IdleTimeQueue instance = new IdleTimeQueue();
  private long lastInputTime;

  static {
    // Runs once, when the class is loaded, so idle tracking starts the first time the class is
    // used.
    Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
  }

  private IdleTimeQueue() {
    // Until the first input arrives, idle time is counted from construction.
    lastInputTime = System.currentTimeMillis();
  }

  public static IdleTimeQueue getInstance() {
    return instance;
  }

  @Override
  protected void dispatchEvent(AWTEvent event) {
    if (event instanceof InputEvent) {
      lastInputTime = System.currentTimeMillis();
    }
    super.dispatchEvent(event);
  }

  public long getIdleTime() {
    // For example, if the last input was at 1000 ms and the time is now 4000 ms, the result is
    // 3000.
    return System.currentTimeMillis() - lastInputTime;
  }
}
