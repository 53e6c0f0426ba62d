package net.soltevan.ea.uml2writer;

/** a profile that is not loaded or cannot be loaded */
public class EA_ProfileNotFound extends Exception
{
	public EA_ProfileNotFound(String msg)
	{
		super(msg);
	}
}
