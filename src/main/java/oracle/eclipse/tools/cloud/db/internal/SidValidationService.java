/*
 * Validates the sid (DB name) of the NewDBaasInstance in the context. It must be at most 8
 * characters, must not start with a digit, and may contain only letters and digits. Any failure
 * yields one combined error message.
 */
package oracle.eclipse.tools.cloud.db.internal;

import oracle.eclipse.tools.cloud.db.NewDBaasInstance;

import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class SidValidationService extends ValidationService {

    @Override
    protected Status compute() {
        NewDBaasInstance inst = context(NewDBaasInstance.class );
        String sid = inst == null ? null : inst.getSid().content();
        if ( sid == null ) {
            return Status.createOkStatus();
        }
        // The length is tested first, and && short-circuits, so a 10-character name like
        // "database12" fails without scanning its characters.
        if ( ( sid.length() <= 8 ) && validate( sid ) ) {
            return Status.createOkStatus();
        }
        else {
            return Status.createErrorStatus( " DB Name must be up to 8 characters long, "
                + "must begin with a letter and can contain only letters and numbers. " );
        }
    }

    private boolean validate( String sid ) {
        // Only a leading digit is rejected here. A leading character that is neither letter nor
        // digit is still caught by the loop, so the first character must in effect be a letter.
        if ( Character.isDigit( sid.charAt( 0 ) ) ) {
            return false;
        }
        for ( char c: sid.toCharArray() ) {
            if ( !(Character.isDigit( c ) || Character.isLetter( c )) )  {
                return false;
            }
        }
        return true;
    }
}
