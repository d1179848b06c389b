/* Stand-in for WTP's org.eclipse.wst.common.frameworks.datamodel.IDataModel: named properties of an operation. */
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModel {

    Object getProperty( String name );

    void setProperty( String name, Object value );

    String getStringProperty( String name );

    void setStringProperty( String name, String value );

    boolean getBooleanProperty( String name );

    void setBooleanProperty( String name, boolean value );
}
