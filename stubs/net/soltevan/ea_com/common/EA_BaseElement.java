package net.soltevan.ea_com.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Stand-in for the maker's EA binding: an EA object with notes, stereotypes and tagged values. */
public class EA_BaseElement extends EA_BaseObject
{
	public String Notes = "";
	public String Version = "";
	public String Visibility = "Public";
	public Date Created = null;
	public Date Modified = null;
	public String[] StereotypeList = new String[0];
	public List<EA_TaggedValue> TaggedValues = new ArrayList<EA_TaggedValue>();

	public String getNotes()
	{
		return Notes;
	}

	public String getVersion()
	{
		return Version;
	}

	public String getVisibility()
	{
		return Visibility;
	}

	public Date getCreated()
	{
		return Created;
	}

	public Date getModified()
	{
		return Modified;
	}
}
