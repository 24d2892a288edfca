package com.ws.wbem.jserver;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.apps.mofcompiler.MOFCompiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMClassProperty;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.CIMQualifierType;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

/**
 * A WBEMClient over a stand-alone repository: the qualifier types, classes and instances compiled
 * from the MOF files of one directory, kept in memory. Class, qualifier and property names ignore
 * case; namespaces stay on the paths but do not separate objects.
 */
public class ProviderClient implements WBEMClient {

	/**
	 * The qualifier types, by lower-case name
	 */
	protected final Map<String, CIMQualifierType<?>> mQualifierTypes = new HashMap<String, CIMQualifierType<?>>();

	/**
	 * The classes, by lower-case name, in the order they were created
	 */
	protected final Map<String, CIMClass> mClasses = new LinkedHashMap<String, CIMClass>();

	/**
	 * The instances, each with the path createInstance gave it
	 */
	protected final List<CIMInstance> mInstances = new ArrayList<CIMInstance>();

	/**
	 * The values given to setProperty
	 */
	protected final Map<String, String> mProperties = new HashMap<String, String>();

	/**
	 * Compiles every *.mof file directly in the directory, in name order. A missing or empty
	 * directory gives an empty repository.
	 * 
	 * @throws WBEMException
	 *             CIM_ERR_FAILED with the compiler's message where a file does not compile
	 */
	public ProviderClient(String directory) throws WBEMException {
		File[] files = new File(directory).listFiles(file -> file.isFile() && file.getName().endsWith(".mof"));
		if (files == null || files.length == 0) {
			return;
		}
		Arrays.sort(files);
		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			fileNames[i] = files[i].getPath();
		}
		try {
			MOFCompiler.parseMOF(fileNames, true, this);
		} catch (WBEMException e) {
			throw e;
		} catch (Exception e) {
			throw new WBEMException(WBEMException.CIM_ERR_FAILED, e.getMessage());
		}
	}

	/**
	 * @return true where the class is the ancestor or one of its descendants, ignoring case
	 */
	protected boolean isA(String className, String ancestorName) {
		for (String name = className; name != null; ) {
			if (name.equalsIgnoreCase(ancestorName)) {
				return true;
			}
			CIMClass cimClass = mClasses.get(name.toLowerCase());
			name = cimClass == null ? null : cimClass.getSuperClassName();
		}
		return false;
	}

	private CIMInstance findInstance(CIMObjectPath path) {
		for (CIMInstance instance : mInstances) {
			if (instance.getObjectPath().equalsModelPath(path)) {
				return instance;
			}
		}
		return null;
	}

	public void setQualifierType(CIMQualifierType<?> qualifierType) throws WBEMException {
		if (mQualifierTypes.putIfAbsent(qualifierType.getName().toLowerCase(), qualifierType) != null) {
			throw new WBEMException(WBEMException.CIM_ERR_ALREADY_EXISTS, qualifierType.getName());
		}
	}

	public CIMQualifierType<?> getQualifierType(CIMObjectPath path) throws WBEMException {
		CIMQualifierType<?> qualifierType = mQualifierTypes.get(path.getObjectName().toLowerCase());
		if (qualifierType == null) {
			throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, path.getObjectName());
		}
		return qualifierType;
	}

	public void createClass(CIMClass cimClass) throws WBEMException {
		if (mClasses.putIfAbsent(cimClass.getName().toLowerCase(), cimClass) != null) {
			throw new WBEMException(WBEMException.CIM_ERR_ALREADY_EXISTS, cimClass.getName());
		}
	}

	/**
	 * Returns the stored class as it is; the flags and property list are not applied.
	 */
	public CIMClass getClass(CIMObjectPath path, boolean localOnly, boolean includeQualifiers,
			boolean includeClassOrigin, String[] propertyList) throws WBEMException {
		CIMClass cimClass = mClasses.get(path.getObjectName().toLowerCase());
		if (cimClass == null) {
			throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, path.getObjectName());
		}
		return cimClass;
	}

	/**
	 * Stores the instance under a path of its class, the namespace of its own path and the values
	 * of the class's key properties.
	 * 
	 * @return that path
	 */
	public CIMObjectPath createInstance(CIMInstance instance) throws WBEMException {
		CIMClass cimClass = mClasses.get(instance.getClassName().toLowerCase());
		if (cimClass == null) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_CLASS, instance.getClassName());
		}
		List<CIMProperty<?>> keys = new ArrayList<CIMProperty<?>>();
		for (CIMClassProperty<?> property : cimClass.getProperties()) {
			if (property.isKey()) {
				keys.add(new CIMProperty<Object>(property.getName(), property.getDataType(),
						instance.getPropertyValue(property.getName()), true));
			}
		}
		CIMObjectPath path = new CIMObjectPath(null, null, null, instance.getObjectPath().getNamespace(),
				cimClass.getName(), keys.toArray(new CIMProperty<?>[keys.size()]));
		if (findInstance(path) != null) {
			throw new WBEMException(WBEMException.CIM_ERR_ALREADY_EXISTS, path.toString());
		}
		mInstances.add(new CIMInstance(path, instance.getProperties()));
		return path;
	}

	/**
	 * Returns the instances of the class and its subclasses with all their properties.
	 */
	public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath path, String[] propertyList)
			throws WBEMException {
		String className = path.getObjectName();
		if (!mClasses.containsKey(className.toLowerCase())) {
			throw new WBEMException(WBEMException.CIM_ERR_INVALID_CLASS, className);
		}
		List<CIMInstance> result = new ArrayList<CIMInstance>();
		for (CIMInstance instance : mInstances) {
			if (isA(instance.getClassName(), className)) {
				result.add(instance);
			}
		}
		return new CloseableIteratorImpl<CIMInstance>(result.iterator());
	}

	public void deleteInstance(CIMObjectPath path) throws WBEMException {
		if (!mInstances.remove(findInstance(path))) {
			throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, path.toString());
		}
	}

	/**
	 * Walks the instances of assocClass whose role reference names the path, and returns the
	 * instances their resultRole references name, where of resultClass or a subclass. A null
	 * argument matches any.
	 */
	public CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath path, String assocClass,
			String resultClass, String role, String resultRole, String[] propertyList) throws WBEMException {
		List<CIMInstance> result = new ArrayList<CIMInstance>();
		for (CIMInstance association : mInstances) {
			if (assocClass != null && !isA(association.getClassName(), assocClass)) {
				continue;
			}
			for (CIMProperty<?> reference : association.getProperties()) {
				if (!refers(reference, role) || !((CIMObjectPath) reference.getValue()).equalsModelPath(path)) {
					continue;
				}
				for (CIMProperty<?> other : association.getProperties()) {
					CIMInstance target = other != reference && refers(other, resultRole)
							? findInstance((CIMObjectPath) other.getValue()) : null;
					if (target != null && (resultClass == null || isA(target.getClassName(), resultClass))
							&& !result.contains(target)) {
						result.add(target);
					}
				}
			}
		}
		return new CloseableIteratorImpl<CIMInstance>(result.iterator());
	}

	private static boolean refers(CIMProperty<?> property, String role) {
		return property.getValue() instanceof CIMObjectPath && (role == null || property.getName().equalsIgnoreCase(role));
	}

	/**
	 * A repository runs no methods.
	 * 
	 * @throws WBEMException
	 *             always CIM_ERR_NOT_SUPPORTED
	 */
	public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs,
			CIMArgument<?>[] outArgs) throws WBEMException {
		throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED, methodName);
	}

	public void setProperty(String name, String value) {
		mProperties.put(name, value);
	}

	/**
	 * Releases the repository: everything it holds is dropped.
	 */
	public void close() {
		mQualifierTypes.clear();
		mClasses.clear();
		mInstances.clear();
		mProperties.clear();
	}
}
