package com.prinonex.server.repository.hibernate;

import java.lang.annotation.Annotation;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

import org.hibernate.ejb.packaging.NamedInputStream;
import org.hibernate.ejb.packaging.NativeScanner;

/**
 * Resource scanner of the "smd" persistence unit (persistence.xml): the unit lists its entity
 * classes and has no mapping files, so the unit root is not scanned. The native scanner reads
 * every class file of the root with a bytecode reader that fails on Java 17 class files.
 */
public class ListedClassesScanner extends NativeScanner {

	@Override
	public Set<Package> getPackagesInJar(URL jarToScan, Set<Class<? extends Annotation>> annotationsToLookFor) {
		return Collections.emptySet();
	}

	@Override
	public Set<Class<?>> getClassesInJar(URL jarToScan, Set<Class<? extends Annotation>> annotationsToLookFor) {
		return Collections.emptySet();
	}

	@Override
	public Set<NamedInputStream> getFilesInJar(URL jarToScan, Set<String> filePatterns) {
		return Collections.emptySet();
	}
}
