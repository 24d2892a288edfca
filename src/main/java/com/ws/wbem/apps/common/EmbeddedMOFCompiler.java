/*
 * Acts as the storage back end for a MOF compile. parseMOF gives MOFCompiler.parseMOF a private
 * WBEMClient. That client sends create and set calls to the outer on* hooks, and sends class and
 * qualifier lookups through the handle field. Only standalone() fills handle, by building a
 * ProviderClient over a directory, so it must run before parseMOF for lookups to reach a
 * repository. By default the hooks store nothing: created classes and qualifier types are dropped,
 * and a created instance just reports its own path. The handle is closed after each compile.
 */
package com.ws.wbem.apps.common;

import com.ws.wbem.apps.mofcompiler.MOFCompiler;
import com.ws.wbem.jserver.ProviderClient;

import java.util.Locale;

import javax.cim.CIMArgument;
import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;
import javax.cim.UnsignedInteger32;
import javax.security.auth.Subject;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.EnumerateResponse;
import javax.wbem.client.WBEMClient;

/**
 * Subclass is responsible for all methods used by the 
 * MOFCompiler class to actually manipulate data in a 
 * CIM Object Manager.
 */
public class EmbeddedMOFCompiler {      
    /**
     * Shared by the hooks and the inner client; null until standalone() assigns it, and each later
     * standalone() call replaces it.
     */
    private WBEMClient handle;
    
    /**
     * Subclass should implement this method to actually create an instance.
     * Subclass should verify that the instance doesn't exist before creating the instance.
     * 
     * @param cimInstance The CIMInstance to create
     * @return The CIMObjectPath of the newly created instance.
     */
    public CIMObjectPath onCreateInstance(CIMInstance cimInstance) {
        // Nothing is stored; the instance's own path is returned, so without an override the
        // compiler gets back the path it passed in.
        return cimInstance.getObjectPath();
    }
    
    
    /**
     * Receives each class the compiler creates; by default the class is discarded.
     */
    public void onCreateClass(CIMClass cimc) {
        // noop
    }
    
    
    public CIMClass onGetClass(CIMObjectPath path, boolean localOnly, boolean deep, boolean classOrigin,  
            String[] propertyList) throws WBEMException {
        // Passes the lookup straight to handle, so a NullPointerException results if standalone()
        // has not been called, and a WBEMException from the repository reaches the compiler.
        return handle.getClass(path, localOnly, deep, classOrigin, propertyList);
    }
    
    
    public CloseableIterator<CIMObjectPath> onEnumerateClassNames(CIMObjectPath path, boolean deep) throws WBEMException{
        // Without an override, the compiler's enumerateClassNames call receives null instead of an
        // iterator.
        return null;
    }

    
    /**
     * Receives each qualifier type the compiler declares; discarded by default.
     */
    public void onSetQualifierType(CIMQualifierType<?> cqf) {
        // noop
    }
    
    
    public CIMQualifierType<?> onGetQualifierType(CIMObjectPath path) throws WBEMException {
        CIMQualifierType<?> cqt = null;
        // Any exception is swallowed here, including a WBEMException from the repository or a
        // NullPointerException while handle is still null, so every failure reaches the compiler
        // as a null result.
        try {
            cqt = handle.getQualifierType(path);
        } catch (Exception e) {
        }        
        return cqt;
    }
    
    
    /**
     * Compile MOF
     * 
     * @param fileNames Array of file names
     * @throws Exception
     */
    public void parseMOF(String[] fileNames) throws Exception {
        // A fresh adapter for each compile; it has no state of its own and works on the outer
        // handle and hooks.
        MOFInterfaceImp mofInterfaceImp = new MOFInterfaceImp();
        try {
            // Every read and write the compiler makes goes through the adapter, so the on* hooks
            // decide where compiled classes, instances and qualifiers end up.
            MOFCompiler.parseMOF(fileNames, true, mofInterfaceImp);
        } finally {
            // This closes the shared handle, so the client from standalone() is closed once
            // compilation returns or fails. Call standalone() again before another compile.
            mofInterfaceImp.close();
        }
    }
    

