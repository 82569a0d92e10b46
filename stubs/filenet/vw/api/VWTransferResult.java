// Stand-in for the Process Engine client API: the outcome of a transfer.
package filenet.vw.api;

public class VWTransferResult
{
	private final String version;
	private final String[] errors;

	VWTransferResult(String version, String[] errors)
	{
		this.version = version;
		this.errors = errors;
	}

	public boolean success()
	{
		return errors == null;
	}

	public String[] getErrors()
	{
		return errors;
	}

	public String getVersion()
	{
		return version;
	}
}
