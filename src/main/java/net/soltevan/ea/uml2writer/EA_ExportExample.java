/*
 * Builds a small EA model in memory and exports it to a UML2 file: package Shop holds Customer,
 * Order and VipCustomer, with a generalization from VipCustomer to Customer and an association
 * from Customer to Order. The writer gets its XMI writer and an issue list before export(), and
 * saveFile() follows export(). The errors and warnings that the export gathered are printed last.
 */
package net.soltevan.ea.uml2writer;

import net.soltevan.ea_com.connector.EA_Association;
import net.soltevan.ea_com.connector.EA_Generalization;
import net.soltevan.ea_com.element.EA_Classifier;
import net.soltevan.ea_com.element_features.EA_Attribute;
import net.soltevan.ea_com.element_features.EA_Method;
import net.soltevan.ea_com.element_features.EA_Parameter;
import net.soltevan.ea_com.repository.EA_Package;
import net.soltevan.uml2.support.EA_UML2XmiWriter;
import net.soltevan.uml2export.EA_Issues;

/** example: exports a small EA package, filled in memory, to the file that args[0] names */
public class EA_ExportExample
{
	public static void main(String[] args)
	{
		EA_Package shop = new EA_Package();
		shop.Name = "Shop";
		EA_Classifier customer = new EA_Classifier();
		customer.Name = "Customer";
		customer.Notes = "A buyer.";
		customer.Attributes.add(attribute("name", "string", ""));
		customer.Attributes.add(attribute("age", "int", "18"));
		EA_Classifier order = new EA_Classifier();
		order.Name = "Order";
		order.Attributes.add(attribute("total", "long", "0"));
		EA_Method add = new EA_Method();
		add.Name = "addItem";
		EA_Parameter count = new EA_Parameter();
		count.Name = "count";
		count.Type = "int";
		count.Default = "1";
		EA_Parameter result = new EA_Parameter();
		// A "return" parameter has no name and gives the method its result type; the test shows it
		// becomes the operation's type, here Boolean for "bool".
		result.Kind = "return";
		result.Type = "bool";
		add.Parameters.add(count);
		add.Parameters.add(result);
		order.Methods.add(add);
		EA_Classifier vip = new EA_Classifier();
		vip.Name = "VipCustomer";
		EA_Generalization gen = new EA_Generalization();
		gen.General = customer;
		vip.Generalizations.add(gen);
		EA_Association places = new EA_Association();
		// The supplier's role name becomes an attribute of the client's class, so Customer gets
		// "orders" typed by Order.
		places.Client.End = customer;
		places.Client.Role = "customer";
		places.Supplier.End = order;
		places.Supplier.Role = "orders";
		places.Supplier.Lower = 0;
		// -1 is the unbounded upper bound, so with Lower 0 the orders end is 0..*.
		places.Supplier.Upper = -1;
		shop.Elements.add(customer);
		shop.Elements.add(order);
		shop.Elements.add(vip);
		shop.Connectors.add(places);

		// Without an argument the file is shop.uml, resolved against the working directory.
		String fileName = args.length > 0 ? args[0] : "shop.uml";
		EA_Issues issues = new EA_Issues();
		EA_UML2Writer writer = new EA_UML2Writer(shop, fileName);
		writer.setXmiWriter(new EA_UML2XmiWriter());
		writer.setIssues(issues);
		writer.export();
		writer.saveFile();
		System.out.println("Saved " + fileName);
		System.out.println("Errors: " + issues.Errors);
		System.out.println("Warnings: " + issues.Warnings);
	}

	private static EA_Attribute attribute(String name, String type, String def)
	{
		EA_Attribute attr = new EA_Attribute();
		attr.Name = name;
		attr.Type = type;
		attr.Default = def;
		return attr;
	}
}
