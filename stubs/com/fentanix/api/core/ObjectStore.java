// Stand-in for the Content Engine client API: an object store kept in a folder.
package com.fentanix.api.core;

import java.io.File;

public class ObjectStore
{
	final File directory;

	ObjectStore(File directory)
	{
		this.directory = directory;
	}
}
