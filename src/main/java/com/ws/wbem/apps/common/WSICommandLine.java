package com.ws.wbem.apps.common;

import com.ws.utilities.Resources;
import com.ws.utilities.cli.CLICommand;
import com.ws.utilities.cli.CLIOption;
import com.ws.utilities.cli.CommandLine;
import com.ws.utilities.cli.PasswordField;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;
import javax.wbem.client.WBEMClient;

public class WSICommandLine extends CommandLine {
    
    private static final String PROMPT_PASSWORD         = "Enter your password: ";
    private static final String KEYSTORE_PROMPT_PASSWORD= "Enter your KeyStore password: ";
    /**
     * Base name of the bundle behind res; every command and option text is loaded from it by key.
     */
    private static final String BUNDLE                  = "com.ws.wbem.apps.common.WSICommandLine";
    
    private final Resources res = new Resources(BUNDLE);

    public WSICommandLine(String cmdline) {
        super(cmdline);
        setCopyright(res.loadString("COPYRIGHT"));
    }
    
    private void addCommand(String name) {
        String value = "";
        try {
            // Keys use the upper-cased name, e.g. "list" reads CMD_LIST_VALUE, CMD_LIST and
            // CMD_LIST_DESC; only the _VALUE lookup is guarded, so a missing label or description
            // key throws.
            value = res.loadString("CMD_" + name.toUpperCase() + "_VALUE");
        } catch (Exception e) {
            value = null;
        }
        CLICommand cmd = new CLICommand(res.loadString("CMD_" + name.toUpperCase()), 
        res.loadString("CMD_" + name.toUpperCase() + "_DESC"));
        // A value that is empty or a single space is loaded but not set on the command.
        if (value != null && value.length() != 0 && !value.equals(" ")) {
            cmd.setValue(value);
        }
        super.addCommand(cmd);
    }
    
    private void addOption(String name) {
        String value = "";
        try {
            value = res.loadString("OPT_" + name.toUpperCase() + "_VALUE");
        } catch (Exception e) {
            value = null;
        }
        // The option keeps its name as given while its text key is upper-cased; the third argument
        // is true whenever the _VALUE key loaded without an exception, even if its text is empty
        // or a space.
        CLIOption opt = new CLIOption(name, res.loadString("OPT_" + name.toUpperCase()), value != null);
        if (value != null && value.length() != 0 && !value.equals(" ")) {
            opt.setValue(value);
        }
        super.addOption(opt);
    }
    
    
    public void displayVersion() {
        String verName, verVersion;
        
        System.out.println(getProgramName());
        // getPackage finds a package only if a class from it is loaded; title and version come
        // from the jar manifest and print as "null" when absent.
        Package pkg = Package.getPackage("com.ws.wbem.apps.common");
        if (pkg != null) {
            verVersion  = pkg.getImplementationVersion();
            verName     = pkg.getImplementationTitle();
            System.out.println(verName + " " + verVersion);
            System.out.println();
        }
        
        pkg = Package.getPackage("javax.wbem.client");
        if (pkg != null) {
            verName     = pkg.getImplementationTitle();
            verVersion  = pkg.getImplementationVersion();
            System.out.println(verName + " " + verVersion);
            System.out.println();
        }
        // Ends the JVM with status 0 itself, so nothing after a call to this method runs.
        System.exit(0);
    }
    
    
    /**
     * Reads the u and p values, so call it after parse, which fills p from a prompt when only u
     * was given.
     */
    public Subject getSubject() {
        Subject subject = new Subject();
        UserPrincipal up = new UserPrincipal(getOptionValue("u"));
        PasswordCredential pc = new PasswordCredential(getOptionValue("p"));
        subject.getPrincipals().add(up);
        subject.getPrivateCredentials().add(pc);
        return subject;
    }
    
    
    public void initClientSettings(WBEMClient client) {
        // Proxy settings are JVM system properties, so they apply to the whole process, not only
        // this client.
        if (isOptionSelected("ph")) {
            System.setProperty("http.proxyHost", getOptionValue("ph"));
        }
        if (isOptionSelected("pp")) {
            System.setProperty("http.proxyPort", getOptionValue("pp"));
        }
        if (isOptionSelected("nc")) {
            // Runs only when nc is selected, so the value written is always "false"; without nc
            // the chunking property is left untouched.
            client.setProperty("javax.wbem.chunking", Boolean.toString(!isOptionSelected("nc")));
        }
        // These five are written whether or not their options were given, each taking whatever
        // getOptionValue returns.
        client.setProperty("javax.wbem.client.log.console.enabled", getOptionValue("d"));
        client.setProperty("javax.wbem.client.ciphers", getOptionValue("sc"));
        client.setProperty("javax.wbem.client.trustStore", getOptionValue("tf"));
        client.setProperty("javax.wbem.client.keyStore", getOptionValue("kf"));
        client.setProperty("javax.wbem.client.keyStorePassword", getOptionValue("kp"));
    }

    @Override
    public void parse(String[] args) {
        super.parse(args);
        if (isOptionSelected("h")) {
            displayHelp();
            System.exit(0);
        }
        if (isOptionSelected("v")) {
            displayVersion();
            System.exit(0);
        }

        // Check Key Store/Password
        if (isOptionSelected("tf") && isOptionSelected("kf")) {
            // The keystore password is asked for only when both store files were given and kp was
            // not; a read error stores null for kp.
            if (!isOptionSelected("kp")) {
                char[] pwd = null;
                try {
                    pwd = PasswordField.getPassword(System.in, KEYSTORE_PROMPT_PASSWORD);
                } catch (IOException e) {
                    pwd = null;
                }
                setOptionValue("kp", null == pwd ? null : String.valueOf(pwd));
            }
        }
        
        // Check Password
        if (isOptionSelected("u")) {
            // Same rule for the user password: asked for only when u is given without p.
            if (!isOptionSelected("p")) {
                char[] pwd = null;
                try {
                    pwd = PasswordField.getPassword(System.in, PROMPT_PASSWORD);
                } catch (IOException e) {
                    pwd = null;
                }
                setOptionValue("p", null == pwd ? null : String.valueOf(pwd));
            }
        }
        for (int x = 0; x < numCommands(); x++) {
            // Any required command left unset prints help and exits with status -1.
            if (isCommandRequired(x) && !isCommandSet(x)) {
                displayHelp();
                System.exit(-1);
            }
        }
    }
    
    public void setCommands(String[] commands) {
        for (String cmd : commands) {
            addCommand(cmd);            
        }    
    }
    
    public void setOptions(String[] options) {
        for (String opt : options) {
            addOption(opt);
        }
    }
    
}
