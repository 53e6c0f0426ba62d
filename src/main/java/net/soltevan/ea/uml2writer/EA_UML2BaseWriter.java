package net.soltevan.ea.uml2writer;

import net.soltevan.ea_com.visitor.EA_BaseVisitor;

/** base of the UML2 writers: a visitor of the EA model */
public abstract class EA_UML2BaseWriter implements EA_BaseVisitor
{
}
