package net.soltevan.ea_com.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltevan.ea_com.common.EA_PrimitiveType;
import net.soltevan.ea_com.element.EA_Element;

/**
 * Stand-in for the maker's EA object factory: finds the elements made in memory by name, the
 * latest first, and keeps one EA_PrimitiveType per type name.
 */
public class EA_ObjectFactory
{
	private static List<EA_Element> elements = new ArrayList<EA_Element>();
	private static Map<String, EA_PrimitiveType> types = new HashMap<String, EA_PrimitiveType>();

	public static void addElement(EA_Element elem)
	{
		elements.add(elem);
	}

	/** null when no element has this name */
	public static EA_Element getElementByName(String name)
	{
		for (int i = elements.size() - 1; i >= 0; i--)
			if (elements.get(i).getName().equals(name))
				return elements.get(i);
		return null;
	}

	public static EA_PrimitiveType getPrimitiveType(String name)
	{
		if (!types.containsKey(name))
		{
			EA_PrimitiveType type = new EA_PrimitiveType();
			type.Name = name;
			types.put(name, type);
		}
		return types.get(name);
	}
}
