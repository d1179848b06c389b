/*
 * Checks the password value this service is bound to. The length must be 8 to 30 characters
 * inclusive, and the password needs at least one lowercase letter, one uppercase letter, one digit
 * and one of '_', '-' or '#'. A null value passes. Every failure reports the same message.
 */
package oracle.eclipse.tools.cloud.db.internal;

import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class PasswordValidator extends ValidationService {

    @Text( "Password must be between 8 and 30 characters with at least one lower case letter, one upper case letter, one number and one special character (_,-,#)." )
    private static LocalizableText passwordMsg;

    static {
        // Fills the @Text-annotated passwordMsg before compute uses it.
        LocalizableText.init( PasswordValidator.class );
    }

    protected Status compute() {
        String text = context( Value.class ).text();

        if( text == null ) {
            return Status.createOkStatus();
        }
        else {
            final int len = text.length();

            // The bounds are inclusive: 8 and 30 characters pass, and the length test runs before
            // any character scan.
            if( len < 8 || len > 30 ) {
                return Status.createErrorStatus( passwordMsg.text() );
            }

            final char[] chars = text.toCharArray();

            boolean lowercase = false;
            boolean uppercase = false;
            boolean number = false;
            boolean specialChar = false;

            // Each character sets at most one flag because of the else-if chain. Other characters
            // such as '!' are neither counted nor rejected, so "Abcdef1#!" still passes.
            for( char ch : chars ) {
                if( Character.isLowerCase( ch ) ) {
                    lowercase = true;
                }
                else if( Character.isUpperCase( ch ) ) {
                    uppercase = true;
                }
                else if( Character.isDigit( ch ) ) {
                    number = true;
                }
                else if( ch == '_' || ch == '-' || ch == '#' ) {
                    specialChar = true;
                }
            }

            // "Abcdef1#" sets all four flags and passes; "Abcdefg1" has no special character and
            // fails.
            if( lowercase && uppercase && number && specialChar ) {
                return Status.createOkStatus();
            }
            else {
                return Status.createErrorStatus( passwordMsg.text() );
            }
        }
    }

}
