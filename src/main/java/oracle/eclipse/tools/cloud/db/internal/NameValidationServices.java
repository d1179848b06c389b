/*
 * Holds three validation services for name properties of a NewDBaasInstance: the PDB name, the DB
 * name (the sid property) and the service name. Each one takes the instance from its context and
 * returns OK when there is no instance or the property is null. Otherwise it returns the first
 * rule that is broken as an error. PDB and DB names must begin with a letter and contain only
 * letters and digits. Service names also allow hyphens, but not at the end.
 */
package oracle.eclipse.tools.cloud.db.internal;

import oracle.eclipse.tools.cloud.db.NewDBaasInstance;

import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class NameValidationServices {
    public static class PdbNameValidator extends ValidationService {

        @Override
        protected Status compute() {
            NewDBaasInstance inst = context( NewDBaasInstance.class );
            // No instance in the context means there is nothing to check.
            if ( inst == null )
                return Status.createOkStatus();

            String pdb = inst.getPdbName().content();
            if ( pdb != null ) {
                // Character.isLetter accepts any Unicode letter, so a name such as "éa1" passes
                // this check and the loop below.
                if ( !Character.isLetter( pdb.charAt( 0 ) ) )
                    return Status.createErrorStatus( "The PDB name must start with a letter" );
                // Stops at the first character that is neither letter nor digit: "pdb_1" fails at
                // '_'.
                for ( char c : pdb.toCharArray() ) {
                    if ( !( Character.isLetter( c ) || Character.isDigit( c ) ) ) {
                        return Status.createErrorStatus(
                                "The PDB name can contain only letters, numbers and hyphens (-);" );
                    }
                }
            }

            return Status.createOkStatus();
        }
    }

    public static class DbNameValidator extends ValidationService {

        @Override
        protected Status compute() {
            NewDBaasInstance inst = context( NewDBaasInstance.class );
            if ( inst == null )
                return Status.createOkStatus();

            // The DB name is read from the sid property and follows the same rules as the PDB
            // name.
            String sid = inst.getSid().content();
            if ( sid != null ) {
                if ( !Character.isLetter( sid.charAt( 0 ) ) )
                    return Status.createErrorStatus( "The DB name must start with a letter" );
                for ( char c : sid.toCharArray() ) {
                    // "orcl1" passes; "orcl.1" fails at '.'.
                    if ( !( Character.isLetter( c ) || Character.isDigit( c ) ) ) {
                        return Status.createErrorStatus( "The DB name can contain only letters, numbers and hyphens (-);" );
                    }
                }
            }

            return Status.createOkStatus();
        }

    }

    public static class ServiceNameValidator extends ValidationService {

        @Override
        protected Status compute() {
            NewDBaasInstance inst = context( NewDBaasInstance.class );
            if ( inst == null )
                return Status.createOkStatus();

            String serviceName = inst.getServiceName().content();
            if ( serviceName != null ) {
                if ( !Character.isLetter( serviceName.charAt( 0 ) ) )
                    return Status.createErrorStatus( "Service name must start with a letter" );
                // The trailing-hyphen check runs before the character scan, so "svc-" gets the
                // end-hyphen message even though every character in it is allowed.
                if ( serviceName.endsWith( "-" ) ) {
                    return Status.createErrorStatus( "Service name can not end with a hyphen (-)." );
                }
                for ( char c : serviceName.toCharArray() ) {
                    // Hyphens are allowed only here: "my-svc" passes, "my_svc" fails at '_'.
                    if ( !( Character.isLetter( c ) || Character.isDigit( c ) || c == '-' ) ) {
                        return Status.createErrorStatus(
                            "Service name can contain only letters, numbers and hyphens (-);" );
                    }
                }
            }

            return Status.createOkStatus();
        }
    }
}
