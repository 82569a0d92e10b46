// Stand-in for the Content Engine client API: it talks to no server and serves each object store
// from the folder stubs/ce/<object store name> in the working directory.
package com.fentanix.api.core;

import java.io.File;

public class Factory
{
	public static class Connection
	{
		// The URI's host and port are kept, not dialled.
		public static com.fentanix.api.core.Connection getConnection(String uri)
		{
			return new com.fentanix.api.core.Connection(uri);
		}
	}

	public static class Domain
	{
		public static com.fentanix.api.core.Domain getInstance(com.fentanix.api.core.Connection connection, String name)
		{
			return new com.fentanix.api.core.Domain(connection);
		}
	}

	public static class ObjectStore
	{
		public static com.fentanix.api.core.ObjectStore fetchInstance(com.fentanix.api.core.Domain domain, String name, Object filter)
		{
			return new com.fentanix.api.core.ObjectStore(existing(new File("stubs/ce", name), "object store " + name));
		}
	}

	public static class Folder
	{
		public static com.fentanix.api.core.Folder fetchInstance(com.fentanix.api.core.ObjectStore objectStore, String path, Object filter)
		{
			return new com.fentanix.api.core.Folder(existing(new File(objectStore.directory, path), "folder " + path));
		}
	}

	private static File existing(File directory, String what)
	{
		if (!directory.isDirectory()) {
			throw new RuntimeException("No such " + what + " : " + directory.getPath());
		}
		return directory;
	}
}
