// Stand-in for the Content Engine client API: a folder of an object store, whose documents are
// the workflow definition files (*.xml) in it.
package com.fentanix.api.core;

import com.fentanix.api.collection.DocumentSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Folder
{
	private final File directory;

	Folder(File directory)
	{
		this.directory = directory;
	}

	public DocumentSet get_ContainedDocuments()
	{
		File[] files = directory.listFiles((dir, name) -> name.endsWith(".xml"));
		Arrays.sort(files);
		List<WorkflowDefinition> documents = new ArrayList<WorkflowDefinition>();
		for (File file : files) {
			documents.add(new WorkflowDefinition(file));
		}
		return new DocumentSet(documents);
	}
}
