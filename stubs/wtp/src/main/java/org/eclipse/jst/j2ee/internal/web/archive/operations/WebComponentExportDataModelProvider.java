/* Stand-in for JST's org.eclipse.jst.j2ee.internal.web.archive.operations.WebComponentExportDataModelProvider: exports a web project as a .war. */
package org.eclipse.jst.j2ee.internal.web.archive.operations;

import org.eclipse.jst.j2ee.application.internal.operations.J2EEArtifactExportDataModelProvider;

public class WebComponentExportDataModelProvider extends J2EEArtifactExportDataModelProvider {
}
