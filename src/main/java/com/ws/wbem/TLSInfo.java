/*
 * Builds TLS settings for a WBEM server endpoint from the setting-data instance linked to an
 * adapter or protocol service through CIM_ElementSettingData. Each factory method walks that
 * association, rejects the whole setting if any enabled cipher suite fails validation, puts the
 * server base directory into the key and trust store paths, and decrypts the stored keystore
 * password. A missing association, invalid ciphers, a decryption failure or a WBEMException are
 * logged, and each makes the factory return null rather than a partly filled object.
 */
package com.ws.wbem;

import com.ws.utilities.Base64;
import com.ws.utilities.CipherUtilities;
import com.ws.wbem.jserver.JServerProperties;
import com.ws.wbem.jserver.JServerSettings;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.UnsignedInteger32;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.wbem.CloseableIterator;
import javax.wbem.WBEMException;
import javax.wbem.client.WBEMClient;

/**
 * Public fields are filled straight from setting-data properties by the static factories below, so
 * callers read them directly.
 */
public class TLSInfo {
    public boolean authReq;
    public String  keystoreFile;
    public String  keystorePassword;
    public String  truststoreFile;
    public String  ciphers[];

    static final UnsignedInteger32 maxObjects = new UnsignedInteger32(1);
    static final UnsignedInteger32 timeout    = new UnsignedInteger32(30);

    /**
     * Private, so instances come only from getTLSInfo or getProtocolServiceTLSInfo; every field
     * starts as false or null and is then set one by one.
     */
    private TLSInfo() {
        this(false, null, null, null, null);
    }
    
    private TLSInfo(boolean authReq, String keystoreFile, String keystorePassword,
            String truststoreFile, String ciphers[]) {
        this.authReq = authReq; this.keystoreFile = keystoreFile; this.keystorePassword = keystorePassword;
        this.truststoreFile = truststoreFile;  this.ciphers = ciphers;
    }

    /**
     * Follows the adapter's object path in the ManagedElement role to a CIM_SettingData in the
     * SettingData role and converts the first match; returns null on any failure.
     */
    public static TLSInfo getTLSInfo(WBEMClient adapterClient, CIMInstance adapterInst, Logger log) {
        
        TLSInfo ret = null;
        String basedir = JServerProperties.getBasedir();
        
        try {
            // Retrieve the SettingData that is associated with the Adapter.
            CloseableIterator<CIMInstance> settingDataIterator =
                adapterClient.associatorInstances(
                        adapterInst.getObjectPath(),
                        "CIM_ElementSettingData",
                        "CIM_SettingData",
                        "ManagedElement",
                        "SettingData",
                        null
                );
            
            // We only expect one SettingData per adapter
            if (settingDataIterator.hasNext()) {
                
                // Only the first associated instance is used; any others are ignored.
                CIMInstance settingDataInst = settingDataIterator.next();
                String ciphers[] = (String[])settingDataInst.getPropertyValue("EnabledCipherSuites");
                String invalid;
                
                // validateCiphers returns non-null when at least one suite is invalid, and then no
                // TLSInfo is built, so ret stays null.
                if (null != (invalid = CipherUtilities.validateCiphers(ciphers))) {
                    log.severe
                        ("the SettingData instances, " + settingDataInst.getObjectPath() +
                            ", contains the following invalid ciphers:" + invalid);
                } else {
                    ret = new TLSInfo();
                    ret.ciphers = ciphers;
                    // The property must be present, because unboxing a null Boolean throws
                    // NullPointerException, which the WBEMException handler below does not catch.
                    ret.authReq = (Boolean)settingDataInst.getPropertyValue("MutualAuthenticationRequired");
                    // Every "{0}" becomes the base directory, e.g. "{0}/keys/server.jks" with
                    // basedir "/opt/js" gives "/opt/js/keys/server.jks"; a null path stays null.
                    ret.keystoreFile = replaceSubString((String)settingDataInst.getPropertyValue("KeyStoreFile"), "{0}", basedir);
                    ret.truststoreFile = replaceSubString((String)settingDataInst.getPropertyValue("TrustStoreFile"), "{0}", basedir);
                    
                    String password = (String)settingDataInst.getPropertyValue("KeyStorePassword");
                    // A null or empty stored password leaves keystorePassword null, as set by the
                    // constructor.
                    if (null != password && password.length() > 0) {
                        try {
                            ret.keystorePassword = decryptPassword(password);
                        } catch(Exception e) {
                            log.log(Level.SEVERE,
                                    "Caught exception trying To decrypt keystore password in SettingData instance : " +
                                        settingDataInst.getObjectPath(), e);

                            // A password that cannot be decrypted discards the whole result, not
                            // just the password.
                            ret = null;
                        }
                    }
                }
            } else {
                log.warning("Could not find SettingDataClass for ObjectManagerAdapter : " + adapterInst.getObjectPath());
            }
            settingDataIterator.close();

        }
        catch (WBEMException e) {
            // Logs the adapter's class name; the association query failed, so no setting data was
            // read.
            log.log(Level.SEVERE, "Could not get SettingData instance that is associated to " +
                    "ObjectManagerAdapter: " + adapterInst.getClassName(), e);
        }
        
        return ret;
    }

