/*
 * Validates the confirm-password property against the Password property of the enclosing
 * NewDBaasInstance, and reports an error only when both are set and differ. At init a listener is
 * attached to "Password" that calls refresh(). This makes the confirm field revalidate when the
 * original password changes, not only when its own text changes. dispose detaches that listener
 * before handing off to the superclass.
 */
package oracle.eclipse.tools.cloud.db.internal;

import oracle.eclipse.tools.cloud.db.NewDBaasInstance;

import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.PropertyContentEvent;
import org.eclipse.sapphire.Text;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class ConfirmPasswordValidator extends ValidationService {

    @Text("The values entered for the Administration and the confirm Administration passwords do not match.")
    private static LocalizableText confirmPasswordMsg;

    static {
        // Fills the @Text-annotated static confirmPasswordMsg; this must run before compute can
        // read the message text.
        LocalizableText.init( ConfirmPasswordValidator.class );
    }

    /**
     * Kept so dispose can detach the very instance that was attached; set to null afterwards, so
     * later dispose calls skip the detach.
     */
    private Listener listener;

    /**
     * Invoked by the Sapphire framework to allow this object to initialize itself. Subclasses that initialize
     * themselves must ensure that this method is invoked.
     */

    protected void initValidationService() {
        // The superclass initialization runs first, as the method's contract requires, before this
        // service adds its own listener.
        super.initValidationService();

        this.listener = new FilteredListener<PropertyContentEvent>() {

            protected void handleTypedEvent( PropertyContentEvent event ) {
                refresh();
            }

        };

        final NewDBaasInstance db = context( NewDBaasInstance.class );

        // Listens on the sibling "Password" property, not on the confirm value this service is
        // bound to; the service already revalidates on its own property.
        db.attach( this.listener, "Password" ); //$NON-NLS-1$

    }

    protected Status compute() {
        // The Value from the context is the confirm field this validator is attached to.
        String confirmPassword = context( Value.class ).text();
        NewDBaasInstance instance = context( NewDBaasInstance.class );
        String password = instance.getPassword().content();

        // A null on either side skips the comparison, so a field not yet filled in yields OK
        // rather than a mismatch.
        if( password != null && confirmPassword != null ) {
            if( !password.equals( confirmPassword ) ) {
                return Status.createErrorStatus( confirmPasswordMsg.text() );
            }
        }

        return Status.createOkStatus();
    }

    public void dispose() {
        if( this.listener != null ) {
            final NewDBaasInstance db = context( NewDBaasInstance.class );
            db.detach( this.listener, "Password" ); //$NON-NLS-1$

            this.listener = null;
        }

        super.dispose();
    }

}
