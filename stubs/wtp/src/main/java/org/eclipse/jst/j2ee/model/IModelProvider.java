/* Stand-in for JST's org.eclipse.jst.j2ee.model.IModelProvider: the deployment descriptor model of a project;
   modify runs a change on the model and writes the descriptor back. */
package org.eclipse.jst.j2ee.model;

import org.eclipse.core.runtime.IPath;

public interface IModelProvider {

    Object getModelObject();

    void modify( Runnable runnable, IPath modelPath );
}
