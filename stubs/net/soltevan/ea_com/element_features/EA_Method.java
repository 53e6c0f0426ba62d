package net.soltevan.ea_com.element_features;

import java.util.ArrayList;
import java.util.List;

import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: an EA method; its return type is a "return" parameter. */
public class EA_Method extends EA_BaseElement
{
	public String MethodGUID = null;
	public List<EA_Parameter> Parameters = new ArrayList<EA_Parameter>();

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
