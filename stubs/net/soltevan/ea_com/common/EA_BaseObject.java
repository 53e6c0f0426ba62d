package net.soltevan.ea_com.common;

import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/**
 * Stand-in for the maker's binding of EA's automation API: an EA object, filled in memory by the
 * caller, with the object that an export made of it.
 */
public class EA_BaseObject
{
	public String Name = "";
	private Object extObj = null;

	public String getName()
	{
		return Name;
	}

	public Object ExtObj()
	{
		return extObj;
	}

	public void setExtObj(Object obj)
	{
		extObj = obj;
	}

	/** objects that have no visit accept nothing */
	public void accept(EA_BaseVisitor visitor)
	{
	}
}
