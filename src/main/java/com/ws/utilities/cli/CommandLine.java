package com.ws.utilities.cli;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of a tool's command line: arguments starting with '-' are options, an option that takes a
 * value reads the next argument, and the other arguments fill the commands in order.
 */
public class CommandLine {

	private final String mProgramName;
	private String mCopyright;
	private final List<CLICommand> mCommands = new ArrayList<>();
	private final List<String> mCommandValues = new ArrayList<>();
	private final Map<String, CLIOption> mOptions = new LinkedHashMap<>();
	private final Map<String, String> mOptionValues = new HashMap<>();

	public CommandLine(String programName) {
		mProgramName = programName;
	}

	public String getProgramName() {
		return mProgramName;
	}

	public void setCopyright(String copyright) {
		mCopyright = copyright;
	}

	public void addCommand(CLICommand command) {
		mCommands.add(command);
	}

	public void addOption(CLIOption option) {
		mOptions.put(option.getName(), option);
	}

	/**
	 * Prints the usage line, the copyright and each command and option with its description.
	 */
	public void displayHelp() {
		StringBuilder usage = new StringBuilder("Usage: " + mProgramName + " [options]");
		for (CLICommand cmd : mCommands) {
			usage.append(cmd.getValue() == null ? " <" + cmd.getName() + ">" : " [" + cmd.getName() + "]");
		}
		System.out.println(usage);
		System.out.println(mCopyright);
		for (CLICommand cmd : mCommands) {
			System.out.println("  " + cmd.getName() + "\t" + cmd.getDescription());
		}
		for (CLIOption opt : mOptions.values()) {
			System.out.println("  -" + opt.getName() + (opt.takesValue() ? " <value>" : "") + "\t" + opt.getDescription());
		}
	}

	/**
	 * Reads the arguments. An unknown option, an option missing its value or an argument beyond the
	 * commands prints the help and exits with -1.
	 */
	public void parse(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-")) {
				CLIOption opt = mOptions.get(arg.substring(1));
				if (opt == null || (opt.takesValue() && i + 1 == args.length)) {
					exitWithHelp();
				}
				mOptionValues.put(opt.getName(), opt.takesValue() ? args[++i] : null);
			} else if (mCommandValues.size() < mCommands.size()) {
				mCommandValues.add(arg);
			} else {
				exitWithHelp();
			}
		}
	}

	private void exitWithHelp() {
		displayHelp();
		System.exit(-1);
	}

	/**
	 * @return whether the option was given on the command line or set
	 */
	public boolean isOptionSelected(String name) {
		return mOptionValues.containsKey(name);
	}

	/**
	 * @return the value given or set, else the option's default, else null
	 */
	public String getOptionValue(String name) {
		String value = mOptionValues.get(name);
		CLIOption opt = mOptions.get(name);
		return value != null || opt == null ? value : opt.getValue();
	}

	/**
	 * Sets the option's value, as if it was given on the command line.
	 */
	public void setOptionValue(String name, String value) {
		mOptionValues.put(name, value);
	}

	public int numCommands() {
		return mCommands.size();
	}

	/**
	 * @return whether the command has no default, so that it must be given
	 */
	public boolean isCommandRequired(int index) {
		return mCommands.get(index).getValue() == null;
	}

	/**
	 * @return whether the command was given on the command line
	 */
	public boolean isCommandSet(int index) {
		return index < mCommandValues.size();
	}

	/**
	 * @return the command's given value, else its default, else null
	 */
	public String getCommandValue(int index) {
		return isCommandSet(index) ? mCommandValues.get(index) : mCommands.get(index).getValue();
	}
}