    /**
     * Create a stand-alone CIM Object Manager
     *  
     * @return WBEMClient The stand-alone CIM Object Manager
     */
    public WBEMClient standalone() throws WBEMException {
        // Uses the current working directory as the repository directory.
        return standalone(".");
    }
    
    
    /**
     * Create a stand-alone CIM Object Manager
     *  
     * @return WBEMClient The stand-alone CIM Object Manager
     */
    public WBEMClient standalone(String directory) throws WBEMException {
        // Set JVM-wide before the ProviderClient is built, so the value is visible while its
        // constructor runs, and it stays set for the rest of the process.
        System.setProperty("passAllProviderCheck", "true");
        // Any handle from an earlier call is replaced here, not closed; closing happens at the end
        // of parseMOF.
        handle = new ProviderClient(directory);
        return handle;
    }

    
    /**
     * Inner, non-static class, so it reads the outer handle and calls the outer hooks. Creates,
     * class and qualifier lookups, and class-name enumeration go to the hooks. Deletes, modifies
     * and locale or property setters do nothing, most enumerations return null, and getInstance,
     * invokeMethod, execQueryInstances and getInstances throw.
     */
    private class MOFInterfaceImp implements WBEMClient {
        
        /**
         * Closes the shared outer handle; the null check lets a compile finish without
         * standalone() having been called.
         */
        public void close() {
            if (handle != null) {
                handle.close();
            }
        }
        
        public void createClass(CIMClass cimc) throws WBEMException {
            onCreateClass(cimc);
        }
        
        public CIMObjectPath createInstance(CIMInstance cimi) throws WBEMException {
            return onCreateInstance(cimi);
        }
        
        public void deleteClass(CIMObjectPath cimop) throws WBEMException {
            // noop
        }
        
        public void deleteInstance(CIMObjectPath cimop) throws WBEMException {
            // noop
        }
        
        public void deleteQualifierType(CIMObjectPath cimop) throws WBEMException {
            // noop
        }
        
        public CloseableIterator<CIMQualifierType<?>> enumerateQualifierTypes(CIMObjectPath cimop) throws WBEMException {
            return null;
        }
        
        public CloseableIterator<CIMObjectPath> enumerateClassNames(CIMObjectPath cimop, boolean bln) throws WBEMException {
            return onEnumerateClassNames(cimop, bln);
        }
        
        public CloseableIterator<CIMClass> enumerateClasses(CIMObjectPath cimop, boolean bln, boolean bln0, boolean bln1, boolean bln2) throws WBEMException {
            return null;
        }
        
        public CloseableIterator<CIMInstance> enumerateInstances(CIMObjectPath cimop, String[] string) throws WBEMException {
            return null;
        }
        
        public CloseableIterator<CIMInstance> execQuery(CIMObjectPath cimop, String string, String string0) throws WBEMException {
            return null;
        }
        
        public CIMClass getClass(CIMObjectPath cimop, boolean bln, boolean bln0, boolean bln1, String[] string) throws WBEMException {
            return onGetClass(cimop, bln, bln0, bln1, string);
        }
        
        public CIMInstance getInstance(CIMObjectPath cimop, String[] string) throws WBEMException {
            // Reported as a WBEMException with CIM_ERR_NOT_SUPPORTED, so a caller catching CIM
            // errors handles it, unlike the UnsupportedOperationException thrown by the later
            // query methods.
            throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
        }
        
        public CIMQualifierType<?> getQualifierType(CIMObjectPath cimop) throws WBEMException {
            // May be null when the repository lookup failed, as onGetQualifierType turns every
            // failure into null.
            return onGetQualifierType(cimop);
        }
        
