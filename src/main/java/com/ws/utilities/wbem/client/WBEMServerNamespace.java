package com.ws.utilities.wbem.client;

import com.ws.wbem.jserver.JServerProperties;

import java.util.ArrayList;

import javax.cim.CIMArgument;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

public class WBEMServerNamespace {

	/**
	 * A method to create a new namespace on the WBEM server using
	 * CIM_WBEMServer.CreateWBEMServerNamespace on the last CIM_WBEMServer
	 * instance found.
	 * 
	 * @param client
	 *            An instance of the WBEMClient
	 * @param interopNS
	 *            CIMObjectPath representation of the interop namespace
	 * @param namespaceName
	 *            The name of the new namespace
	 * @return The path of the new namespace, null if fails
	 * @throws WBEMException
	 */
	public static CIMObjectPath createNamespace(WBEMClient client,
			CIMObjectPath interopNS, String namespaceName)
			throws WBEMException {

		// Lists CIM_WBEMServer in the interop namespace, using the same scheme, host and port as
		// interopNS.
		CloseableIterator<CIMInstance> wbemServerEnumerator = client
				.enumerateInstances(new CIMObjectPath(interopNS.getScheme(),
						interopNS.getHost(), interopNS.getPort(), interopNS
								.getNamespace(), "CIM_WBEMServer", null), null);
		CIMInstance wbemServer = null;
		// Only the last instance returned is kept; earlier ones are passed over.
		while (null != wbemServerEnumerator && wbemServerEnumerator.hasNext()) {
			wbemServer = wbemServerEnumerator.next();
		}
		if (null != wbemServerEnumerator) {
			wbemServerEnumerator.close();
		}
		if (null != wbemServer) {
			CIMObjectPath wbemServerPath = wbemServer.getObjectPath();
			CIMInstance namespaceTemplate = generateDefaultNamespaceTemplate(namespaceName);
			CIMArgument[] inArgs = { new CIMArgument("NamespaceTemplate",
					CIMDataType.OBJECT_T, namespaceTemplate) };
			// Namespace is read back from this array by name after invokeMethod returns.
			CIMArgument[] outArgs = {
					new CIMArgument("Namespace",
							new CIMDataType("CIM_WBEMServerNamespace"), null),
					new CIMArgument("Errors", CIMDataType.OBJECT_ARRAY_T, null) };
			UnsignedInteger32 result = (UnsignedInteger32) client.invokeMethod(
					wbemServerPath, "CreateWBEMServerNamespace", inArgs,
					outArgs);
			// Only a zero return value counts as success; any other value, or no Namespace
			// argument, ends in null.
			if (0 == result.intValue()) {
				for (CIMArgument arg : outArgs) {
					// The argument name is matched without regard to case.
					if ("Namespace".equalsIgnoreCase(arg.getName())) {
						return (CIMObjectPath) arg.getValue();
					}
				}
			}
		}

		return null;
	}

	/**
	 * Builds a CIM_WBEMServerNamespace template with Name, Caption and
	 * ElementName derived from the namespace name.
	 * 
	 * @param namespaceName
	 * @return the template instance
	 */
	private static CIMInstance generateDefaultNamespaceTemplate(
			String namespaceName) {
		// For "root/test" this gives Caption "root/test caption" and ElementName "root/test
		// element name".
		CIMProperty nsNameProp = new CIMProperty("Name", CIMDataType.STRING_T,
				namespaceName);
		CIMProperty nsCaptionProp = new CIMProperty("Caption",
				CIMDataType.STRING_T, namespaceName + " caption");
		CIMProperty nsElementNameProp = new CIMProperty("ElementName",
				CIMDataType.STRING_T, namespaceName + " element name");
		CIMProperty[] props = { nsNameProp, nsCaptionProp, nsElementNameProp };
		// The template path names only the class, with no host, namespace or keys.
		return new CIMInstance(new CIMObjectPath("CIM_WBEMServerNamespace"), props);
	}

	public void deleteNamespace(WBEMClient client, String path,
			String namespaceToDelete) throws WBEMException {
		// A null name deletes nothing. Every instance whose Name equals it exactly is deleted, so
		// duplicates all go.
		if (null != namespaceToDelete) {
			CloseableIterator<CIMInstance> namespaceItr = client
					.enumerateInstances(new CIMObjectPath(null, null, null,
							path, "CIM_WBEMServerNamespace", null), null);
			while (namespaceItr.hasNext()) {
				CIMInstance ns = namespaceItr.next();
				if (namespaceToDelete.equals(ns.getPropertyValue("Name"))) {
					client.deleteInstance(ns.getObjectPath());
				}
			}
			namespaceItr.close();
		}
	}

	/**
	 * Attempts to list all namespaces. First tries to get the
	 * CIM_WBEMServerNamespace instances as these are the most descriptive.
	 * Failing that, lists the CIM_Namespace instances.
	 * 
	 * @param client
	 * @param pathFromURI
	 *            path supplying scheme, host and port of the server
	 * @return an array of CIMInstance representations of the namespaces
	 * @throws WBEMException
	 */
	public CIMInstance[] enumerateNamespaces(WBEMClient client,
			CIMObjectPath pathFromURI) throws WBEMException {
		ArrayList<CIMInstance> namespaces = new ArrayList<CIMInstance>();
		CIMObjectPath interopNS = new CIMObjectPath(pathFromURI.getScheme(),
				pathFromURI.getHost(), pathFromURI.getPort(), JServerProperties
						.getInteropNamespace(), "CIM_WBEMServerNamespace", null);
		// Any Exception, not only WBEMException, switches to CIM_Namespace; an exception from that
		// second call reaches the caller.
		try {
			CloseableIterator<CIMInstance> e = client.enumerateInstances(
					interopNS, null);
			while (e.hasNext())
				namespaces.add(e.next());
			e.close();

		} catch (Exception ex) {
			CloseableIterator<CIMInstance> e = client.enumerateInstances(
					new CIMObjectPath(pathFromURI.getScheme(), pathFromURI
							.getHost(), pathFromURI.getPort(), JServerProperties
							.getInteropNamespace(), "CIM_Namespace", null),
					null);
			while (e.hasNext())
				namespaces.add(e.next());
			e.close();
		}
		return namespaces.toArray(new CIMInstance[namespaces.size()]);
	}

	/**
	 * Determines if a namespace exists
	 * 
	 * @param client
	 *            The WBEMClient client connection
	 * @param namespace
	 *            The CIMObjectPath representation of the namespace to test
	 * @return true if the namespace exists, false if not
	 */
	public static boolean namespaceExist(WBEMClient client, CIMObjectPath namespace) {
		boolean namespaceExists = false;
		// Only the interop namespace on the same scheme, host and port is searched.
		CIMObjectPath interopNS = new CIMObjectPath(namespace.getScheme(),
				namespace.getHost(), namespace.getPort(), JServerProperties
						.getInteropNamespace(), "CIM_WBEMServerNamespace", null);
		// A WBEMException gives false, so a failed lookup reads the same as an absent namespace.
		try {
			CloseableIterator<CIMInstance> e = client.enumerateInstances(
					interopNS, null);
			while (e.hasNext()) {
				CIMInstance namespaceInstance = e.next();
				// The Name match is exact and case-sensitive.
				if (namespace.getNamespace().equals(namespaceInstance.getPropertyValue("Name"))) {
					namespaceExists = true;
					break;
				}
			}
			e.close();

		} catch (WBEMException e) {
			return false;
		}
		
		return namespaceExists;
	}
}
