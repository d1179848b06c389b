/* Stand-in for Sapphire's CollationService: computes the comparator that orders a property's values. */
package org.eclipse.sapphire;

import java.util.Comparator;

import org.eclipse.sapphire.services.DataService;

public abstract class CollationService extends DataService<Comparator<String>>
{
}
