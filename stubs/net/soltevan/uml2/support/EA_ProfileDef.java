package net.soltevan.uml2.support;

/** Stand-in for the maker's profile definition: a profile name (value) for a package or stereotype name (context). */
public class EA_ProfileDef
{
	private String context;
	private String value;

	public EA_ProfileDef(String context, String value)
	{
		this.context = context;
		this.value = value;
	}

	public String getContext()
	{
		return context;
	}

	public String getValue()
	{
		return value;
	}
}
