/* Stand-in for Sapphire's ExecutableElement: an element that carries out an operation (by @DelegateImplementation). */
package org.eclipse.sapphire;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;

public interface ExecutableElement extends Element
{
    Status execute( ProgressMonitor monitor );
}
