package net.soltevan.ea_com.element.runstate;

import net.soltevan.ea_com.common.EA_BaseObject;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: an EA run state, the Value of the attribute Name. */
public class EA_RunState extends EA_BaseObject
{
	public String Value = "";

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
