/*
 * Converts a tree of EA packages into an EMF UML2 model by visiting it, then adds profiles,
 * stereotypes and tagged values. export() creates the model with a PrimitiveTypes package and an
 * optional ghost package, and applies the stereotype profiles to the root. It then walks pkgStart,
 * where packages, classifiers and nested elements are converted at once, while generalizations,
 * attributes, methods, run states and associations are queued with their owner and drained
 * afterwards. Stereotypes are applied only after that, and tagged values after them. All state is
 * static and shared by every instance, above all parent, the current owner that each visit reads
 * and restores; the setters, xmiWriter and issues must be set before export() runs, and saveFile()
 * is called after it.
 */
package net.soltevan.ea.uml2writer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.soltevan.common.impl.PackageFilterContributor;
import net.soltevan.ea_com.common.EA_BaseElement;
import net.soltevan.ea_com.common.EA_BaseObject;
import net.soltevan.ea_com.common.EA_PrimitiveType;
import net.soltevan.ea_com.common.EA_TaggedValue;
import net.soltevan.ea_com.connector.EA_Association;
import net.soltevan.ea_com.connector.EA_ConnectorEnd;
import net.soltevan.ea_com.connector.EA_Generalization;
import net.soltevan.ea_com.connector.EA_Qualifier;
import net.soltevan.ea_com.element.EA_Classifier;
import net.soltevan.ea_com.element.EA_Constraint;
import net.soltevan.ea_com.element.EA_Element;
import net.soltevan.ea_com.element.runstate.EA_RunState;
import net.soltevan.ea_com.element_features.EA_Attribute;
import net.soltevan.ea_com.element_features.EA_Method;
import net.soltevan.ea_com.element_features.EA_Parameter;
import net.soltevan.ea_com.exception.EA_ObjectNotFoundException;
import net.soltevan.ea_com.factory.EA_ObjectFactory;
import net.soltevan.ea_com.repository.EA_Package;
import net.soltevan.ea_com.visitor.EA_BaseVisitor;
import net.soltevan.uml2.support.EA_AbstractXmiWriter;
import net.soltevan.uml2.support.EA_ProfileDef;
import net.soltevan.uml2export.EA_Issues;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.EnumerationLiteral;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.LiteralBoolean;
import org.eclipse.uml2.uml.LiteralInteger;
import org.eclipse.uml2.uml.LiteralString;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;
import org.eclipse.uml2.uml.VisibilityKind;
import org.eclipse.uml2.uml.resource.UMLResource;

public class EA_UML2Writer extends EA_UML2BaseWriter
{
	protected Log logger = LogFactory.getLog(getClass());
	/**
	 * Static, so calling setDebug on any instance switches debug output on or off for all of them.
	 */
	private static boolean DEBUG = false;
	/**
	 * Elements that carry stereotypes, collected during the walk and handled at the end of
	 * export(), when every element already has its ExtObj set, as tagged values that reference
	 * other elements need.
	 */
	private static List<EA_StereotypedElement> postponedStereoElements
						= new ArrayList<EA_StereotypedElement>();
	/**
	 * FIFO queue of features and connectors, each paired with the owner that was current when it
	 * was queued; cleared at the start of export().
	 */
	private static List<EA_PostponedObject> postponedObjects
						= new ArrayList<EA_PostponedObject>();
	/**
	 * EA type names mapped to UML primitive names, used by typeName().
	 */
	private static Map<String, String> ea2UmlMap
						= new Hashtable<String, String>();
	/** package to profile map */
	protected static Map<String, Vector<String>> pkgProfiles = new HashMap<String, Vector<String>>();
	/** stereotype to profile map */
	protected static Map<String, Vector<String>> stereoProfiles = new HashMap<String, Vector<String>>();
	/** hash map of profile name and uml2 root package of the profile */
	protected static Map<String, Profile> profiles = new HashMap<String, Profile>();
	/** package to export */
	protected static EA_Package pkgStart = null;
	/** XMI writer */
	protected static EA_AbstractXmiWriter xmiWriter = null;
	/** the package for primitive types */
	protected static org.eclipse.uml2.uml.Package primitives = null;
	/** the package for profiles */
	protected static org.eclipse.uml2.uml.Package ea_prjinfo = null;
	/** helper package for constraints */
	protected static org.eclipse.uml2.uml.Package ea_constr_pkg = null;
	/** catches elements outside packages */
	protected static org.eclipse.uml2.uml.Package ghostPackage = null;
	/** a visitor can remember his parent element */
	protected static Element parent = null;
	/** the name of file to export */
	protected static String fileName = "";
	/** the name of the ghost package */
	protected static String ghostPackageName = "";
	/** if true, profile types are used without conversion setting */
	protected static boolean parseProfile = false;
	/** show warning messages */
	protected static boolean showWarnings = true;
	/** import/export ea meta attributes to model */
	protected static boolean metaAttributes = false;
	/** load types from java.model */
	protected static boolean loadJavaTypes = false;
	/** convert primitive UML types */
	protected static boolean convertUMLTypes = true;
	/** export subpackages */
	protected static boolean allSubPackages = false;
	/** issue provider */
	protected static EA_Issues issues = null;
	/** package filter */
	protected static PackageFilterContributor packageFilter = null;


	/**
	 * The lookup is case sensitive, so "long" becomes "Integer" but "Long" stays "Long".
	 */
	static
	{
		ea2UmlMap.put("char"	, "String");
		ea2UmlMap.put("string"	, "String");
		ea2UmlMap.put("bool"	, "Boolean");
		ea2UmlMap.put("boolean"	, "Boolean");
		ea2UmlMap.put("int"		, "Integer");
		ea2UmlMap.put("long"	, "Integer");
	}

	/**
	 * With parseProfile and convertUMLTypes both false, the name is returned as given; otherwise
	 * it is mapped when known. For example, with convertUMLTypes true "int" gives "Integer", and
	 * "double" stays "double".
	 */
	protected static String typeName(String name)
	{
		if (!parseProfile && !convertUMLTypes)
			return name;

		if (ea2UmlMap.containsKey(name))
			return ea2UmlMap.get(name);

		return name;
	}

