package net.soltevan.uml2.support;

import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;

/** Stand-in for the maker's XMI writer of UML2 models (.uml), outside Eclipse. */
public class EA_UML2XmiWriter extends EA_AbstractXmiWriter
{
	public EA_UML2XmiWriter()
	{
		UMLResourcesUtil.init(resourceSet);
	}
}
