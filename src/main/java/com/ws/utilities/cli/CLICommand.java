package com.ws.utilities.cli;

/**
 * A positional argument of a command line. A command without a default value is required.
 */
public class CLICommand {

	private final String mName;
	private final String mDescription;
	private String mValue;

	public CLICommand(String name, String description) {
		mName = name;
		mDescription = description;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	/**
	 * @return the default value, or null where there is none
	 */
	public String getValue() {
		return mValue;
	}

	/**
	 * Sets the default value.
	 */
	public void setValue(String value) {
		mValue = value;
	}
}
