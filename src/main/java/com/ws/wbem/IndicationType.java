package com.ws.wbem;

public enum IndicationType
{
    /**
     * potentially a bitmask - start identifying types by offset
     */
    InstanceCreation(0),
    InstanceDeletion(1),
    InstanceModification(2),
    InstanceRead(3),
    InstanceMethodCall(4),
    ClassCreation(5),
    ClassDeletion(6),
    ClassModification(7),
    Process(0);
    
    IndicationType(int i) { mOffset = i; }
    
    /**
     * 
     * @return returns the offset for this enum type
     */
    public int getOffset() { return mOffset; }
    
    /**
     * 
     * @return True if indication type is an instance indication
     */
    
    public boolean isInstanceIndication()
    {
        return equals(InstanceCreation) || equals(InstanceDeletion) ||
        equals(InstanceModification) || equals(InstanceRead) ||
        equals(InstanceMethodCall);
    }
    
    /**
     * 
     * @return true if indication type is a class indication
     */
    
    public boolean isClassIndication()
    {
        return equals(ClassCreation) || equals(ClassDeletion) || equals(ClassModification);
    }
    
    /**
     * 
     * @return true if indication type is a process indication
     */
    
    public boolean isProcessIndication()
    {
        return equals(Process);
    }
    
    /**
     * Finds IndicationType by name
     * @param className
     * @return IndicationType
     */
    public static IndicationType getIndicationTypeByClassName(String className)
    {
        IndicationType type = null;
        if (null != className) {
            String lCName = className.toLowerCase();
            if (lCName.equals(CN_INSTANCEMODIFICATION))
                type = InstanceModification;
            else if (lCName.equals(CN_INSTANCEDELETION))
                type = InstanceDeletion;
            else if (lCName.equals(CN_INSTANCECREATION))
                type = InstanceCreation;
            else if (lCName.equals(CN_INSTANCEMETHODCALL))
                type = InstanceMethodCall;
            else if (lCName.equals(CN_INSTANCEREAD))
                type = InstanceRead;
            else if (lCName.equals(CN_CLASSCREATION))
                type = ClassCreation;
            else if (lCName.equals(CN_CLASSDELETION))
                type = ClassDeletion;
            else if (lCName.equals(CN_CLASSMODIFICATION))
                type = ClassModification;
        }
        return type;
    }
    /**
     * member offset defines bit mask offset for composite
     * indication types.
     */
    private final int mOffset;
    
    public static final String CN_CLASSCREATION = "CIM_ClassCreation".toLowerCase();
    public static final String CN_CLASSDELETION = "CIM_ClassDeletion".toLowerCase();
    public static final String CN_CLASSMODIFICATION = "CIM_ClassModification".toLowerCase();
    public static final String CN_INSTANCECREATION = "CIM_InstCreation".toLowerCase();
    public static final String CN_INSTANCEDELETION = "CIM_InstDeletion".toLowerCase();
    public static final String CN_INSTANCEMETHODCALL = "CIM_InstMethodCall".toLowerCase();
    public static final String CN_INSTANCEMODIFICATION = "CIM_InstModification".toLowerCase();
    public static final String CN_INSTANCEREAD = "CIM_InstRead".toLowerCase();
}
