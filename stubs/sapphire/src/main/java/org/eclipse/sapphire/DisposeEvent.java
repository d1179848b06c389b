/* Stand-in for Sapphire's DisposeEvent: an element or service was disposed. */
package org.eclipse.sapphire;

public class DisposeEvent extends Event
{
}
