/* Stand-in for WTP's org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation: an operation run on a data model. */
package org.eclipse.wst.common.frameworks.datamodel;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IDataModelOperation {

    IStatus execute( IProgressMonitor monitor, IAdaptable info ) throws ExecutionException;
}
