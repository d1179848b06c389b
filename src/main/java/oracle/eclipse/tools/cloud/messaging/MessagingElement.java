/*
 * Base for elements shown under a messaging folder: each keeps its parent folder, reaches the
 * messaging service through it, and compares by name alone.
 */
package oracle.eclipse.tools.cloud.messaging;

import java.util.Objects;

import oracle.cloud.messaging.MessagingException;

public abstract class MessagingElement {

	private MessagingFolder parent;
	public MessagingElement(MessagingFolder parent)
	{
		this.parent = parent;
	}
	
	public MessagingFolder parent()
	{
		return this.parent;
	}
	
	
	abstract public String name() throws MessagingException;
	
	public MessagingServiceDesc messagingService()
	{
		return this.parent().messagingService();
	}
	
	@Override
	public int hashCode()
	{
		try
		{
			String name = this.name();
			return Objects.hash(name);
		} 
		catch (MessagingException e) 
		{
			// If the name can't be read, the identity hash is used instead; equals then returns
			// false against any other object, which keeps the two consistent.
			return super.hashCode();
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if( this == obj )
		{
			return true;
		}
		
		if( obj == null || obj instanceof MessagingElement == false )
		{
			return false;
		}
		
		MessagingElement m2 = (MessagingElement) obj;
		
		try 
		{
			// Only names are compared, so elements of different subclasses are equal when their
			// names match, such as a queue and a push listener that are both named orders.
			return m2.name().equals( this.name() );
		} 
		catch (MessagingException e) 
		{
			e.printStackTrace();
			return false;
		}
	}
}