	public EA_UML2Writer()
	{
		super();
	}

	public EA_UML2Writer(EA_Package pkg, String fname)
	{
		super();
		// These are static fields, so this constructor also changes what any other instance
		// exports.
		pkgStart = pkg;
		fileName = fname;
	}

	public void setXmiWriter(EA_AbstractXmiWriter w)
	{
		xmiWriter = w;
	}

	public void setIssues(EA_Issues iss)
	{
		issues = iss;
	}

	protected void out(String s)
	{
		// Debug messages go to the log only; they never reach the issue list.
		if (DEBUG)
		{
			logger.info(s);
		}
	}

	protected void err(String s)
	{
		// issues must be set through setIssues before any error can occur, or this line fails on
		// null.
		issues.addError(s);
	}

	protected void warn(String s)
	{
		// Warnings are dropped when showWarnings is false; errors are always recorded.
		if (showWarnings)
		{
			issues.addWarning(s);
		}
	}

	/** save the model as XMI */
	protected void saveModel(org.eclipse.uml2.uml.Package pkg, URI uri)
	{
		// A new resource set is made for each call, and the package becomes the content of the new
		// resource.
		Resource res = new ResourceSetImpl().createResource(uri);
		res.getContents().add(pkg);

		try
		{
			res.save(null);
			out("Done.");
		}
		catch (IOException ioe)
		{
			// A failed write is recorded as an error instead of being thrown, so the caller cannot
			// tell from the return.
			err(ioe.getMessage());
		}
	}

	/**
	 * Builds the model of pkgStart in a new resource for fileName; saveFile() writes it. Nothing
	 * of an earlier export is reused.
	 */
	public void export()
	{
		// Both queues are emptied so that nothing left from an earlier run is applied to the new
		// model.
		postponedObjects.clear();
		postponedStereoElements.clear();
		Model model = UMLFactory.eINSTANCE.createModel();
		// The model goes into the resource made by xmiWriter, which is the one saveFile() later
		// writes.
		xmiWriter.createResource(fileName).getContents().add(model);
		model.setName(pkgStart.getName());
		primitives = model.createNestedPackage("PrimitiveTypes");
		// The ghost package exists only when a name is set, the same test that applyGhostElement
		// uses, so the two stay in step.
		ghostPackage = ghostPackageName.isEmpty() ? null : model.createNestedPackage(ghostPackageName);
		// Every profile list named for stereotypes is applied to the root model, so
		// getApplicableStereotype can reach these profiles from any nested package through
		// getAllAppliedProfiles.
		for (Vector<String> list : stereoProfiles.values())
			applyProfiles(model, list);

		// Order matters: the walk creates packages and classifiers, the drain adds features and
		// associations that point to them, and stereotypes come last so they can see every
		// converted element.
		applyPackage(pkgStart, model);
		proceedPostponed();
		try
		{
			proceedPostponedStereotypeApplication();
		}
		catch (EA_ObjectNotFoundException ex)
		{
			// An exception from a tagged value ends the loop, so the stereotyped elements after it
			// get no tagged values.
			err("Error in export(): " + ex.toString());
		}
	}

	public void saveFile()
	{
		// Writes what export() built; calling it before export() writes whatever the writer last
		// held.
		xmiWriter.save();
	}

	/** name of the file to export */
	public void setFileName(String fName)
	{
		fileName = fName;
	}

	/** name of the package that takes elements outside packages */
	public void setGhostPackageName(String name)
	{
		ghostPackageName = name;
	}

	/** package to export */
	public void setPkgToExport(EA_Package pkg)
	{
		pkgStart = pkg;
	}

	/** load the profiles of the given files */
	public void setProfile(Vector<String> list)
			throws EA_ProfileNotFound
	{
		// The loop variable is local and hides the static fileName, so loading profiles does not
		// change the export file name.
		for (String fileName : list)
		{
			try
			{
				// For a path inside a jar, only the part after "jar!" is loaded; for example
				// "lib/p.jar!/profiles/a.uml" loads "/profiles/a.uml".
				int pos = fileName.indexOf("jar!");
				Profile profile = null;
				if (pos >= 0)
				{
					fileName = fileName.substring(pos + "jar!".length());
					profile = (Profile) xmiWriter.load(fileName);
				}
				else profile = (Profile) xmiWriter.load(fileName);

				if (profile == null)
					throw new EA_ProfileNotFound("Error in loading profile [" + fileName + "].");
				// Profiles are kept by name, and the first one loaded under a name wins; a later
				// file with the same profile name is ignored.
				if (!profiles.containsKey(profile.getName()))
					profiles.put(profile.getName(), profile);
			}
			catch (Exception ex)
			{
				// Any failure while loading, including a loaded object that is not a Profile, is
				// reported as EA_ProfileNotFound, and the remaining files are not loaded.
				throw new EA_ProfileNotFound("Error in loading profile [" + fileName + "]. " + ex.toString());
			}
		}
	}

	/** set package to profile definitions */
	public void setPkgProfiles(Vector<EA_ProfileDef> list)
	{
		// Keys are package simple names; applyPackage applies the listed profiles to each package
		// with that name.
		addToMap(pkgProfiles, list);
	}

	public void setStereoProfiles(Vector<EA_ProfileDef> list)
	{
		// Only the profile lists of this map are used, all of them applied to the root model in
		// export().
		addToMap(stereoProfiles, list);
	}

	public void setPackageFilter(PackageFilterContributor filter)
	{
		packageFilter = filter;
	}

	public void setDebug(boolean val)
	{
		DEBUG = val;
	}

	public void setDebug(String val)
	{
		// Any text other than "true" in any case, null included, turns debugging off.
		DEBUG = Boolean.parseBoolean(val);
	}

	public void setParseProfile(boolean val)
	{
		parseProfile = val;
	}

