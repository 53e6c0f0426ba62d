/*
 * Keeps an attribute's settings in public fields that the caller fills. The getters return them as
 * stored, and getPrimitiveType fetches the factory's shared type object for the Type text.
 */
package net.soltevan.ea_com.element_features;

import java.util.ArrayList;
import java.util.List;

import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.common.EA_PrimitiveType;
import net.soltevan.ea_com.element.EA_Constraint;
import net.soltevan.ea_com.element.EA_Element;
import net.soltevan.ea_com.factory.EA_ObjectFactory;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/**
 * Stand-in for the maker's EA binding: an EA attribute, typed by its Classifier, or when that is
 * null by the EA type name Type. UpperBound -1 is many.
 */
public class EA_Attribute extends EA_BaseElement
{
	public String Type = "";
	public EA_Element Classifier = null;
	public String Default = "";
	public String AttributeGUID = null;
	public int LowerBound = 1;
	public int UpperBound = 1;
	public boolean IsStatic = false;
	public boolean IsOrdered = false;
	public boolean IsConst = false;
	public boolean IsDerived = false;
	public boolean AllowDuplicates = false;
	public List<EA_Constraint> Constraints = new ArrayList<EA_Constraint>();

	public boolean isClassifier()
	{
		return Classifier != null;
	}

	public EA_Element getClassifier()
	{
		return Classifier;
	}

	public EA_PrimitiveType getPrimitiveType()
	{
		return EA_ObjectFactory.getPrimitiveType(Type);
	}

	public String getDefault()
	{
		return Default;
	}

	public String getAttributeGUID()
	{
		return AttributeGUID;
	}

	public int getLowerBound()
	{
		return LowerBound;
	}

	public int getUpperBound()
	{
		return UpperBound;
	}

	public boolean isStatic()
	{
		return IsStatic;
	}

	public boolean isOrdered()
	{
		return IsOrdered;
	}

	public boolean isConst()
	{
		return IsConst;
	}

	public boolean isDerived()
	{
		return IsDerived;
	}

	public boolean allowDuplicates()
	{
		return AllowDuplicates;
	}

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
