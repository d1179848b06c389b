/* Stand-in for JST's org.eclipse.jst.j2ee.application.internal.operations.EARComponentExportDataModelProvider: exports an EAR project as a .ear. */
package org.eclipse.jst.j2ee.application.internal.operations;

public class EARComponentExportDataModelProvider extends J2EEArtifactExportDataModelProvider {
}
