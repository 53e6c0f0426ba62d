package net.soltevan.ea_com.element_features;

import net.soltevan.ea_com.common.EA_BaseObject;
import net.soltevan.ea_com.common.EA_PrimitiveType;
import net.soltevan.ea_com.element.EA_Element;
import net.soltevan.ea_com.factory.EA_ObjectFactory;

/**
 * Stand-in for the maker's EA binding: a parameter of an EA method, typed as EA_Attribute is.
 * Kind is "in", "inout", "out" or "return".
 */
public class EA_Parameter extends EA_BaseObject
{
	public String Kind = "in";
	public String Type = "";
	public EA_Element Classifier = null;
	public String Default = "";

	public boolean isClassifier()
	{
		return Classifier != null;
	}

	public EA_PrimitiveType getPrimitiveType()
	{
		return EA_ObjectFactory.getPrimitiveType(Type);
	}

	public String getDefault()
	{
		return Default;
	}
}
