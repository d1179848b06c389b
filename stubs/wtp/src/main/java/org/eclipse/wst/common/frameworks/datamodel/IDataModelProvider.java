/* Stand-in for WTP's org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider: gives a data model its
   operation. */
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModelProvider {

    void setDataModel( IDataModel model );

    IDataModelOperation getDefaultOperation();
}
