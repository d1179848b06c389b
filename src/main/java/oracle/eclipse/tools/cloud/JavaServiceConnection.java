/*
 * Declares the Sapphire model element for a Java service connection: a Java version string and the
 * folder of a Java runtime used to compile applications for the service. The runtime location must
 * be an absolute path to an existing folder, and two services from JavaServiceConnectionServices
 * supply its validation and default value.
 */
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.internal.JavaServiceConnectionServices;

import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.annotations.AbsolutePath;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.DependsOn;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;

public interface JavaServiceConnection extends Debuggable {

	ElementType TYPE = new ElementType(JavaServiceConnection.class);

	// *** JavaVersion ***

	@DefaultValue(text = "1.7")
	ValueProperty PROP_JAVA_VERSION = new ValueProperty(TYPE, "JavaVersion");

	Value<String> getJavaVersion();

	void setJavaVersion(String value);

	// *** JAVA_LOCATION ***

	@Type(base = Path.class)
	@Label(standard = "Java &location")
	@Required
	@MustExist
	@AbsolutePath
	@DependsOn("JavaVersion")
	@ValidFileSystemResourceType(FileSystemResourceType.FOLDER)
	@Documentation(content = "The location of the Java Runtime Environment that will be used when compiling applications for the Java Service. The service supports up to Java 6.")
	@Services(
	{ @Service(impl = JavaServiceConnectionServices.JavaRuntimeEnvironmentValidationService.class), @Service(impl = JavaServiceConnectionServices.JavaRuntimeEnvironmentLocationDefaultValueService.class) })
	ValueProperty PROP_JAVA_LOCATION = new ValueProperty(TYPE, "JavaLocation");

	Value<Path> getJavaLocation();

	void setJavaLocation(String value);

	void setJavaLocation(Path value);
}
