/* Stand-in for Sapphire's ServiceEvent: what a service broadcasts when its result changes. */
package org.eclipse.sapphire.services;

import org.eclipse.sapphire.Event;

public class ServiceEvent extends Event
{
}
