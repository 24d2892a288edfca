package com.ws.wbem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMDataType;
import javax.cim.CIMDateTimeAbsolute;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMProperty;
import javax.cim.UnsignedInteger16;
import javax.wbem.WBEMException;
import javax.wbem.provider.ProviderHandle;

/**
 * The IndicationFactory implements a set of functions that is
 * common to all types of CIM indications:
 * <ul>
 * <li> Instance Modification Indications </li>
 * <li> Instance Creation Indications </li>
 * <li> Instance Deletion Indications </li>
 * <li> Instance Read Indications </li>
 * <li> Instance Method Invocation Indications </li>
 * <li> Class Modification Indications </li>
 * <li> Class Creation Indications </li>
 * <li> Class Deletion Indications </li>
 * <li> Process Indications </li>
 * </ul>
 * 
 */
public class IndicationFactory
{
    
    /**
     * Constructor
     * @param ProviderHandle handle
     * @param String classname
     */
    public IndicationFactory(ProviderHandle handle, String classname)
    {
        this(handle, classname, null);
    }
    
    /**
     * Constructor
     * @param ProviderHandle handle
     * @param String classname
     * @param Logger logging logger
     */
    public IndicationFactory(ProviderHandle handle, String classname, Logger logging)
    {
        if (null == logging)
            mLogger = Logger.getLogger("com.ws.wbem.jserver");
        else
            mLogger = logging;
        mProviderHandle = handle;
        mClassname = classname;
        activeSubscriptions = new ConcurrentHashMap<IndicationType, ConcurrentHashMap<String, ArrayList<CIMInstance>>>();
        for(IndicationType type : IndicationType.values()) {
            activeSubscriptions.put(type, new ConcurrentHashMap<String, ArrayList<CIMInstance>>());
        }
        filterQueryMap = new HashMap<String, FilterQuery>();
        mSequenceNumber = 0;
    }

    /**
     * Register filter queries for the class
     * @param String[] names - a list of query names
     */
    public void registerSupportedFilterQueries(String[] names)
    {
        if (null != names) {
            for (String qName : names) {
                registerSupportedFilterQuery(qName);
            }
        }
    }
    public void registerSupportedFilterQuery(String qName)
    {
        if (null != qName) {
            String key = qName.toLowerCase();
            filterQueryMap.put(key, new FilterQuery(mProviderHandle, key));
        }
        else {
            mLogger.log(Level.WARNING, "Tried to register null filter query for class {0}", mClassname);
        }
    }
    
    /**
     * Verifies that the filter query is supported
     * @param CIMInstance filterInstance defines the filter instance
     * @throws WBEMException
     */
    public void authorizeFilter(CIMInstance filterInstance) throws WBEMException
    {
        String fQuery = ((String)filterInstance.getPropertyValue("Query")).toLowerCase();
        if (!filterQueryMap.containsKey(fQuery))
            throw new WBEMException(WBEMException.CIM_ERR_FAILED,
                    "Could not authorize filter \"" + fQuery + "\" for class " + mClassname);
    }
    
    /**
     * Tags subscription as active
     * @param filterInstance
     * @param subscriptionInstance
     * @return True if the subscription is added to an empty SubscriptionCollection
     * @throws WBEMException
     */
    public boolean activateFilter(CIMInstance filterInstance,
                                  CIMInstance subscriptionInstance) throws WBEMException
    {
        boolean subscriptionEmpty = false;
        String fQuery = ((String)filterInstance.getPropertyValue("Query")).toLowerCase();
        // Add subscription to the active subscriptions collection
        FilterQuery filterQuery = filterQueryMap.get(fQuery);
        if (null != filterQuery) {
            IndicationType iType = filterQuery.getIndicationType();
            ConcurrentHashMap<String, ArrayList<CIMInstance> > theList = activeSubscriptions.get(iType);
            synchronized (theList) {
                ArrayList<CIMInstance> subsList = theList.get(fQuery);
                if (null == subsList) {
                    // We are adding the first subscription for this query
                    subsList = new ArrayList<CIMInstance>();
                    theList.put(fQuery, subsList);
                    subscriptionEmpty = true;
                }
                subsList.add(subscriptionInstance);
            }
        }
        return subscriptionEmpty;
    }
    
