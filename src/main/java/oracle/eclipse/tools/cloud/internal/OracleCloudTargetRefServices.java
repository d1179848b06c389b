/*
 * Offers the names of existing server runtimes whose type is OracleCloudTools.RUNTIME_TYPE, both
 * as the possible values and as a default pick among them.
 */
package oracle.eclipse.tools.cloud.internal;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class OracleCloudTargetRefServices
{
    public static final class NameDefaultValueService extends DefaultValueService
    {
        @Override
        protected String compute()
        {
            // The TreeSet sorts the names, so the default is the alphabetically first one. For
            // example, runtimes "b" and "a" give "a", and no matching runtime gives null.
            final SortedSet<String> values = new TreeSet<String>();

            for( IRuntime runtime : ServerCore.getRuntimes() )
            {
                // Runtime types are compared by identity, not by equals.
                if( runtime.getRuntimeType() == OracleCloudTools.RUNTIME_TYPE )
                {
                    values.add( runtime.getName() );
                }
            }

            return ( values.isEmpty() ? null : values.first() );
        }
    }

    public static final class NamePossibleValuesService extends PossibleValuesService
    {
        @Override
        protected void compute( final Set<String> values )
        {
            for( IRuntime runtime : ServerCore.getRuntimes() )
            {
                if( runtime.getRuntimeType() == OracleCloudTools.RUNTIME_TYPE )
                {
                    values.add( runtime.getName() );
                }
            }
        }
    }
}
