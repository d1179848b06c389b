/* Stand-in for the sibling database plug-in's DBElement: the common model element type of its database forms. */
package oracle.eclipse.tools.database.model;

import org.eclipse.sapphire.Element;

public interface DBElement extends Element {
}
