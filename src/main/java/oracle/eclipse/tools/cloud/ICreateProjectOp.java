/*
 * Describes an executable operation that creates a project from a name and a folder location. The
 * Name must be set and passes the check registered from CreateProjectOpServices. Location is an
 * absolute folder path whose default comes from a service, so it can be left blank. execute, which
 * takes a progress monitor and returns a Status, is delegated to CreateProjectOpMethods.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.CreateProjectOpMethods;
import oracle.eclipse.tools.cloud.internal.CreateProjectOpServices;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.ExecutableElement;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.annotations.AbsolutePath;
import org.eclipse.sapphire.modeling.annotations.DelegateImplementation;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;

public interface ICreateProjectOp extends ExecutableElement {

	ElementType TYPE = new ElementType( ICreateProjectOp.class );

	// *** Name ***

	@Label( standard = "na&me" )
	@Required
	@Service( impl = CreateProjectOpServices.NameValidationService.class )
	ValueProperty PROP_NAME = new ValueProperty( TYPE, "Name" );

	/**
	 * The value is required, so an empty name leaves the operation in an error state before
	 * execute runs.
	 */
	Value<String> getName();

	void setName( String value );

	// *** Location ***

	@Type( base = Path.class )
	@Label( standard = "&location" )
	@AbsolutePath
	@ValidFileSystemResourceType( FileSystemResourceType.FOLDER )
	@Service( impl = CreateProjectOpServices.LocationDefaultValueService.class )
	ValueProperty PROP_LOCATION = new ValueProperty( TYPE, "Location" );

	/**
	 * When nothing is set, content comes from the registered default-value service; it must be
	 * absolute and name a folder, but unlike the WebLogic location it need not exist yet.
	 */
	Value<Path> getLocation();

	/**
	 * Text given here is converted to a Path, and the setter taking a Path skips that conversion.
	 */
	void setLocation( String value );

	void setLocation( Path value );

	// *** execute ***

	@DelegateImplementation( CreateProjectOpMethods.class )
	Status execute( ProgressMonitor monitor );

}
