/*
 * Replacement for the JSR 48 WBEM API (javax.wbem.client), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem.client;

/**
 * The password a client authenticates with.
 */
public class PasswordCredential {

	private final char[] mPassword;

	public PasswordCredential(String password) {
		mPassword = password == null ? null : password.toCharArray();
	}

	public char[] getUserPassword() {
		return mPassword;
	}
}
