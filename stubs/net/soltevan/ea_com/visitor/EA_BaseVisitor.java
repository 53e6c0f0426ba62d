package net.soltevan.ea_com.visitor;

import net.soltevan.ea_com.common.EA_PrimitiveType;
import net.soltevan.ea_com.connector.EA_Association;
import net.soltevan.ea_com.connector.EA_Generalization;
import net.soltevan.ea_com.element.EA_Classifier;
import net.soltevan.ea_com.element.runstate.EA_RunState;
import net.soltevan.ea_com.element_features.EA_Attribute;
import net.soltevan.ea_com.element_features.EA_Method;
import net.soltevan.ea_com.repository.EA_Package;

/** Stand-in for the maker's EA binding: a visitor of the EA objects, one visit per visited type. */
public interface EA_BaseVisitor
{
	void visit(EA_Package pkg);

	void visit(EA_Classifier cls);

	void visit(EA_PrimitiveType type);

	void visit(EA_Attribute attr);

	void visit(EA_Method mtd);

	void visit(EA_RunState rst);

	void visit(EA_Generalization gen);

	void visit(EA_Association ass);
}