    /**
     * Same flow as getTLSInfo, but starts from a service object path and asks for the result class
     * WS_ProtocolServiceSettingData after JServerSettings.replaceSchemaClassName has mapped it.
     */
    public static TLSInfo getProtocolServiceTLSInfo(WBEMClient adapterClient, CIMObjectPath svcPath, Logger log) {
        
        TLSInfo ret = null;
        String basedir = JServerProperties.getBasedir();
        
        try {
            // Retrieve the SettingData that is associated with the ProtocolService.
            CloseableIterator<CIMInstance> settingDataIterator =
                adapterClient.associatorInstances(
                        svcPath,
                        "CIM_ElementSettingData",
                        JServerSettings.replaceSchemaClassName("WS_ProtocolServiceSettingData"),
                        "ManagedElement",
                        "SettingData",
                        null
                );
            
            // We only expect one SettingData per protocol service
            if (settingDataIterator.hasNext()) {
                
                CIMInstance settingDataInst = settingDataIterator.next();
                String ciphers[] = (String[])settingDataInst.getPropertyValue("EnabledCipherSuites");
                String invalid;
                
                if (null != (invalid = CipherUtilities.validateCiphers(ciphers))) {
                    log.severe
                        ("the Protocol Service SettingData instances, " + settingDataInst.getObjectPath() +
                            ", contains the following invalid ciphers:" + invalid);
                } else {
                    ret = new TLSInfo();
                    ret.ciphers = ciphers;
                    ret.authReq = (Boolean)settingDataInst.getPropertyValue("MutualAuthenticationRequired");
                    ret.keystoreFile = replaceSubString((String)settingDataInst.getPropertyValue("KeyStoreFile"), "{0}", basedir);
                    ret.truststoreFile = replaceSubString((String)settingDataInst.getPropertyValue("TrustStoreFile"), "{0}", basedir);
                    
                    String password = (String)settingDataInst.getPropertyValue("KeyStorePassword");
                    if (null != password && password.length() > 0) {
                        try {
                            ret.keystorePassword = decryptPassword(password);
                        } catch(Exception e) {
                            log.log(Level.SEVERE,
                                    "Caught exception trying To decrypt keystore password in ProtocolService SettingData instance : " +
                                        settingDataInst.getObjectPath(), e);

                            ret = null;
                        }
                    }
                }
            } else {
                log.warning("Could not find SettingData instance for ProtocolService: " + svcPath.getObjectName());
            }
            settingDataIterator.close();

        }
        catch (WBEMException e) {
            log.log(Level.SEVERE, "Could not get SettingData instance that is associated to " +
                    "ProtocolService: " + svcPath.getObjectName(), e);
        }
        
        return ret;
    }

    /**
     * Replaces every occurrence of subStr in seedStr, searching again from the start after each
     * replacement; a null argument returns seedStr unchanged.
     */
    private static String replaceSubString(String seedStr, String subStr, String replaceWithStr) {
        if(subStr == null || replaceWithStr == null || seedStr == null)
            return seedStr;
        StringBuffer seedBuffer = new StringBuffer(seedStr);
        int index = seedBuffer.indexOf(subStr);
        while(index >= 0) {
            seedBuffer.replace(index, index + subStr.length(), replaceWithStr);
            index = seedBuffer.indexOf(subStr);
        }
        return seedBuffer.toString();
    }

    /**
     * Decrypts a Base64 encoded, DESede encrypted keystore password.
     */
    private static String decryptPassword(String encryptedPassword) throws Exception {
        String unencryptedString;

        // The key material is this fixed string, so it must match the key used when the stored
        // passwords were encrypted.
        String secretKey = "<DESEDE_MAGIC_KEY_PLACEHOLDER>";

           // DESedeKeySpec reads the first 24 of these UTF-8 bytes and throws InvalidKeyException
           // if there are fewer.
           byte[] keyBytes = secretKey.getBytes("UTF8");

        // Prepare the parameter to the SecretKeyFactory.
        DESedeKeySpec key = new DESedeKeySpec(keyBytes);
        // The factory turns the raw key spec into a SecretKey that the cipher accepts.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey desKey = keyFactory.generateSecret(key);

        // Create desCipher
        Cipher desCipher = Cipher.getInstance("DESede");
        // Naming only "DESede" leaves the mode and padding to the provider's defaults, which must
        // match how the password was encrypted.
        desCipher.init(Cipher.DECRYPT_MODE, desKey);

        // The stored value is Base64 text; the decoded bytes are decrypted and turned into a
        // String with the platform default charset, then trimmed of leading and trailing
        // whitespace.
        byte[] ciphertext = Base64.decode(encryptedPassword);
        unencryptedString = new String(desCipher
            .doFinal(ciphertext)).trim();
        return unencryptedString;
    }
}
