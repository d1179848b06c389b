/*
 * Lists existing server runtimes that WebLogicServerUtil recognises and whose install version
 * reads "10.3.6". They serve both as the possible values and as the source for a default pick.
 */
package oracle.eclipse.tools.cloud.internal;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import oracle.eclipse.tools.weblogic.WebLogicServerUtil;
import oracle.eclipse.tools.weblogic.server.internal.WeblogicServerRuntime;

import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class OracleWebLogicTargetRefServices
{
    /**
     * Compared against the version's toString(), so only an exact string match counts.
     */
    private static final String OPC_JCS_WLS_VERSION = "10.3.6";  
    
    public static final class NameDefaultValueService extends DefaultValueService
    {
        @Override
        protected String compute()
        {
            // The sorted set makes the default the alphabetically first matching name, or null
            // when none match.
            final SortedSet<String> values = new TreeSet<String>();

            for( IRuntime runtime : ServerCore.getRuntimes() )
            {
                if( WebLogicServerUtil.isWebLogicRuntime( runtime ) )
                {
                    // Assumes every recognised runtime adapts to WeblogicServerRuntime; a null
                    // adapter here would throw.
                    WeblogicServerRuntime wsr = runtime.getAdapter(WeblogicServerRuntime.class);
                    String version= wsr.getWebLogicServerInstall().getVersion().toString();
                    if (version.equals(OPC_JCS_WLS_VERSION))
                    {
                        values.add( runtime.getName() );
                    }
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
                if( WebLogicServerUtil.isWebLogicRuntime( runtime ) )
                {
                    WeblogicServerRuntime wsr = runtime.getAdapter(WeblogicServerRuntime.class);
                    String version= wsr.getWebLogicServerInstall().getVersion().toString();
                    if (version.equals(OPC_JCS_WLS_VERSION))
                    {
                        values.add( runtime.getName() );
                    }
                }
            }
        }
    }
}
