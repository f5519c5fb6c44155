/*
 * Requires implementers to supply the current UserConfigPreferences object.
 */
package app.obdato;

public interface ILocationService 
{
	public UserConfigPreferences getUserPreferences();
}
