package net.soltevan.ea_com.repository;

import java.util.ArrayList;
import java.util.List;

import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.connector.EA_Association;
import net.soltevan.ea_com.element.EA_Element;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: an EA package with its elements, sub-packages and associations. */
public class EA_Package extends EA_BaseElement
{
	public String PackageGUID = null;
	public List<EA_Element> Elements = new ArrayList<EA_Element>();
	public List<EA_Package> Packages = new ArrayList<EA_Package>();
	public List<EA_Association> Connectors = new ArrayList<EA_Association>();

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
