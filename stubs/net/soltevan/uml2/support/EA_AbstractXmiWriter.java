package net.soltevan.uml2.support;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Stand-in for the maker's XMI writer: loads model files into one EMF resource set, and keeps
 * the XMI ids of the resource that save() writes.
 */
public abstract class EA_AbstractXmiWriter
{
	protected ResourceSet resourceSet = new ResourceSetImpl();
	protected XMLResource resource = null;

	/** the root object of a class path resource, else of a file or an URI */
	public EObject load(String path)
	{
		URL url = getClass().getResource(path);
		URI uri = url != null ? URI.createURI(url.toString())
				: path.contains(":/") ? URI.createURI(path) : URI.createFileURI(new File(path).getAbsolutePath());
		return resourceSet.getResource(uri, true).getContents().get(0);
	}

	/** the new resource that save() writes to the file */
	public Resource createResource(String fileName)
	{
		resource = (XMLResource) resourceSet.createResource(URI.createFileURI(new File(fileName).getAbsolutePath()));
		return resource;
	}

	/** a null id keeps the id that the resource gave */
	public void applyId(EObject obj, String id)
	{
		if (id != null)
			resource.setID(obj, id);
	}

	/** a new unique id */
	public void applyId(EObject obj)
	{
		applyId(obj, EcoreUtil.generateUUID());
	}

	public void save()
	{
		try
		{
			resource.save(null);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
	}
}
