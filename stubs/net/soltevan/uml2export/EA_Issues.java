package net.soltevan.uml2export;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the maker's issue list: keeps the errors and warnings of an export for the caller. */
public class EA_Issues
{
	public List<String> Errors = new ArrayList<String>();
	public List<String> Warnings = new ArrayList<String>();

	public void addError(String msg)
	{
		Errors.add(msg);
	}

	public void addWarning(String msg)
	{
		Warnings.add(msg);
	}
}
