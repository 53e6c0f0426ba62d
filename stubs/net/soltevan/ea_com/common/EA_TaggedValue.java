package net.soltevan.ea_com.common;

/** Stand-in for the maker's EA binding: an EA tagged value, which may refer to an EA element. */
public class EA_TaggedValue
{
	public String Name = "";
	public String Value = "";
	public EA_BaseObject ReferencedElement = null;

	public EA_TaggedValue(String name, String value)
	{
		Name = name;
		Value = value;
	}

	public String getName()
	{
		return Name;
	}

	public String Value()
	{
		return Value;
	}

	public EA_BaseObject getReferencedElement()
	{
		return ReferencedElement;
	}
}
