// Stand-in for the Content Engine client API: a workflow definition document. Its content is the
// file; its VWVersion is kept beside it in <file>.vwversion.
package com.fentanix.api.core;

import com.fentanix.api.constants.RefreshMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class WorkflowDefinition
{
	private final File file;
	private final Path versionFile;
	private String vwVersion;

	WorkflowDefinition(File file)
	{
		this.file = file;
		this.versionFile = new File(file.getPath() + ".vwversion").toPath();
		try {
			vwVersion = Files.exists(versionFile) ? Files.readString(versionFile) : null;
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String get_Name()
	{
		return file.getName().substring(0, file.getName().length() - ".xml".length());
	}

	public String get_Id()
	{
		return "{" + UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()) + "}";
	}

	/**
	 * The index is ignored in this stub, which always opens the whole file; the Content Engine API
	 * opens the content element at that position.
	 */
	public InputStream accessContentStream(int index)
	{
		try {
			return Files.newInputStream(file.toPath());
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String get_VWVersion()
	{
		return vwVersion;
	}

	public void set_VWVersion(String vwVersion)
	{
		this.vwVersion = vwVersion;
	}

	public void save(RefreshMode refreshMode)
	{
		try {
			if (vwVersion == null) {
				Files.deleteIfExists(versionFile);
			}
			else {
				Files.writeString(versionFile, vwVersion);
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
