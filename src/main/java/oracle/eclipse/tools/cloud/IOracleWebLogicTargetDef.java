/*
 * Defines a local WebLogic target by a name and an installation folder. The name shares
 * UniqueTargetNameValidationService with IOracleCloudTargetConfig and also has a default-value
 * service. The location must be absolute, must exist and must be a folder, and it also passes
 * through a validation service specific to this type.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.OracleWebLogicTargetDefServices;
import oracle.eclipse.tools.cloud.internal.UniqueTargetNameValidationService;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.annotations.AbsolutePath;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;

public interface IOracleWebLogicTargetDef extends Element {

	ElementType TYPE = new ElementType( IOracleWebLogicTargetDef.class );

	// *** Name ***

    @Label( standard = "na&me" )
    @Required
    @Services({
        // Sharing this uniqueness check with the cloud target config means the two target kinds
        // are held to the same naming check.
        @Service( impl = UniqueTargetNameValidationService.class ),
        @Service( impl = OracleWebLogicTargetDefServices.NameDefaultValueService.class ) 
    })
    ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

    void setName(String value);

    Value<String> getName();

    /**
     * The declared checks (required, absolute, exists, folder) come from annotations, and
     * LocationValidationService adds any further rule on top of them.
     */
    @Type( base = Path.class )
    @Label( standard = "&location" )
    @Required
    @MustExist
    @AbsolutePath
    @ValidFileSystemResourceType( FileSystemResourceType.FOLDER )
    @Service( impl = OracleWebLogicTargetDefServices.LocationValidationService.class )
    ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );

    /**
     * The text is converted to a Path, and the overload below takes a Path as is.
     */
    void setLocation(String value);

    void setLocation( Path value );

    Value<Path> getLocation();

}
