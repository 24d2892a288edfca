/*
 * Stand-in for a WBEM server reached through a WBEMClient, and for the object manager's
 * ProviderHandle. No WBEM server can be had here, so this plays one over a stand-alone repository
 * folder of MOF files: ProviderClient serves the classes and instances, and this class adds only
 * the server-side operations the library calls.
 */
package standin;

import com.ws.wbem.CloseableIteratorImpl;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.ProviderClient;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMDataType;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger32;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

public class StandInServer extends ProviderClient implements ProviderHandle {

	private static final String CCN_WBEMSERVER = "CIM_WBEMServer";
	private static final String CCN_WBEMSERVERNAMESPACE = "CIM_WBEMServerNamespace";
	private static final String CPN_NAME = "Name";
	private static final String[] CPN_TEMPLATE = { CPN_NAME, "Caption", "ElementName" };

	/**
	 * Each indication delivered, with the subscriptions it was delivered to
	 */
	public final List<Map.Entry<CIMInstance, CIMInstance[]>> mDelivered = new ArrayList<Map.Entry<CIMInstance, CIMInstance[]>>();

	public StandInServer(String directory) throws WBEMException {
		super(directory);
	}

	/**
	 * Runs CIM_WBEMServer.CreateWBEMServerNamespace; any other method keeps ProviderClient's
	 * answer.
	 */
	@Override
	public Object invokeMethod(CIMObjectPath path, String methodName, CIMArgument<?>[] inArgs,
			CIMArgument<?>[] outArgs) throws WBEMException {
		if (!"CreateWBEMServerNamespace".equalsIgnoreCase(methodName)) {
			return super.invokeMethod(path, methodName, inArgs, outArgs);
		}
		if (!contains(enumerateInstances(new CIMObjectPath(CCN_WBEMSERVER), null), path, null)) {
			throw new WBEMException(WBEMException.CIM_ERR_NOT_FOUND, "No CIM_WBEMServer " + path);
		}
		CIMInstance template = null;
		for (CIMArgument<?> arg : inArgs) {
			if ("NamespaceTemplate".equalsIgnoreCase(arg.getName())) {
				template = (CIMInstance) arg.getValue();
			}
		}
		Object name = template.getPropertyValue(CPN_NAME);
		if (contains(enumerateInstances(new CIMObjectPath(CCN_WBEMSERVERNAMESPACE), null), null, name)) {
			return new UnsignedInteger32(WBEMException.CIM_ERR_ALREADY_EXISTS);
		}
		List<CIMProperty<?>> props = new ArrayList<CIMProperty<?>>();
		for (String propName : CPN_TEMPLATE) {
			props.add(new CIMProperty<Object>(propName, CIMDataType.STRING_T, template.getPropertyValue(propName)));
		}
		CIMObjectPath nsPath = createInstance(new CIMInstance(new CIMObjectPath(null, null, null,
				JServerProperties.getInteropNamespace(), CCN_WBEMSERVERNAMESPACE, null),
				props.toArray(new CIMProperty<?>[props.size()])));
		for (int i = 0; i < outArgs.length; i++) {
			if ("Namespace".equalsIgnoreCase(outArgs[i].getName())) {
				outArgs[i] = new CIMArgument<CIMObjectPath>(outArgs[i].getName(), outArgs[i].getDataType(), nsPath);
			}
		}
		return new UnsignedInteger32(0);
	}

	/**
	 * Tells whether an instance has the given path, or the given Name
	 */
	private static boolean contains(CloseableIterator<CIMInstance> it, CIMObjectPath path, Object name) {
		while (it.hasNext()) {
			CIMInstance inst = it.next();
			if (path != null ? path.equalsModelPath(inst.getObjectPath())
					: name != null && name.equals(inst.getPropertyValue(CPN_NAME))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The names of the subclasses of the path's class, all descendants when deep.
	 */
	public CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath path, boolean deep)
			throws WBEMException {
		List<CIMObjectPath> names = new ArrayList<CIMObjectPath>();
		for (CIMClass cimClass : mClasses.values()) {
			String superName = cimClass.getSuperClassName();
			if (superName != null && (deep ? isA(superName, path.getObjectName())
					: superName.equalsIgnoreCase(path.getObjectName()))) {
				names.add(new CIMObjectPath(null, null, null, path.getNamespace(), cimClass.getName(), null));
			}
		}
		return new CloseableIteratorImpl<CIMObjectPath>(names.iterator());
	}

	/**
	 * Keeps the indication with its subscriptions in mDelivered.
	 */
	public void deliverEvent(CIMInstance indication, CIMInstance[] subscriptions) {
		mDelivered.add(new AbstractMap.SimpleEntry<CIMInstance, CIMInstance[]>(indication, subscriptions));
	}
}
