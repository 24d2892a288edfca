package com.ws.utilities.cli;

/**
 * An option of a command line, given as -name, followed by a value where it takes one.
 */
public class CLIOption {

	private final String mName;
	private final String mDescription;
	private final boolean mTakesValue;
	private String mValue;

	public CLIOption(String name, String description, boolean takesValue) {
		mName = name;
		mDescription = description;
		mTakesValue = takesValue;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public boolean takesValue() {
		return mTakesValue;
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
