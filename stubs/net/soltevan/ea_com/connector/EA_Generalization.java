package net.soltevan.ea_com.connector;

import net.soltevan.ea_com.common.EA_BaseObject;
import net.soltevan.ea_com.element.EA_Element;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: a generalization of a classifier to its General element. */
public class EA_Generalization extends EA_BaseObject
{
	public EA_Element General = null;

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
