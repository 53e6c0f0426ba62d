package net.soltevan.ea_com.element;

import net.soltevan.ea_com.common.EA_BaseObject;

/** Stand-in for the maker's EA binding: an EA constraint, such as an OCL invariant. */
public class EA_Constraint extends EA_BaseObject
{
	public String Type = "";
	public String Notes = "";

	public String getType()
	{
		return Type;
	}

	public String getNotes()
	{
		return Notes;
	}
}
