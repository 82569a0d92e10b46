// Stand-in for the Process Engine client API: one problem found by validation.
package filenet.vw.api;

public class VWValidationError
{
	private final String message;

	VWValidationError(String message)
	{
		this.message = message;
	}

	public String toString()
	{
		return message;
	}
}
