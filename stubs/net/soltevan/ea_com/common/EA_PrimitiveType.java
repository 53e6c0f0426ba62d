package net.soltevan.ea_com.common;

import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: an EA type name that is no classifier, such as "int". */
public class EA_PrimitiveType extends EA_BaseObject
{
	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