	public void setShowWarnings(boolean val)
	{
		showWarnings = val;
	}

	public void setMetaAttributes(boolean val)
	{
		metaAttributes = val;
	}

	public void setLoadJavaTypes(boolean val)
	{
		loadJavaTypes = val;
	}

	public void setConvertUMLTypes(boolean val)
	{
		convertUMLTypes = val;
	}

	public void setAllSubPackages(boolean val)
	{
		allSubPackages = val;
	}

	protected void addComment(EA_BaseElement eaElem, Element elem)
	{
		// Only non-empty notes give a comment, which the element owns and which annotates that
		// same element.
		if (eaElem.getNotes().length() > 0)
		{
			Comment cmt = elem.createOwnedComment();
			cmt.getAnnotatedElements().add(elem);
			cmt.setBody(eaElem.getNotes());
		}
	}

	protected void addComment(EA_Constraint eaElem, Element elem)
	{
		if (eaElem.getNotes().length() > 0)
		{
			Comment cmt = elem.createOwnedComment();
			cmt.getAnnotatedElements().add(elem);
			cmt.setBody(eaElem.getNotes());
		}
	}

	protected void addToPostponed(EA_BaseObject obj)
	{
		// The current parent is captured now, because by the time the queue is drained parent
		// points elsewhere.
		postponedObjects.add(new EA_PostponedObject(obj, parent));
	}

	protected void proceedPostponed()
	{
		// Items are taken from the front, and a classifier converted while draining queues its own
		// features, which this loop then also handles until the queue is empty.
		while (postponedObjects.size() > 0)
			postponedObjects.remove(0).accept(this);
	}

	/**
	 * For "P::S" the stereotype is looked up in the loaded profile P under the last segment S,
	 * with a warning when either is missing; a name without "::" is searched in the profiles
	 * applied to the element's nearest package.
	 */
	protected Stereotype findStereotype(Element elem, String st)
	{
		Stereotype retval = null;
		String names[] = st.split("::");
		if (names.length > 1) // may be structure [profile_name]::[st_name]
		{
			if (profiles.containsKey(names[0]))
			{
				Profile prof = profiles.get(names[0]);
				retval = (Stereotype) prof.getOwnedType(names[names.length - 1]);
				if (retval != null) return retval;
				warn("Stereotype '" + names[1] + "' not found in\t" +
					 "profile '" + names[0] + "'.");
			}
			else warn("Profile '" + names[0] + "' not found.");
		}
		else // search for stereotype in all profiles applied to the nearest package
		{
			org.eclipse.uml2.uml.Package pkg = elem.getNearestPackage();
			retval = getApplicableStereotype(st, pkg);
		}
		return retval;
	}

	/**
	 * Profiles are tried in the order getAllAppliedProfiles returns them, and the first that owns
	 * a type of that name wins; a null package gives null.
	 */
	protected Stereotype getApplicableStereotype(String st, org.eclipse.uml2.uml.Package pkg)
	{
		Stereotype retval = null;
		if (pkg != null)
		{
			Iterator profileIterator = pkg.getAllAppliedProfiles().iterator();
			while (profileIterator.hasNext())
			{
				Object obj = profileIterator.next();
				if (obj instanceof Profile)
				{
					retval = (Stereotype) ((Profile) obj).getOwnedType(st);
				}
				if (retval != null)
					return retval;
			}
		}
		return retval;
	}

	/**
	 * Sets parent to the new classifier, so queued features record it as their owner and nested
	 * elements visited here become nested classifiers; the caller restores parent afterwards.
	 */
	protected void applyClassifier(EA_Classifier eaCls, Classifier cls)
	{
		cls.setIsLeaf(eaCls.isLeaf());							// EA_Classifier
		cls.setVisibility(visibility(eaCls.getVisibility()));	// EA_Classifier

		addComment(eaCls, cls);									// EA_BaseElement
		xmiWriter.applyId(cls, eaCls.getElementGUID());
		eaCls.setExtObj(cls);
		parent = cls;
		// EA_Classifier specific
		for (EA_BaseObject bo : eaCls.getGeneralizations())
			addToPostponed(bo);
		for (EA_Attribute attr : eaCls.Attributes)
			addToPostponed(attr);
		for (EA_Method mtd : eaCls.Methods)
			addToPostponed(mtd);
		for (EA_RunState rst : eaCls.RunStates.values())
			addToPostponed(rst);
		for (EA_Element elem : eaCls.Elements)
			elem.accept(this);
		for (EA_Constraint cst : eaCls.Constraints)
			applyClassConstraint(cst, cls);
	}

	protected void applyClassConstraint(EA_Constraint eaCst, Element cstElem)
	{
		// A constraint already converted is skipped, so one attached to several elements becomes a
		// single rule; without an owner there is nothing to attach it to.
		if (eaCst.ExtObj() != null) return;
		if (parent == null)	return;
		Element _parent = parent;

		try
		{
			// The owner must be a Class; for an Interface owner the cast fails and the constraint
			// is reported as an error and left out.
			org.eclipse.uml2.uml.Class cls = (org.eclipse.uml2.uml.Class) parent;
			Constraint csrt = cls.createOwnedRule(eaCst.getName());
			OpaqueExpression oe = UMLFactory.eINSTANCE.createOpaqueExpression();

			// The EA constraint type becomes the expression name and its notes the single body.
			oe.setName(eaCst.getType());
			oe.getBodies().add(eaCst.getNotes());
			csrt.setSpecification(oe);
			csrt.getConstrainedElements().add(cstElem);
			eaCst.setExtObj(csrt);
		}
		catch (Exception ex)
		{
			err("Error in visit(EA_Constraint): " + ex.toString());
		}
		finally
		{
			parent = _parent;	// we need this because we are inside the classifier
		}
	}

