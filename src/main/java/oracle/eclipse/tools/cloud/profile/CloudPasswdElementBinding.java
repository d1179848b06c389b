/*
 * Keeps a single child element in memory instead of in a backing store. create replaces it with a
 * new in-memory resource of the given type, read returns it, and remove drops it, so read returns
 * null before any create and after a remove.
 */
package oracle.eclipse.tools.cloud.profile;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Resource;
import org.eclipse.sapphire.modeling.ElementPropertyBinding;
import org.eclipse.sapphire.modeling.internal.MemoryResource;

public class CloudPasswdElementBinding extends ElementPropertyBinding{
	private MemoryResource element;
	
	@Override
	public ElementType type(Resource resource)
	{
		// Casts the resource to MemoryResource, as create always produces. Any other kind of
		// resource fails the cast.
		return ((MemoryResource)resource).type();
	}

	@Override
	public Resource read()
	{
		return element;
	}

	@Override
	public Resource create(ElementType type)
	{
		element = new MemoryResource(type, null);
		return element;
	}

	@Override
	public void remove()
	{
		element = null;
	}
}
