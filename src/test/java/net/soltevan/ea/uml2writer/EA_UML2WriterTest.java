/*
 * Tests EA_UML2Writer end to end. Each test builds an EA package in memory, gets a writer from
 * writer(), and runs export(), which saves the file and loads it back so the asserts can inspect
 * the UML2 model. Before any test, a profile named Shop is built with the UML2 API and saved to a
 * file. The profile tests load that file and map EA packages to it.
 */
package net.soltevan.ea.uml2writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import net.soltevan.common.impl.PackageFilterContributor;
import net.soltevan.ea_com.common.EA_TaggedValue;
import net.soltevan.ea_com.connector.EA_Association;
import net.soltevan.ea_com.connector.EA_Generalization;
import net.soltevan.ea_com.connector.EA_Qualifier;
import net.soltevan.ea_com.element.EA_Classifier;
import net.soltevan.ea_com.element.EA_Constraint;
import net.soltevan.ea_com.element.runstate.EA_RunState;
import net.soltevan.ea_com.element_features.EA_Attribute;
import net.soltevan.ea_com.element_features.EA_Method;
import net.soltevan.ea_com.element_features.EA_Parameter;
import net.soltevan.ea_com.repository.EA_Package;
import net.soltevan.uml2.support.EA_ProfileDef;
import net.soltevan.uml2.support.EA_UML2XmiWriter;
import net.soltevan.uml2export.EA_Issues;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.eclipse.uml2.uml.resources.util.UMLResourcesUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test writes to fresh folders under tmp, while profiles and profileFile are shared by every
 * test of the class.
 */
public class EA_UML2WriterTest
{
	/**
	 * Gives each test a new root folder; writer() takes a new subfolder of it on every call, so
	 * two exports in one test never write the same file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@ClassRule
	public static TemporaryFolder profiles = new TemporaryFolder();
	private static String profileFile;
	/**
	 * Replaced on each writer() call, so a test that makes several writers checks only the issues
	 * of the last one.
	 */
	protected EA_Issues issues;

	/** a writer set up as a caller does, with the options at their defaults */
	protected EA_UML2Writer writer(EA_Package pkg) throws IOException
	{
		// For package "Shop" this is <new subfolder>/Shop.uml.
		EA_UML2Writer w = new EA_UML2Writer(pkg, tmp.newFolder().getPath() + "/" + pkg.Name + ".uml");
		w.setXmiWriter(new EA_UML2XmiWriter());
		w.setIssues(issues = new EA_Issues());
		w.setAllSubPackages(false);
		w.setPackageFilter(null);
		w.setConvertUMLTypes(true);
		w.setGhostPackageName("");
		w.setLoadJavaTypes(false);
		w.setMetaAttributes(false);
		return w;
	}

	/** exports, saves and reads the saved file back */
	protected Model export(EA_UML2Writer w)
	{
		w.export();
		w.saveFile();
		// fileName is read from the class, not from w; the tests rely on it naming the file that w
		// just saved.
		return (Model) new EA_UML2XmiWriter().load(EA_UML2Writer.fileName);
	}

	protected static EA_Package pkg(String name)
	{
		EA_Package pkg = new EA_Package();
		pkg.Name = name;
		return pkg;
	}

	protected static EA_Classifier cls(EA_Package pkg, String name)
	{
		EA_Classifier cls = new EA_Classifier();
		cls.Name = name;
		// A null package leaves the classifier in no package, which the ghost package test needs.
		if (pkg != null) pkg.Elements.add(cls);
		return cls;
	}

	protected static EA_Attribute attr(EA_Classifier cls, String name, String type, String def)
	{
		EA_Attribute attr = new EA_Attribute();
		attr.Name = name;
		attr.Type = type;
		attr.Default = def;
		cls.Attributes.add(attr);
		return attr;
	}

