// Stand-in for the Content Engine client API.
package com.fentanix.api.constants;

public enum RefreshMode
{
	REFRESH
}