        public Object invokeMethod(CIMObjectPath cimop, String string, CIMArgument<?>[] cims, CIMArgument<?>[] cims0) throws WBEMException {
            throw new WBEMException(WBEMException.CIM_ERR_NOT_SUPPORTED);
        }
        
        public void modifyClass(CIMClass cimc) throws WBEMException {
            // noop
        }
        
        public void modifyInstance(CIMInstance cii, String[] strings) throws WBEMException {
            // noop
        }
        
        public void setQualifierType(CIMQualifierType<?> cqt) throws WBEMException {
            onSetQualifierType(cqt);
        }
        
        public void initialize(CIMObjectPath path, Subject subject, Locale[] locales) throws WBEMException {
            // noop
        }
        
        public void setLocales(Locale[] locales) {
            // noop
        }
        
        public void setProperty(String name, String value) {
            // noop
        }
        
        public String getProperty(String arg0) {
            // No properties are kept, so every name reads back as null; setProperty above discards
            // values.
            return null;
        }

        public EnumerateResponse<CIMInstance> enumerateInstances(CIMObjectPath arg0, String[] arg1, String arg2, String arg3,
                UnsignedInteger32 arg4, boolean arg5, UnsignedInteger32 arg6) throws WBEMException {
            return null;
        }

        public EnumerateResponse<CIMInstance> associators(CIMObjectPath arg0, String arg1, String arg2, String arg3, String arg4,
                String[] arg5, String arg6, String arg7, UnsignedInteger32 arg8, boolean arg9, UnsignedInteger32 arg10) throws WBEMException {
            return null;
        }

        public EnumerateResponse<CIMInstance> references(CIMObjectPath arg0, String arg1, String arg2, String[] arg3, String arg4, String arg5,
                UnsignedInteger32 arg6, boolean arg7, UnsignedInteger32 arg8) {
            return null;
        }

        public EnumerateResponse<CIMObjectPath> getInstancePaths(CIMObjectPath arg0, String arg1, UnsignedInteger32 arg2)
                throws WBEMException {
            return null;
        }

        public EnumerateResponse<CIMInstance> getInstancesWithPath(CIMObjectPath arg0, String arg1, UnsignedInteger32 arg2)
                throws WBEMException {
            return null;
        }

        public void closeEnumeration(CIMObjectPath arg0, String arg1) throws WBEMException {
            // noop
        }

        public EnumerateResponse<CIMInstance> execQueryInstances(CIMObjectPath arg0, String arg1, String arg2, boolean arg3,
                UnsignedInteger32 arg4, boolean arg5, UnsignedInteger32 arg6, CIMClass arg7) throws WBEMException {
            // An unchecked exception, so it escapes a caller that only catches WBEMException.
            throw new UnsupportedOperationException();
        }

        public EnumerateResponse<CIMInstance> getInstances(CIMObjectPath arg0, String arg1, UnsignedInteger32 arg2) throws WBEMException {
            throw new UnsupportedOperationException();
        }

        /**
         * Association and reference lookups from here on return null, so the compiler gets no
         * related classes or instances.
         */
        public CloseableIterator<CIMClass> associatorClasses(CIMObjectPath arg0, String arg1, String arg2, String arg3, String arg4, boolean arg5,
                boolean arg6, String[] arg7) throws WBEMException {
            return null;
        }

        public CloseableIterator<CIMInstance> associatorInstances(CIMObjectPath arg0, String arg1, String arg2, String arg3, String arg4,
                String[] arg5) throws WBEMException {
            return null;
        }

        public CloseableIterator<CIMClass> referenceClasses(CIMObjectPath arg0, String arg1, String arg2, boolean arg3, boolean arg4,
                String[] arg5) throws WBEMException {
            return null;
        }

        public CloseableIterator<CIMInstance> referenceInstances(CIMObjectPath arg0, String arg1, String arg2, String[] arg3) throws WBEMException {
            return null;
        }
    } // MOFInterfaceImp
}
