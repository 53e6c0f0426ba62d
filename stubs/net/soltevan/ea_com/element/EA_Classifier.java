package net.soltevan.ea_com.element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltevan.ea_com.common.EA_BaseObject;
import net.soltevan.ea_com.element.runstate.EA_RunState;
import net.soltevan.ea_com.element_features.EA_Attribute;
import net.soltevan.ea_com.element_features.EA_Method;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: an EA class, or an interface when Type is "Interface". */
public class EA_Classifier extends EA_Element
{
	public String Type = "Class";
	public String ElementGUID = null;
	public boolean IsLeaf = false;
	public List<EA_BaseObject> Generalizations = new ArrayList<EA_BaseObject>();
	public List<EA_Attribute> Attributes = new ArrayList<EA_Attribute>();
	public List<EA_Method> Methods = new ArrayList<EA_Method>();
	/** run states by the name of the attribute that they set */
	public Map<String, EA_RunState> RunStates = new HashMap<String, EA_RunState>();
	public List<EA_Element> Elements = new ArrayList<EA_Element>();
	public List<EA_Constraint> Constraints = new ArrayList<EA_Constraint>();

	public boolean isLeaf()
	{
		return IsLeaf;
	}

	public String getElementGUID()
	{
		return ElementGUID;
	}

	public List<EA_BaseObject> getGeneralizations()
	{
		return Generalizations;
	}

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
