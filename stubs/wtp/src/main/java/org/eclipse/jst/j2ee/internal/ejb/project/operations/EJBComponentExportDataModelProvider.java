/* Stand-in for JST's org.eclipse.jst.j2ee.internal.ejb.project.operations.EJBComponentExportDataModelProvider: exports an EJB project as a .jar. */
package org.eclipse.jst.j2ee.internal.ejb.project.operations;

import org.eclipse.jst.j2ee.application.internal.operations.J2EEArtifactExportDataModelProvider;

public class EJBComponentExportDataModelProvider extends J2EEArtifactExportDataModelProvider {
}
