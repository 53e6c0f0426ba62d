package net.soltevan.common.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the maker's package filter: the names of the packages that an export leaves out. */
public class PackageFilterContributor
{
	private Set<String> names = new HashSet<String>();

	public PackageFilterContributor(String... packageNames)
	{
		names.addAll(Arrays.asList(packageNames));
	}

	public boolean isFiltered(String packageName)
	{
		return names.contains(packageName);
	}
}
