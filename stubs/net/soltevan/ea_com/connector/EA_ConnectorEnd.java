package net.soltevan.ea_com.connector;

import java.util.ArrayList;
import java.util.List;

import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.element.EA_Element;

/**
 * Stand-in for the maker's EA binding: an end of an EA connector. Its values are those of the
 * association end that End types; Aggregation is 0 none, 1 shared, 2 composite, Upper -1 many.
 */
public class EA_ConnectorEnd extends EA_BaseElement
{
	public EA_Element End = null;
	public String Role = "";
	public int Lower = 1;
	public int Upper = 1;
	public int Aggregation = 0;
	public boolean IsNavigable = true;
	public boolean IsOrdered = false;
	public boolean AllowDuplicates = false;
	public List<EA_Qualifier> Qualifiers = new ArrayList<EA_Qualifier>();

	public EA_Element getEnd()
	{
		return End;
	}

	public boolean isOrdered()
	{
		return IsOrdered;
	}

	public boolean allowDuplicates()
	{
		return AllowDuplicates;
	}
}
