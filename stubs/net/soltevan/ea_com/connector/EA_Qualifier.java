package net.soltevan.ea_com.connector;

/** Stand-in for the maker's EA binding: a qualifier of a connector end, typed by an EA type name. */
public class EA_Qualifier
{
	public String name;
	public String type;

	public EA_Qualifier(String name, String type)
	{
		this.name = name;
		this.type = type;
	}
}
