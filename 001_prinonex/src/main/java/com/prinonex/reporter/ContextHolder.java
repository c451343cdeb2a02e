/*
 * Base holder for a replaceable ApplicationContext reference, reachable through the protected
 * field or the getter.
 */
package com.prinonex.reporter;

public class ContextHolder {
	protected ApplicationContext context;
	
	public ContextHolder(ApplicationContext context) {
		this.context = context;
	}

	public ApplicationContext getContext() {
		return context;
	}

	public void setContext(ApplicationContext context) {
		this.context = context;
	}
	
}