	/**
	 * Traces values through type conversion: "int" becomes Integer, "18" the integer default 18,
	 * UpperBound -1 the upper -1, Aggregation 2 composite, and the supplier role "orders" an
	 * attribute of Customer typed by Order.
	 */
	@Test
	public void exportWritesThePackageAsUml2Model() throws IOException
	{
		EA_Package shop = pkg("Shop");
		EA_Classifier customer = cls(shop, "Customer");
		// The GUID becomes the XMI id of the class in the saved resource.
		customer.ElementGUID = "{C-1}";
		customer.Notes = "A buyer.";
		EA_Attribute age = attr(customer, "age", "int", "18");
		age.UpperBound = -1;
		age.IsStatic = true;
		EA_Classifier order = cls(shop, "Order");
		EA_Method add = new EA_Method();
		add.Name = "addItem";
		EA_Parameter count = new EA_Parameter();
		count.Name = "count";
		count.Type = "int";
		count.Default = "1";
		EA_Parameter result = new EA_Parameter();
		result.Kind = "return";
		result.Type = "bool";
		add.Parameters.add(count);
		add.Parameters.add(result);
		order.Methods.add(add);
		EA_Generalization gen = new EA_Generalization();
		gen.General = customer;
		cls(shop, "Vip").Generalizations.add(gen);
		EA_Association places = new EA_Association();
		places.Client.End = customer;
		places.Supplier.End = order;
		places.Supplier.Role = "orders";
		places.Supplier.Lower = 0;
		places.Supplier.Upper = -1;
		places.Supplier.Aggregation = 2;
		places.Supplier.Qualifiers.add(new EA_Qualifier("number", "int"));
		shop.Connectors.add(places);

		Model model = export(writer(shop));

		assertEquals("Shop", model.getName());
		Class c = (Class) model.getOwnedType("Customer");
		assertEquals("{C-1}", ((XMLResource) model.eResource()).getID(c));
		assertEquals("A buyer.", c.getOwnedComments().get(0).getBody());
		Property p = c.getOwnedAttribute("age", null);
		assertEquals("Integer", p.getType().getName());
		assertEquals(18, p.getDefaultValue().integerValue());
		assertEquals(-1, p.getUpper());
		assertTrue(p.isStatic());
		Operation op = ((Class) model.getOwnedType("Order")).getOwnedOperation("addItem", null, null);
		assertEquals(1, op.getOwnedParameter("count", null).getDefaultValue().integerValue());
		assertEquals("Boolean", op.getType().getName());
		assertSame(c, ((Class) model.getOwnedType("Vip")).getGenerals().get(0));
		Property orders = c.getOwnedAttribute("orders", null);
		assertSame(model.getOwnedType("Order"), orders.getType());
		assertEquals(AggregationKind.COMPOSITE_LITERAL, orders.getAggregation());
		assertEquals(0, orders.getLower());
		assertEquals(-1, orders.getUpper());
		assertEquals("Integer", orders.getQualifier("number", null).getType().getName());
		assertTrue(orders.getAssociation() instanceof Association);
		assertTrue(issues.Errors.isEmpty());
	}

	/**
	 * With conversion off, the EA name "int" stays the type name, and "18" stays text in an opaque
	 * expression instead of becoming an integer.
	 */
	@Test
	public void typeConversionOffKeepsEANamesAndDefaultsAsText() throws IOException
	{
		EA_Package pkg = pkg("Plain");
		attr(cls(pkg, "A"), "n", "int", "18");
		EA_UML2Writer w = writer(pkg);
		w.setConvertUMLTypes(false);
		w.setParseProfile(false);

		Property p = ((Class) export(w).getOwnedType("A")).getOwnedAttribute("n", null);
		assertEquals("int", p.getType().getName());
		assertEquals("18", ((OpaqueExpression) p.getDefaultValue()).getBodies().get(0));
	}

	/**
	 * Run state n's value 7 replaces the attribute default "0x10". The run state "gone" matches no
	 * attribute and gives exactly one warning, which quotes its name.
	 */
	@Test
	public void runStatesSetDefaultsOfTheAttributesThatTheyName() throws IOException
	{
		EA_Package pkg = pkg("States");
		EA_Classifier a = cls(pkg, "A");
		attr(a, "n", "int", "0x10");
		EA_RunState n = new EA_RunState();
		n.Name = "n";
		n.Value = "7";
		EA_RunState missing = new EA_RunState();
		missing.Name = "gone";
		a.RunStates.put("n", n);
		a.RunStates.put("gone", missing);

		Property p = ((Class) export(writer(pkg)).getOwnedType("A")).getOwnedAttribute("n", null);
		assertEquals(7, p.getDefaultValue().integerValue());
		assertEquals(1, issues.Warnings.size());
		assertTrue(issues.Warnings.get(0).contains("'gone'"));
	}

