// Stand-in for the Process Engine client API: it talks to no server. The region of a connection
// point is the folder stubs/pe/<connection point>, where each transferred definition is stored as
// <version>.xml. Sign-in is not rebuilt: logon only refuses an empty user, password or connection point.
package filenet.vw.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VWSession
{
	private String bootstrapCEURI;
	private File region;

	public void setBootstrapCEURI(String uri)
	{
		bootstrapCEURI = uri;
	}

	public void logon(String user, String password, String connectionPoint) throws VWException
	{
		if (isEmpty(user) || isEmpty(password) || isEmpty(connectionPoint)) {
			throw new VWException("Logon refused: user name, password and connection point are required");
		}
		region = new File("stubs/pe", connectionPoint);
	}

	public VWTransferResult transfer(VWWorkflowDefinition definition, String sourceBookmark, boolean statusInfo, boolean deleteExistingVersion) throws VWException
	{
		if (region == null) {
			throw new VWException("The session is not logged on");
		}
		try {
			Files.createDirectories(region.toPath());
			int version = 1;
			for (String name : region.list()) {
				if (name.matches("\\d+\\.xml")) {
					version = Math.max(version, Integer.parseInt(name.substring(0, name.length() - 4)) + 1);
				}
			}
			Files.write(new File(region, version + ".xml").toPath(), definition.content);
			return new VWTransferResult(String.valueOf(version), null);
		}
		catch (IOException e) {
			return new VWTransferResult(null, new String[] { "Cannot store in region " + region + " : " + e });
		}
	}

	private static boolean isEmpty(String value)
	{
		return value == null || value.isEmpty();
	}
}
