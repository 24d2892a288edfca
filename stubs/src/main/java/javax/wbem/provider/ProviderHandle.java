/*
 * Replacement for the JSR 48 WBEM API (javax.wbem.provider), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem.provider;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * What the object manager hands the providers it loads.
 */
public interface ProviderHandle {

	/**
	 * @return the names of the subclasses of the path's class, all descendants when deep
	 */
	CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath path, boolean deep) throws WBEMException;

	/**
	 * Delivers an indication to the given subscriptions.
	 */
	void deliverEvent(CIMInstance indication, CIMInstance[] subscriptions);
}