	/**
	 * Resolves the type first, then creates the property on the current parent, which is an
	 * Interface or else a Class. Returns "qualifiedName' : typeQualifiedName" for the debug log.
	 */
	protected String createAttribute(EA_Attribute eaAttr)
	{
		Property attr = null;
		Type typ = null;

		if (eaAttr.isClassifier())
		{
			EA_Element elem = eaAttr.getClassifier();
			// A classifier type not yet converted goes to the ghost package if there is one;
			// otherwise the next line creates it under the current parent, which nests it inside
			// the class being filled.
			applyGhostElement(elem);
			if (elem.ExtObj() == null) elem.accept(this);
			typ = (Type) elem.ExtObj();
		}
		else
		{
			EA_PrimitiveType eaType = eaAttr.getPrimitiveType();
			// The primitive type is resolved on every call, so its ExtObj is set before
			// applyDefaultValue reads it.
			eaType.accept(this);
			typ = (Type) eaType.ExtObj();
		}

		if (parent instanceof Interface)
			attr = ((Interface)parent).createOwnedAttribute(eaAttr.getName(), typ);
		else attr = ((org.eclipse.uml2.uml.Class)parent).createOwnedAttribute(eaAttr.getName(), typ);

		attr.setLower(eaAttr.getLowerBound());
		attr.setUpper(eaAttr.getUpperBound());
		attr.setIsStatic(eaAttr.isStatic());
		attr.setIsOrdered(eaAttr.isOrdered());
		attr.setIsReadOnly(eaAttr.isConst());
		attr.setVisibility(visibility(eaAttr.getVisibility()));
		applyDefaultValue(eaAttr, attr);
		attr.setIsDerived(eaAttr.isDerived());
		// Leaf follows the EA const flag, the same flag as read-only.
		attr.setIsLeaf(eaAttr.isConst());
		// Uniqueness is the inverse of allowing duplicates.
		attr.setIsUnique(!eaAttr.allowDuplicates());

		for (EA_Constraint	 eaCst : eaAttr.Constraints)
			applyClassConstraint(eaCst, attr);

		// ExtObj is set before the stereotype is queued, so tagged values referencing this
		// attribute can find it.
		eaAttr.setExtObj(attr);
		applyStereotype(eaAttr, attr);
		addComment(eaAttr, attr);
		xmiWriter.applyId(attr, eaAttr.getAttributeGUID());

		return attr.getQualifiedName() +
						"' : " + typ.getQualifiedName();
	}

	/**
	 * The literal kind follows the primitive type name. For example, Integer with "42" gives a
	 * LiteralInteger of 42, and Integer with "4x" fails to parse and falls back to an opaque
	 * expression "4x". Boolean with "yes" gives false, since only "true" in any case parses as
	 * true. Other type names and a null type give opaque expressions.
	 */
	protected ValueSpecification createDefaultValueSpecification(PrimitiveType pt, String defVal)
	{
		if(pt == null)
		{
			return createOpaqueExpression(defVal);
		}

		ValueSpecification valueSpec = null;

		try
		{
			if(pt.getName().equals("Boolean"))
			{
				LiteralBoolean lb = UMLFactory.eINSTANCE.createLiteralBoolean();

				lb.setValue(Boolean.parseBoolean(defVal));
				valueSpec = lb;
			}
			else if(pt.getName().equals("Integer"))
			{
				LiteralInteger li = UMLFactory.eINSTANCE.createLiteralInteger();

				li.setValue(Integer.parseInt(defVal));
				valueSpec = li;
			}
			else if(pt.getName().equals("String"))
			{
				LiteralString ls = UMLFactory.eINSTANCE.createLiteralString();

				ls.setValue(defVal);
				valueSpec = ls;
			}
			else
			{
				valueSpec = createOpaqueExpression(defVal);
			}
		}
		catch(NumberFormatException ex)
		{
			valueSpec = createOpaqueExpression(defVal);
		}

		return valueSpec;
	}

	protected ValueSpecification createOpaqueExpression(String defVal)
	{
		// Only the body is set; the expression has no language.
		OpaqueExpression expr = UMLFactory.eINSTANCE.createOpaqueExpression();

		expr.getBodies().add(defVal);

		return expr;
	}

	protected void applyDefaultValue(EA_Parameter eaPar, Parameter par)
	{
		// Classifier-typed parameters and empty defaults get no default value.
		if (eaPar.isClassifier()) return;
		if (eaPar.getDefault().length() == 0) return;

		ValueSpecification vs;

		if(eaPar.isClassifier())
		{
			vs = createOpaqueExpression(eaPar.getDefault());
		}
		else
		{
			// Relies on type() in visit(EA_Method) having just set the ExtObj of this primitive
			// type.
			PrimitiveType pt = (PrimitiveType)eaPar.getPrimitiveType().ExtObj();

			vs = createDefaultValueSpecification(pt, eaPar.getDefault());
		}
		par.setDefaultValue(vs);
	}

	protected void applyDefaultValue(EA_Attribute eaAttr, Property attr)
	{
		// An empty default leaves the property without a default value.
		if (eaAttr.getDefault().length() == 0) return;

		ValueSpecification vs;

		if(eaAttr.isClassifier())
		{
			// Defaults of classifier-typed attributes are kept as text, since no literal kind fits
			// them.
			vs = createOpaqueExpression(eaAttr.getDefault());
		}
		else
		{
			// The ExtObj was set by createAttribute just before this call.
			PrimitiveType pt = (PrimitiveType)eaAttr.getPrimitiveType().ExtObj();

			vs = createDefaultValueSpecification(pt, eaAttr.getDefault());
		}
		attr.setDefaultValue(vs);
	}

	/**
	 * Two passes: every stereotype is applied before any tagged value, so a tagged value's
	 * stereotype is already applied wherever it can be.
	 */
	protected void proceedPostponedStereotypeApplication() throws EA_ObjectNotFoundException
	{
		// 1. apply stereotypes
		for (EA_StereotypedElement el : postponedStereoElements)
			applyStereotype(el.getElement(), el.getEaElement().StereotypeList);

		// 2. now apply the tagged values
		for (EA_StereotypedElement el : postponedStereoElements)
		{
			// Elements without tagged values are skipped in the second pass.
			if (el.getEaElement().TaggedValues == null) continue;

			for(EA_TaggedValue v : el.getEaElement().TaggedValues)
			{
				applyTaggedValue(el.getElement(), el.getEaElement().StereotypeList, v);
			}
		}
	}