	/**
	 * With a ghost package name set, a classifier from outside the exported package goes into a
	 * nested package of that name. With the name empty, it becomes a nested classifier of A, the
	 * class that uses it.
	 */
	@Test
	public void elementsOutsideTheExportGoToTheGhostPackage() throws IOException
	{
		EA_Classifier outside = cls(null, "Outside");
		EA_Package pkg = pkg("Ghostly");
		EA_Classifier a = cls(pkg, "A");
		attr(a, "o", "", "").Classifier = outside;
		EA_UML2Writer w = writer(pkg);
		w.setGhostPackageName("Ghosts");

		Model model = export(w);
		Property o = ((Class) model.getOwnedType("A")).getOwnedAttribute("o", null);
		assertSame(model.getNestedPackage("Ghosts").getOwnedType("Outside"), o.getType());

		// Clears the object that the first export left on Outside, so the second export does not
		// start from it.
		outside.setExtObj(null);
		model = export(writer(pkg));
		assertNull(model.getNestedPackage("Ghosts"));
		assertSame(((Class) model.getOwnedType("A")).getNestedClassifier("Outside"),
				((Class) model.getOwnedType("A")).getOwnedAttribute("o", null).getType());
	}

	/**
	 * The first export has sub-packages off, so Kept is absent. The second turns them on and
	 * filters "Left", so Kept appears with its class K and Left does not.
	 */
	@Test
	public void subPackagesOnlyWhenSetAndNotWhenFiltered() throws IOException
	{
		EA_Package root = pkg("Root");
		EA_Package kept = pkg("Kept");
		EA_Package left = pkg("Left");
		cls(kept, "K");
		cls(left, "L");
		root.Packages.add(kept);
		root.Packages.add(left);

		assertNull(export(writer(root)).getNestedPackage("Kept"));

		EA_UML2Writer w = writer(root);
		w.setAllSubPackages(true);
		w.setPackageFilter(new PackageFilterContributor("Left"));
		Model model = export(w);
		assertNotNull(model.getNestedPackage("Kept").getOwnedType("K"));
		assertNull(model.getNestedPackage("Left"));
	}

	/**
	 * With Java types loaded, "int" resolves to JavaPrimitiveTypes::int and "string" to
	 * Java::PrimitiveTypes::String; note the two different qualified forms.
	 */
	@Test
	public void javaTypesTakeTheEATypesThatTheyHold() throws IOException
	{
		EA_Package pkg = pkg("Java");
		EA_Classifier a = cls(pkg, "A");
		attr(a, "n", "int", "");
		attr(a, "s", "string", "");
		EA_UML2Writer w = writer(pkg);
		w.setLoadJavaTypes(true);

		Class c = (Class) export(w).getOwnedType("A");
		assertEquals("JavaPrimitiveTypes::int", c.getOwnedAttribute("n", null).getType().getQualifiedName());
		assertEquals("Java::PrimitiveTypes::String", c.getOwnedAttribute("s", null).getType().getQualifiedName());
	}

	@Test
	public void constraintsGoToClassesAndAreErrorsOnInterfaces() throws IOException
	{
		EA_Package pkg = pkg("Rules");
		EA_Constraint positive = new EA_Constraint();
		positive.Name = "positive";
		positive.Notes = "self.n > 0";
		cls(pkg, "A").Constraints.add(positive);
		EA_Classifier i = cls(pkg, "I");
		i.Type = "Interface";
		i.Constraints.add(new EA_Constraint());

		Model model = export(writer(pkg));
		assertEquals("self.n > 0", ((OpaqueExpression) ((Class) model.getOwnedType("A"))
				.getOwnedRule("positive").getSpecification()).getBodies().get(0));
		assertTrue(model.getOwnedType("I") instanceof Interface);
		assertEquals(1, issues.Errors.size());
		assertTrue(issues.Errors.get(0).startsWith("Error in visit(EA_Constraint)"));
	}

