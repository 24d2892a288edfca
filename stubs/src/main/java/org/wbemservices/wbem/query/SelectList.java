/*
 * Replacement for a WQL query parser and evaluator library, written for this project because no
 * registry serves it. Only the members the project calls are here.
 */
package org.wbemservices.wbem.query;

import java.util.ArrayList;
import java.util.List;

import javax.cim.CIMInstance;
import javax.cim.CIMProperty;

/**
 * The properties a query selects: a list of names, or all of them for *.
 */
public class SelectList {

	// null for *
	private final List<String> mNames;

	SelectList(List<String> names) {
		mNames = names;
	}

	/**
	 * @return the instance with only the selected properties, names ignoring case
	 */
	public CIMInstance apply(CIMInstance instance) {
		if (mNames == null) {
			return instance;
		}
		List<CIMProperty<?>> kept = new ArrayList<CIMProperty<?>>();
		for (String name : mNames) {
			CIMProperty<?> property = instance.getProperty(name);
			if (property != null) {
				kept.add(property);
			}
		}
		return new CIMInstance(instance.getObjectPath(), kept.toArray(new CIMProperty<?>[kept.size()]));
	}
}
