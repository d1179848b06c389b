/* Stand-in for JST's org.eclipse.jst.j2ee.application.internal.operations.J2EEArtifactExportDataModelProvider:
   the data model of exporting a project as an archive (properties
   "IJ2EEComponentExportDataModelProperties.PROJECT_NAME", ".ARCHIVE_DESTINATION", ".OVERWRITE_EXISTING",
   ".EXPORT_SOURCE_FILES"); its operation writes the archive. */
package org.eclipse.jst.j2ee.application.internal.operations;

import org.eclipse.jst.j2ee.internal.archive.operations.JavaEEComponentExportOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public abstract class J2EEArtifactExportDataModelProvider implements IDataModelProvider {

    public static final String PROJECT_NAME = "IJ2EEComponentExportDataModelProperties.PROJECT_NAME";
    public static final String ARCHIVE_DESTINATION = "IJ2EEComponentExportDataModelProperties.ARCHIVE_DESTINATION";
    public static final String OVERWRITE_EXISTING = "IJ2EEComponentExportDataModelProperties.OVERWRITE_EXISTING";
    public static final String EXPORT_SOURCE_FILES = "IJ2EEComponentExportDataModelProperties.EXPORT_SOURCE_FILES";

    private IDataModel model;

    public void setDataModel( final IDataModel model ) {
        this.model = model;
    }

    /**
     * Every export provider gets this one JavaEEComponentExportOperation here, whatever kind of
     * module it exports. In JST, the EAR, web and EJB providers each return an operation of their
     * own.
     */
    public IDataModelOperation getDefaultOperation() {
        return new JavaEEComponentExportOperation( this.model );
    }
}
