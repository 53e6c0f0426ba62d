package net.soltevan.ea_com.connector;

import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** Stand-in for the maker's EA binding: an EA association between two elements. */
public class EA_Association extends EA_BaseElement
{
	public String ConnectorGUID = null;
	public EA_ConnectorEnd Supplier = new EA_ConnectorEnd();
	public EA_ConnectorEnd Client = new EA_ConnectorEnd();

	public EA_ConnectorEnd SupplierEnd()
	{
		return Supplier;
	}

	public EA_ConnectorEnd ClientEnd()
	{
		return Client;
	}

	@Override
	public void accept(EA_BaseVisitor visitor)
	{
		visitor.visit(this);
	}
}