	protected void applyStereotype(EA_BaseElement ea_elem, Element elem)
	{
		// Only records the pair; the list is worked off by proceedPostponedStereotypeApplication
		// at the end of export().
		if(ea_elem.StereotypeList.length != 0) // applied later, see proceedPostponedStereotypeApplication
		{
			postponedStereoElements.add(new EA_StereotypedElement(ea_elem, elem));
		}
	}

	protected void applyStereotype(Element elem, String[] stl)
	{
		// Blank entries, those that resolve to no stereotype and stereotypes that are not
		// applicable are passed over without a warning.
		if (stl.length == 0) return;

		for (String st : stl)
		{
			// Entries are trimmed, so " entity " and "entity" name the same stereotype.
			st = st.trim();
			if (st.length() == 0) continue;

			Stereotype stereo = findStereotype(elem, st);
			if (stereo == null) continue;

			// A stereotype that does not extend this element's metaclass is skipped instead of
			// being forced on.
			if (elem.isStereotypeApplicable(stereo))
			{
				elem.applyStereotype(stereo);
			}
		}
	}

	/**
	 * Matches by property name, and by type as well unless type is null; when the stereotype's
	 * attributes give no match, its superclasses are searched depth first and the first hit is
	 * returned.
	 */
	protected Property findTaggedValue(Stereotype stereotype, String taggedValue, Type type)
	{
		Iterator attributeIterator = stereotype.getAllAttributes().iterator();
		while(attributeIterator.hasNext())
		{
			Object attribute = attributeIterator.next();
			if(attribute instanceof Property)
			{
				Property property = (Property) attribute;
				if(property.getName().equals(taggedValue))
					if (type == null || property.getType().equals(type))
					return property;
			}
		}

		Iterator superClassIterator = stereotype.getSuperClasses().iterator();
		while(superClassIterator.hasNext())
		{
			Property prop = findTaggedValue((Stereotype) superClassIterator.next(), taggedValue, type);
			if(prop != null)
			{
				return prop;
			}
		}

		return null;
	}

	protected void applyTaggedValue(Element el, String st, EA_TaggedValue v) throws EA_ObjectNotFoundException
	{
		applyTaggedValue(el, new String[] {st}, v);
	}

	protected void applyTaggedValue(Element el, String[] stList, EA_TaggedValue v) throws EA_ObjectNotFoundException
	{
		// A name of the form "profile::stereotype::tag" looks up the stereotype and property, but
		// the result is not used and the lookup below runs with the full name.
		String tokens[] = v.getName().split("::");
		if (tokens.length == 3)
		{
			Stereotype stereo = findAppliedStereotype(el, tokens[0], tokens[1]);
			if (stereo != null) findTaggedValue(stereo, tokens[2], null);
		}

		Property prop = null;

		// The first stereotype that defines the tag gets the value. If a second one also defines
		// it, an error is recorded and the method returns, leaving the first value in place; for
		// example, with stereotypes A and B both owning "x", A receives the value and the error
		// names "x".
		for (String st : stList)
		{
			Stereotype stereo = findStereotypeOfElement(el, st);
			if (stereo == null) continue;

			Property p = findTaggedValue(stereo, v.getName(), null);
			if (p == null) continue;
			if (prop != null)
			{
				issues.addError("Tagged value '" + v.getName() + "' in more than one stereotype found!" +
						" Multible tagged values with same name currently not supported.");
				return;
			}

			prop = p;
			assignTaggedValue(el, v, prop, stereo);
		}
	}

	protected void applyGhostElement(EA_Element eaElem)
	{
		// Nothing happens when the element is already converted or no ghost package is named.
		if(eaElem.ExtObj() != null) return;
		if(ghostPackageName.isEmpty()) return;

		Element _parent = parent;
		// The element is converted with the ghost package as its owner; finally restores the
		// caller's owner even when the visit throws.
		parent = ghostPackage;

		try
		{
			eaElem.accept(this);
		}
		finally
		{
			parent = _parent;
		}
	}

	/**
	 * The match is by simple or qualified name among the applicable stereotypes, not only the
	 * applied ones. The first match wins.
	 */
	private Stereotype findStereotypeOfElement(Element el, String st)
	{
		List<Stereotype> sList = el.getApplicableStereotypes();

		for (Stereotype ster : sList)
			if (ster.getName().equals(st) || ster.getQualifiedName().equals(st))
				return ster;

		return null;
	}

	/**
	 * null when profileName names no loaded profile or the profile owns no such type.
	 */
	private Stereotype findAppliedStereotype(Element el, String profileName, String stereotypeName)
	{
		Profile prof = profiles.get(profileName);
		return prof == null ? null : (Stereotype) prof.getOwnedType(stereotypeName);
	}

	private void assignTaggedValue(Element el, EA_TaggedValue v, Property prop, Stereotype stereo)
			throws EA_ObjectNotFoundException
	{
		// The value text is converted by the property type name. A Boolean holds true only for
		// "true" in any case, and an empty Integer becomes 0, while other non-numeric text makes
		// Integer.valueOf throw NumberFormatException. A type matching none of the branches gets
		// no value.
		if (prop.getType().getName().equals("String"))
		{
			el.setValue(stereo, v.getName(), v.Value());
		}
		else if (prop.getType().getName().equals("Boolean"))
		{
			el.setValue(stereo, v.getName(), Boolean.valueOf(v.Value()));
		}
		else if (prop.getType().getName().equals("Integer"))
		{
			if (v.Value().length() > 0)
				el.setValue(stereo, v.getName(), Integer.valueOf(v.Value()));
			else el.setValue(stereo, v.getName(), 0);
		}
		else if (prop.getType() instanceof Enumeration)
		{
			// bind EnumerationLiteral

			Enumeration enu = (Enumeration) prop.getType();
			// When the enumeration owns no literal with that name, getOwnedLiteral returns null,
			// and null is what gets set.
			EnumerationLiteral value = enu.getOwnedLiteral(v.Value());
			el.setValue(stereo, v.getName(), value);
		}
		else if (prop.getType() instanceof Stereotype)
		{
			// assign stereotype to tagged value

			assignStereotypeToTaggedValue(el, v, prop, stereo);
		}
	}

