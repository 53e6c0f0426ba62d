package net.soltevan.ea_com.element;

import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.factory.EA_ObjectFactory;

/** Stand-in for the maker's EA binding: an EA element, known to EA_ObjectFactory by its name. */
public class EA_Element extends EA_BaseElement
{
	public String Author = "";
	public String Complexity = "";
	public String Status = "";

	public EA_Element()
	{
		EA_ObjectFactory.addElement(this);
	}

	public String getAuthor()
	{
		return Author;
	}

	public String getComplexity()
	{
		return Complexity;
	}

	public String getStatus()
	{
		return Status;
	}
}