	/**
	 * The first export creates an int type of its own. The second model's parameter type must lie
	 * in the second model's own resource, so nothing is carried over from the first export.
	 */
	@Test
	public void aSecondExportReusesNothingOfTheFirst() throws IOException
	{
		EA_Package first = pkg("First");
		attr(cls(first, "A"), "n", "int", "");
		export(writer(first));
		EA_Package second = pkg("Second");
		EA_Method m = new EA_Method();
		m.Name = "m";
		EA_Parameter p = new EA_Parameter();
		p.Type = "int";
		m.Parameters.add(p);
		cls(second, "B").Methods.add(m);

		Model model = export(writer(second));
		Parameter par = ((Class) model.getOwnedType("B")).getOwnedOperation("m", null, null).getOwnedParameters().get(0);
		assertSame(model.eResource(), par.getType().eResource());
	}

	/** a profile "Shop" saved to a file: Entity with tagged values, Key, and the EA meta-attribute stereotypes */
	@BeforeClass
	public static void saveProfile() throws Exception
	{
		// The UML metamodel supplies the metaclasses to extend, and the primitive types library
		// supplies the attribute types. define() then gives the profile the definition it needs
		// before it can be applied, and the profile is saved to profileFile.
		ResourceSet rs = new ResourceSetImpl();
		UMLResourcesUtil.init(rs);
		Model uml = (Model) rs.getResource(URI.createURI(UMLResource.UML_METAMODEL_URI), true).getContents().get(0);
		Model types = (Model) rs.getResource(URI.createURI(UMLResource.UML_PRIMITIVE_TYPES_LIBRARY_URI), true).getContents().get(0);
		Type string = types.getOwnedType("String");
		Profile profile = UMLFactory.eINSTANCE.createProfile();
		profile.setName("Shop");
		Stereotype entity = stereotype(profile, uml, "Entity", "Class");
		entity.createOwnedAttribute("table", string);
		entity.createOwnedAttribute("cached", types.getOwnedType("Boolean"));
		entity.createOwnedAttribute("size", types.getOwnedType("Integer"));
		stereotype(profile, uml, "Key", "Property");
		Stereotype pkgInfo = stereotype(profile, uml, "EA_PackageInfo", "Package");
		Stereotype info = stereotype(profile, uml, "EA_ElementInfo", "Class");
		// version, created and modified go to both info stereotypes, matching the Version, Created
		// and Modified of EA elements; author, complexity and status go only to the element one.
		for (String name : Arrays.asList("version", "created", "modified"))
		{
			pkgInfo.createOwnedAttribute(name, string);
			info.createOwnedAttribute(name, string);
		}
		for (String name : Arrays.asList("author", "complexity", "status"))
			info.createOwnedAttribute(name, string);
		profile.define();
		profileFile = profiles.newFile("shop.profile.uml").getPath();
		Resource res = rs.createResource(URI.createFileURI(profileFile));
		res.getContents().add(profile);
		res.save(null);
	}

	/**
	 * Entity and EA_ElementInfo both extend Class, so the metaclass reference is made only when
	 * the profile has none yet for that metaclass; the extension is not required.
	 */
	private static Stereotype stereotype(Profile profile, Model uml, String name, String metaclass)
	{
		Stereotype st = profile.createOwnedStereotype(name, false);
		org.eclipse.uml2.uml.Class meta = (org.eclipse.uml2.uml.Class) uml.getOwnedType(metaclass);
		if (!profile.getReferencedMetaclasses().contains(meta))
			profile.createMetaclassReference(meta);
		st.createExtension(meta, false);
		return st;
	}

	/**
	 * Reads a tagged value of the stereotype applied to elem, given by its qualified name such as
	 * "Shop::Entity".
	 */
	private static Object value(Element elem, String stereotype, String property)
	{
		return elem.getValue(elem.getAppliedStereotype(stereotype), property);
	}