	/**
	 * @param el element owning the tagged value
	 * @param v tagged value to assign stereotype
	 * @param prop property which type is a stereotype
	 * @param stereo stereotype applied to the element
	 */
	private void assignStereotypeToTaggedValue(Element el, EA_TaggedValue v, Property prop, Stereotype stereo) throws EA_ObjectNotFoundException
	{
		Stereotype refStereo = (Stereotype)  prop.getType();
		EA_BaseObject referencedElement = v.getReferencedElement();
		// Nothing is set when the referenced element is missing or not converted to a UML element,
		// or when it lacks an application of the property's stereotype.
		if(referencedElement != null && referencedElement.ExtObj() instanceof Element)
		{
			Element refElement = (Element) referencedElement.ExtObj();
			EObject object = refElement.getStereotypeApplication(refStereo);
			if (object != null)
			{
				// The value is the stereotype application object of the referenced element, not
				// the element itself.
				el.setValue(stereo, v.getName(), object);
			}
		}
	}

	/**
	 * Applies the named stereotype without checking that it is applicable and fills version,
	 * created and modified; dates become day.month.year with two-digit day and month. Returns
	 * null, setting nothing, when the stereotype is not found.
	 */
	protected Stereotype applyEAMetaInfo(Element elem, EA_BaseElement eaBE, String st_name)
	{
		Stereotype stereo = findStereotype(elem, st_name);
		if (stereo == null) return null;

		DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
		elem.applyStereotype(stereo);
		elem.setValue(stereo, "version", eaBE.getVersion());
		Date d = eaBE.getCreated();
		if (d!= null) elem.setValue(stereo, "created", df.format(d));
		d = eaBE.getModified();
		if (d!= null) elem.setValue(stereo, "modified", df.format(d));
		return stereo;
	}

	protected void applyEAInfo(Element elem, EA_Element eaElem, String st_name)
	{
		Stereotype stereo = applyEAMetaInfo(elem, eaElem, st_name);
		if (stereo == null) return;

		// The stereotype must define author, complexity and status as well as the meta fields set
		// by applyEAMetaInfo.
		elem.setValue(stereo, "author", eaElem.getAuthor());
		elem.setValue(stereo, "complexity", eaElem.getComplexity());
		elem.setValue(stereo, "status", eaElem.getStatus());
	}

	protected AggregationKind aggregation(int i)
	{
		// Any code other than 1 or 2, negative values included, gives no aggregation.
		switch (i)
		{
		case 1: // Aggregation
			return AggregationKind.SHARED_LITERAL;
		case 2: // Composition
			return AggregationKind.COMPOSITE_LITERAL;
		default: // 0 None
			return AggregationKind.NONE_LITERAL;
		}
	}

	/**
	 * Pairs an EA element with its UML counterpart until stereotypes and tagged values are
	 * applied.
	 */
	private class EA_StereotypedElement
	{
		private EA_BaseElement eaElement;
		private Element element;

		public EA_StereotypedElement(EA_BaseElement eaElement, Element umlElement)
		{
			this.eaElement = eaElement;
			this.element = umlElement;
		}

		public EA_BaseElement getEaElement()
		{
			return eaElement;
		}

		public Element getElement()
		{
			return element;
		}

	}

	/**
	 * Pairs a deferred EA object with the owner that was current when it was queued.
	 */
	private class EA_PostponedObject
	{
		private EA_BaseObject _eaObj;
		private Element _parent;

		public EA_PostponedObject(EA_BaseObject eao, Element p)
		{
			_eaObj = eao;
			_parent = p;
		}

		public void accept(EA_BaseVisitor iter)
		{
			// Sets the shared parent before visiting and does not restore it; the next queued item
			// sets its own.
			EA_UML2Writer.parent = _parent;
			_eaObj.accept(iter);
		}

	}

	private void addToMap(Map<String, Vector<String>> profileMap, Vector<EA_ProfileDef> pDefs)
	{
		// Definitions are grouped by context; a value already listed for its context is not added
		// again, and first-seen order is kept.
		for (EA_ProfileDef prDef : pDefs)
			if (profileMap.containsKey(prDef.getContext()))
			{
				Vector<String> list = profileMap.get(prDef.getContext());
				if (!list.contains(prDef.getValue()))
					list.add(prDef.getValue());
			}
			else
			{
				Vector<String> list = new Vector<String>();
				list.add(prDef.getValue());
				profileMap.put(prDef.getContext(), list);
			}
	}

	protected void applyProfile(org.eclipse.uml2.uml.Package pkg, List<String> list) throws Exception
	{
		// With no profile loaded at all this returns quietly, even if the list names profiles.
		if (profiles.size() == 0) return;

		for (String profileName : list)
		{
			Profile profile = profiles.get(profileName);
			// An unknown name throws, and the names after it in the list are not applied.
			if (profile == null)
				throw new EA_ProfileNotFound("Profile '" + profileName + "' not found!");
			// Profiles already applied, compared by qualified name, are not applied twice.
			if (pkg.getAppliedProfile(profile.getQualifiedName()) == null)
				pkg.applyProfile(profile);
		}
	}

