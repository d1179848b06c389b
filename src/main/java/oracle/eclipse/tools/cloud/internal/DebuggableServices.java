/*
 * Exposes the tools' current debug-mode flag as the derived string "true" or "false" for a model
 * property.
 */
package oracle.eclipse.tools.cloud.internal;

import oracle.eclipse.tools.cloud.OracleCloudTools;

import org.eclipse.sapphire.DerivedValueService;

public final class DebuggableServices 
{
    public static final class DebugModeDerivedValueService extends DerivedValueService
    {
        @Override
        protected String compute()
        {
            return String.valueOf( OracleCloudTools.isDebugMode() );
        }
    }
}