	/**
	 * Crm is mapped to profile Shop, so "Entity" and "Key" without a prefix resolve there just as
	 * "Shop::Entity" and "Shop::Key" do. The unknown "Unknown" raises no error.
	 */
	@Test
	public void profilesGiveStereotypesTaggedValuesAndMetaAttributes() throws Exception
	{
		EA_Package crm = pkg("Crm");
		crm.Version = "1.2";
		EA_Classifier customer = cls(crm, "Customer");
		customer.StereotypeList = new String[] {"Unknown", "Entity"};
		customer.TaggedValues.add(new EA_TaggedValue("table", "CUSTOMERS"));
		customer.TaggedValues.add(new EA_TaggedValue("cached", "true"));
		// Text values take the types of the stereotype's attributes: "true" comes back as
		// Boolean.TRUE and "12" as the integer 12.
		customer.TaggedValues.add(new EA_TaggedValue("size", "12"));
		// Author reaches EA_ElementInfo, and the package Version reaches EA_PackageInfo, because
		// meta-attributes are switched on below.
		customer.Author = "Ann";
		attr(customer, "id", "int", "").StereotypeList = new String[] {"Shop::Key"};
		EA_Association owns = new EA_Association();
		owns.Client.End = customer;
		EA_Classifier order = cls(crm, "Order");
		order.StereotypeList = new String[] {"Shop::Entity"};
		order.TaggedValues.add(new EA_TaggedValue("table", "ORDERS"));
		owns.Supplier.End = order;
		owns.Supplier.Role = "order";
		// A stereotype on the supplier end lands on the property "order" that this end makes in
		// Customer.
		owns.Supplier.StereotypeList = new String[] {"Key"};
		crm.Connectors.add(owns);
		EA_UML2Writer w = writer(crm);
		w.setProfile(new Vector<String>(Arrays.asList(profileFile)));
		w.setPkgProfiles(new Vector<EA_ProfileDef>(Arrays.asList(new EA_ProfileDef("Crm", "Shop"))));
		w.setMetaAttributes(true);

		Model model = export(w);
		Class c = (Class) model.getOwnedType("Customer");
		assertEquals("CUSTOMERS", value(c, "Shop::Entity", "table"));
		assertEquals(Boolean.TRUE, value(c, "Shop::Entity", "cached"));
		assertEquals(12, value(c, "Shop::Entity", "size"));
		assertEquals("ORDERS", value(model.getOwnedType("Order"), "Shop::Entity", "table"));
		assertEquals("Ann", value(c, "Shop::EA_ElementInfo", "author"));
		assertEquals("1.2", value(model, "Shop::EA_PackageInfo", "version"));
		assertNotNull(c.getOwnedAttribute("id", null).getAppliedStereotype("Shop::Key"));
		assertNotNull(c.getOwnedAttribute("order", null).getAppliedStereotype("Shop::Key"));
		assertTrue(issues.Errors.isEmpty());
	}

	/**
	 * Covers two kinds of failure. A profile file that does not exist makes setProfile throw
	 * EA_ProfileNotFound. A mapped profile that is missing is an error and unresolved stereotype
	 * names are warnings, yet the class is still exported.
	 */
	@Test
	public void missingProfilesAndStereotypesAreReported() throws Exception
	{
		EA_UML2Writer w = writer(pkg("Broken"));
		try
		{
			w.setProfile(new Vector<String>(Arrays.asList(new File(tmp.getRoot(), "none.profile.uml").getPath())));
			fail("no EA_ProfileNotFound");
		}
		catch (EA_ProfileNotFound ex)
		{
		}
		// The writer made below gets no setProfile of its own, yet the expected warning names
		// profile 'Shop'.
		w.setProfile(new Vector<String>(Arrays.asList(profileFile)));

		EA_Package broken = pkg("Broken");
		EA_Classifier a = cls(broken, "A");
		// "Nowhere" is no loaded profile and "Nothing" is no stereotype of Shop, giving the two
		// warnings in this order. The tagged value under the missing profile adds none, as the
		// exact list shows.
		a.StereotypeList = new String[] {"Nowhere::Entity", "Shop::Nothing"};
		a.TaggedValues.add(new EA_TaggedValue("Nowhere::Entity::table", "T"));
		w = writer(broken);
		w.setPkgProfiles(new Vector<EA_ProfileDef>(Arrays.asList(new EA_ProfileDef("Broken", "Lost"))));

		assertNotNull(export(w).getOwnedType("A"));
		// The mapping to profile 'Lost' is the only error, reported by applyProfile for the
		// package.
		assertEquals(Arrays.asList("Error in applyProfile(Broken): Profile 'Lost' not found!"), issues.Errors);
		assertEquals(Arrays.asList("Profile 'Nowhere' not found.", "Stereotype 'Nothing' not found in\tprofile 'Shop'."),
				issues.Warnings);
	}
}