	/** maps the EA pseudo state subtype to the UML2 pseudo state kind */
	protected PseudostateKind setPseudoStateKind(int c)
	{
		switch (c)
		{
		case 3:
			return PseudostateKind.INITIAL_LITERAL;
		case 5:
			return PseudostateKind.SHALLOW_HISTORY_LITERAL;
		case 10:
			return PseudostateKind.JUNCTION_LITERAL;
		case 11:
			return PseudostateKind.CHOICE_LITERAL;
		case 12:
			return PseudostateKind.TERMINATE_LITERAL;
		case 13:
			return PseudostateKind.ENTRY_POINT_LITERAL;
		case 14:
			return PseudostateKind.EXIT_POINT_LITERAL;
		case 15:
			return PseudostateKind.JOIN_LITERAL;
		case 16:
			return PseudostateKind.FORK_LITERAL;
		// Any code not listed falls back to the same kind as code 3.
		default: // Initial
			return PseudostateKind.INITIAL_LITERAL;
		}
	}

	/**
	 * Each member end is matched to an EA end by comparing its type with the converted end
	 * element. When both ends have the same type, as in a self association, the client test runs
	 * second and wins, so both properties take the client end's settings.
	 */
	protected void applyAssociation(Association association, EA_Association eaAss)
			throws EA_ObjectNotFoundException
	{
		for (Object member : association.getMemberEnds())
		{
			Property prop = (Property) member;
			EA_ConnectorEnd eaEnd = null;

			if (prop.getType() == eaAss.SupplierEnd().getEnd().ExtObj())
				eaEnd = eaAss.SupplierEnd();

			if (prop.getType() == eaAss.ClientEnd().getEnd().ExtObj())
				eaEnd = eaAss.ClientEnd();

			if (eaEnd != null)
			{
				prop.setVisibility(visibility(eaEnd.getVisibility()));
				prop.setIsOrdered(eaEnd.isOrdered());
				prop.setIsUnique(!eaEnd.allowDuplicates());

				applyStereotype(prop, eaEnd.StereotypeList);
				for(EA_TaggedValue v : eaEnd.TaggedValues)
				{
					applyTaggedValue(prop, eaEnd.StereotypeList, v);
				}
				// add qualifier
				for (EA_Qualifier eaQualifier : eaEnd.Qualifiers)
				{
					Property qualifier = UMLFactory.eINSTANCE.createProperty();
					prop.getQualifiers().add(qualifier);
					qualifier.setName(eaQualifier.name);

					// The qualifier type is first looked up as a named element, which gives no
					// type if that element is not converted yet; only a name that finds no element
					// is resolved as a primitive type.
					EA_BaseElement be = EA_ObjectFactory.getElementByName(eaQualifier.type);
					Type t;
					if (be != null)
						t = (Type) be.ExtObj();
					else
					{
						EA_PrimitiveType pt = EA_ObjectFactory.getPrimitiveType(eaQualifier.type);
						pt.accept(this);
						t = (Type) pt.ExtObj();
					}
					if (t != null)
						qualifier.setType(t);

				}
			}

			// Every member end gets an id, whether or not it matched an EA end.
			xmiWriter.applyId(prop);
		}

		// Stereotypes of the association itself are queued, while those of its ends were applied
		// directly above.
		applyStereotype(eaAss, association);
		addComment(eaAss, association);
	}

	protected VisibilityKind visibility(String s)
	{
		// Case insensitive; any other text, "package" or an empty string included, gives package
		// visibility.
		if (s.toLowerCase().equals("public"))		return VisibilityKind.PUBLIC_LITERAL;
		if (s.toLowerCase().equals("protected"))	return VisibilityKind.PROTECTED_LITERAL;
		if (s.toLowerCase().equals("private"))		return VisibilityKind.PRIVATE_LITERAL;
		return VisibilityKind.PACKAGE_LITERAL;
	}

	/** a profile that is not loaded is reported, and the export goes on */
	protected void applyProfiles(org.eclipse.uml2.uml.Package pkg, List<String> list)
	{
		try
		{
			applyProfile(pkg, list);
		}
		catch (Exception ex)
		{
			err("Error in applyProfile(" + pkg.getName() + "): " + ex.getMessage());
		}
	}

	/**
	 * Elements are visited now, sub-packages only with allSubPackages, and associations are
	 * deferred with pkg as parent.
	 */
	protected void applyPackage(EA_Package eaPkg, org.eclipse.uml2.uml.Package pkg)
	{
		out("Package " + pkg.getQualifiedName());
		eaPkg.setExtObj(pkg);
		xmiWriter.applyId(pkg, eaPkg.PackageGUID);
		addComment(eaPkg, pkg);
		// Profiles are looked up by the package's simple name, so packages with the same name get
		// the same profiles.
		if (pkgProfiles.containsKey(eaPkg.getName()))
			applyProfiles(pkg, pkgProfiles.get(eaPkg.getName()));
		// With metaAttributes set, the package gets the EA_PackageInfo stereotype with version and
		// dates.
		if (metaAttributes)
			applyEAMetaInfo(pkg, eaPkg, "EA_PackageInfo");
		applyStereotype(eaPkg, pkg);

		parent = pkg;
		for (EA_Element elem : eaPkg.Elements)
			elem.accept(this);
		if (allSubPackages)
			for (EA_Package sub : eaPkg.Packages)
				sub.accept(this);
		// Reset because the sub-package walk may leave another owner in parent, and the queued
		// associations must record this package as their owner.
		parent = pkg;
		for (EA_Association ass : eaPkg.Connectors)
			addToPostponed(ass);
	}

	/**
	 * The converted classifier, else the primitive type. A classifier that is not converted yet
	 * goes to the ghost package, or without one to the parent.
	 */
	protected Type type(EA_Element elem, EA_PrimitiveType eaType)
	{
		// With no classifier, the primitive type is used, and eaType must then be non-null.
		if (elem == null)
		{
			eaType.accept(this);
			return (Type) eaType.ExtObj();
		}
		applyGhostElement(elem);
		// Without a ghost package, the classifier is created under the current parent.
		if (elem.ExtObj() == null) elem.accept(this);
		return (Type) elem.ExtObj();
	}