    /**
     * Tags subscription as inactive
     * @param filterInstance
     * @param subscriptionInstance
     * @return True if the last subscription for the filter query was removed
     * @throws WBEMException
     */
    public boolean deactivateFilter(CIMInstance filterInstance,
                                    CIMInstance subscriptionInstance) throws WBEMException
    {
        boolean subscriptionRemoved = false;
        String fQuery = ((String)filterInstance.getPropertyValue("Query")).toLowerCase();
        // Remove subscription from the active subscriptions collection
        FilterQuery filterQuery = filterQueryMap.get(fQuery);
        if (null != filterQuery) {
            IndicationType iType = filterQuery.getIndicationType();
            ConcurrentHashMap<String, ArrayList<CIMInstance> > theList = activeSubscriptions.get(iType);
            synchronized (theList) {
                ArrayList<CIMInstance> subsList = theList.get(fQuery);
                if (null != subsList) {
                    synchronized (subsList) {
                        for (int i = 0; i < subsList.size(); ++i) {
                            CIMInstance subs = subsList.get(i);
                            if (subs.getObjectPath().equalsModelPath(subscriptionInstance.getObjectPath())) {
                                subsList.remove(i);
                                if (subsList.isEmpty()) {
                                    // No active subscriptions left for this query
                                    theList.remove(fQuery);
                                    subscriptionRemoved = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return subscriptionRemoved;
    }
    
    /**
     * Returns true if there are any active subscriptions
     * @param iType
     * @return True if there are any active indication subscriptions for the given indication type
     */
    public boolean hasActiveSubscriptions(IndicationType iType)
    {
        return !activeSubscriptions.get(iType).isEmpty();
    }
    
    /**
     * Delivers all indications of given type to interested listeners
     * @param iType define the type of indication
     * @param indiInstance specify the indication instance
     */
    public void handleIndication(IndicationType iType, CIMInstance indiInstance)
    {
        ConcurrentHashMap<String, ArrayList<CIMInstance>> theList = activeSubscriptions.get(iType);
        synchronized (theList) {
            Enumeration<String> keys = theList.keys();
            while (keys.hasMoreElements()) {
                String qName = keys.nextElement();
                // Deliver to the subscriptions of every matching filter query
                FilterQuery fQ = filterQueryMap.get(qName);
                if (fQ.matchIndication(indiInstance)) {
                    ArrayList<CIMInstance> subsList = theList.get(qName);
                    mProviderHandle.deliverEvent(indiInstance,
                            subsList.toArray(new CIMInstance[subsList.size()]));
                }
            }
        }
    }
    
    /**
     * Creates an instance whose class is a subclass of
     * IndicationType.
     * It makes sure that all the required attributes
     * for building an Indication Instance is present.
     * Note that the SequenceNumber property is
     * automatically added. 
     * @param namespace String the subscription namespace
     * @param className String the classname of the indication type
     * @param identifier String
     * @param severity Integer
     * @param sourceInstance
     * @param previousInstance
     * @return CIMInstance
     */
    public synchronized CIMInstance createIndicationInstance(String namespace, String className,
                                                String identifier, Integer severity,
                                                CIMInstance sourceInstance, CIMInstance previousInstance)
    {
        ArrayList<CIMProperty> list = new ArrayList<CIMProperty>();
        
        list.add(new CIMProperty("IndicationTime", CIMDataType.DATETIME_T, new CIMDateTimeAbsolute(), false));
        list.add(new CIMProperty("SequenceNumber", CIMDataType.SINT64_T, Long.valueOf(mSequenceNumber++), false));
        if (null != identifier)
            list.add(new CIMProperty("IndicationIdentifier", CIMDataType.STRING_T, identifier, false));
        if (null != severity)
            list.add(new CIMProperty("PerceivedSeverity", CIMDataType.UINT16_T, new UnsignedInteger16(severity.intValue()), false));
        if (null != sourceInstance) {
            list.add(new CIMProperty("SourceInstance", CIMDataType.OBJECT_T, sourceInstance, false));
            if (null != sourceInstance.getObjectPath())
                list.add(new CIMProperty("SourceInstanceModelPath", CIMDataType.STRING_T, sourceInstance.getObjectPath().toString(), false));
        }
        if (null != previousInstance)
            list.add(new CIMProperty("PreviousInstance", CIMDataType.OBJECT_T, previousInstance, false));
        
        CIMObjectPath oPath = new CIMObjectPath(null, null, null, namespace, className, null);
        CIMProperty[] props = list.toArray(new CIMProperty[list.size()]);
        
        return new CIMInstance(oPath, props);
    }
    
    private final String mClassname;
    private final HashMap<String, FilterQuery> filterQueryMap;
    private final ProviderHandle mProviderHandle;
    private final ConcurrentHashMap<IndicationType, ConcurrentHashMap<String, ArrayList<CIMInstance>>> activeSubscriptions;
    
    private long mSequenceNumber;
    
    protected final Logger mLogger;
    
}
