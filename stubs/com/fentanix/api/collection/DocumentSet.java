// Stand-in for the Content Engine client API: the documents of a folder.
package com.fentanix.api.collection;

import java.util.Iterator;
import java.util.List;

public class DocumentSet
{
	private final List<?> documents;

	public DocumentSet(List<?> documents)
	{
		this.documents = documents;
	}

	public Iterator iterator()
	{
		return documents.iterator();
	}
}
