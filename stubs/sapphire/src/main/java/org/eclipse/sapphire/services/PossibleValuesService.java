/* Stand-in for Sapphire's older org.eclipse.sapphire.services.PossibleValuesService name of the possible values service. */
package org.eclipse.sapphire.services;

public abstract class PossibleValuesService extends org.eclipse.sapphire.PossibleValuesService
{
}
