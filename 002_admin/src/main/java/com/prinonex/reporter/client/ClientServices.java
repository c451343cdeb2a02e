package com.prinonex.reporter.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared client-side services: one executor that runs work off the event dispatch thread, such as
 * the data source connection test.
 */
public class ClientServices {

	private static ClientServices instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized ClientServices getInstance() {
		if (instance == null) {
			instance = new ClientServices();
		}
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}
}
