/* Stand-in for WTP's org.eclipse.wst.common.frameworks.datamodel.DataModelFactory: a data model run by a provider. */
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.HashMap;
import java.util.Map;

public final class DataModelFactory {

    private DataModelFactory() {
    }

    public static IDataModel createDataModel( final IDataModelProvider provider ) {
        final DataModel model = new DataModel();
        // Unlike WTP, init is not called and the provider gives neither property names nor
        // defaults, so any name is accepted and an unset one reads as null.
        provider.setDataModel( model );
        return model;
    }

    private static final class DataModel implements IDataModel {

        private final Map<String, Object> values = new HashMap<>();

        public Object getProperty( final String name ) {
            return this.values.get( name );
        }

        public void setProperty( final String name, final Object value ) {
            this.values.put( name, value );
        }

        public String getStringProperty( final String name ) {
            final Object v = getProperty( name );
            return v == null ? "" : v.toString();
        }

        public void setStringProperty( final String name, final String value ) {
            setProperty( name, value );
        }

        public boolean getBooleanProperty( final String name ) {
            final Object v = getProperty( name );
            return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean( v.toString() );
        }

        public void setBooleanProperty( final String name, final boolean value ) {
            setProperty( name, value );
        }
    }
}
