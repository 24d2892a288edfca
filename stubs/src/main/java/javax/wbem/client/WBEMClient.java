/*
 * Replacement for the JSR 48 WBEM API (javax.wbem.client), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem.client;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;

/**
 * A client connection to a CIM object manager.
 */
public interface WBEMClient {

	CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList)
			throws WBEMException;

	Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs, CIMArgument<?>[] outArgs)
			throws WBEMException;

	void deleteInstance(CIMObjectPath path) throws WBEMException;

	CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path, String assocClass, String resultClass,
			String role, String resultRole, String[] propertyList) throws WBEMException;

	CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) throws WBEMException;

	CIMQualifierType<?> getQualifierType(CIMObjectPath path) throws WBEMException;

	void setQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException;

	void createClass(CIMClass cimClass) throws WBEMException;

	/**
	 * @return the path of the new instance
	 */
	CIMObjectPath createInstance(CIMInstance instance) throws WBEMException;

	void setProperty(String name, String value);

	void close();
}