	/** a sub-package that the package filter names is left out with its content */
	public void visit(EA_Package eaPkg)
	{
		// Filtering uses the simple package name, so every sub-package with a filtered name is
		// skipped.
		if (packageFilter != null && packageFilter.isFiltered(eaPkg.getName())) return;

		Element _parent = parent;
		// The current parent must be a package; the new nested package becomes the owner for its
		// content until parent is restored.
		applyPackage(eaPkg, ((org.eclipse.uml2.uml.Package) parent).createNestedPackage(eaPkg.getName()));
		parent = _parent;
	}

	/** a class or an interface, owned by the parent package or nested in the parent classifier */
	public void visit(EA_Classifier eaCls)
	{
		Element _parent = parent;
		// Only the exact type text "Interface" gives a UML interface; every other EA type becomes
		// a class.
		EClass eClass = eaCls.Type.equals("Interface") ? UMLPackage.Literals.INTERFACE : UMLPackage.Literals.CLASS;
		Classifier cls;
		// A classifier met inside a package is owned by it; inside an interface or class it
		// becomes a nested classifier.
		if (parent instanceof org.eclipse.uml2.uml.Package)
			cls = (Classifier) ((org.eclipse.uml2.uml.Package) parent).createOwnedType(eaCls.getName(), eClass);
		else if (parent instanceof Interface)
			cls = ((Interface) parent).createNestedClassifier(eaCls.getName(), eClass);
		else cls = ((org.eclipse.uml2.uml.Class) parent).createNestedClassifier(eaCls.getName(), eClass);

		out("Classifier " + cls.getQualifiedName());
		applyClassifier(eaCls, cls);
		// Stereotypes are queued after applyClassifier has set the ExtObj and the id.
		applyStereotype(eaCls, cls);
		if (metaAttributes)
			applyEAInfo(cls, eaCls, "EA_ElementInfo");
		parent = _parent;
	}

	/** Java types when loadJavaTypes is set and they hold the EA name, else the primitives by typeName */
	public void visit(EA_PrimitiveType eaType)
	{
		// The Java primitive library is loaded on every call and searched under the EA name as it
		// is, without the typeName mapping.
		Type typ = null;
		if (loadJavaTypes)
			typ = ((org.eclipse.uml2.uml.Package) xmiWriter.load(UMLResource.JAVA_PRIMITIVE_TYPES_LIBRARY_URI))
					.getOwnedType(eaType.getName());
		if (typ == null)
		{
			String name = typeName(eaType.getName());
			typ = primitives.getOwnedType(name);
			// Find-or-create, so each mapped name yields one primitive type however many
			// attributes use it.
			if (typ == null) typ = primitives.createOwnedPrimitiveType(name);
		}
		eaType.setExtObj(typ);
	}

	public void visit(EA_Attribute eaAttr)
	{
		out("Attribute " + createAttribute(eaAttr));
	}

	public void visit(EA_Method eaMtd)
	{
		// The operation starts with no parameters and no return type; its owner is the current
		// parent, an interface or else a class.
		Operation op = (parent instanceof Interface)
				? ((Interface) parent).createOwnedOperation(eaMtd.getName(), null, null)
				: ((org.eclipse.uml2.uml.Class) parent).createOwnedOperation(eaMtd.getName(), null, null);
		op.setVisibility(visibility(eaMtd.getVisibility()));
		for (EA_Parameter eaPar : eaMtd.Parameters)
		{
			Parameter par = op.createOwnedParameter(eaPar.getName(), type(eaPar.Classifier, eaPar.getPrimitiveType()));
			// The EA kind text must be a literal of the UML direction kind, such as "in" or "out".
			par.setDirection(ParameterDirectionKind.get(eaPar.Kind));
			applyDefaultValue(eaPar, par);
		}

		eaMtd.setExtObj(op);
		applyStereotype(eaMtd, op);
		addComment(eaMtd, op);
		xmiWriter.applyId(op, eaMtd.MethodGUID);
	}

	/** the run state gives the default value of the attribute that it names */
	public void visit(EA_RunState eaRst)
	{
		Classifier cls = (Classifier) parent;
		// The attribute is found by name with any type; it must already exist, which holds when
		// the attributes were queued before the run states, as applyClassifier does.
		Property attr = cls.getAttribute(eaRst.getName(), null);
		if (attr == null)
		{
			warn("Run state '" + eaRst.getName() + "' of '" + cls.getQualifiedName() + "' names no attribute.");
			return;
		}
		// Only a primitive attribute type chooses a literal kind; any other type gives an opaque
		// expression.
		PrimitiveType pt = (attr.getType() instanceof PrimitiveType) ? (PrimitiveType) attr.getType() : null;
		attr.setDefaultValue(createDefaultValueSpecification(pt, eaRst.Value));
	}

	/**
	 * The general classifier is converted on demand, and the specific one is the owner recorded
	 * when the generalization was queued.
	 */
	public void visit(EA_Generalization eaGen)
	{
		((Classifier) parent).createGeneralization((Classifier) type(eaGen.General, null));
	}

	/** each EA end gives the role, multiplicity and aggregation of the end that its element types */
	public void visit(EA_Association eaAss)
	{
		EA_ConnectorEnd sup = eaAss.SupplierEnd();
		EA_ConnectorEnd cli = eaAss.ClientEnd();
		Type supType = type(sup.getEnd(), null);
		// The supplier values describe the end typed by the supplier element, and the client
		// values describe the end typed by the client type on which the association is created.
		Association association = type(cli.getEnd(), null).createAssociation(
				sup.IsNavigable, aggregation(sup.Aggregation), sup.Role, sup.Lower, sup.Upper, supType,
				cli.IsNavigable, aggregation(cli.Aggregation), cli.Role, cli.Lower, cli.Upper);
		association.setName(eaAss.getName());
		eaAss.setExtObj(association);
		xmiWriter.applyId(association, eaAss.ConnectorGUID);
		// A failure while applying end details is recorded as an error, and the association stays
		// in the model.
		try
		{
			applyAssociation(association, eaAss);
		}
		catch (EA_ObjectNotFoundException ex)
		{
			err("Error in visit(EA_Association): " + ex.toString());
		}
	}
}
