/*
 * Replacement for the JSR 48 WBEM API (javax.wbem.client), written for this project because no
 * registry serves that API. Only the members the project calls are here.
 */
package javax.wbem.client;

import java.security.Principal;

/**
 * The user a client authenticates as.
 */
public class UserPrincipal implements Principal {

	private final String mName;

	public UserPrincipal(String name) {
		mName = name;
	}

	@Override
	public String getName() {
		return mName;
	}
}
