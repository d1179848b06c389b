/*
 * Holds the settings needed to fetch artifacts from a Maven repository with a login: the Maven
 * install folder, a username, a password and a flag named Existing. Validation comes mostly from
 * annotations: the location and both credentials are required, and the location must be an
 * existing absolute folder path.
 */
package oracle.eclipse.tools.cloud.maven;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.Type;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.ValueProperty;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.annotations.AbsolutePath;
import org.eclipse.sapphire.modeling.annotations.DefaultValue;
import org.eclipse.sapphire.modeling.annotations.Documentation;
import org.eclipse.sapphire.modeling.annotations.FileSystemResourceType;
import org.eclipse.sapphire.modeling.annotations.Label;
import org.eclipse.sapphire.modeling.annotations.MustExist;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.modeling.annotations.SensitiveData;
import org.eclipse.sapphire.modeling.annotations.Service;
import org.eclipse.sapphire.modeling.annotations.Services;
import org.eclipse.sapphire.modeling.annotations.ValidFileSystemResourceType;

public interface IOracleMavenSetting extends Element {
	
	ElementType TYPE = new ElementType( IOracleMavenSetting.class );
	
	// *** MavenLocation ***
	
	@Type( base = Path.class )
	@Label( standard = "Maven location" )
	@Required
	@MustExist
	@AbsolutePath
	@ValidFileSystemResourceType( FileSystemResourceType.FOLDER )
	@Documentation( content = "The location of Maven with compatible wagon-http (2.8 or later)" )
	@Services(
			{
	        	// The nested services of OracleMavenConfigService add location validation and a
	        	// default value beyond what the annotations check.
	        	@Service( impl = OracleMavenConfigService.LocationValidationService.class ),
                @Service( impl = OracleMavenConfigService.LocationDefaultValueService.class )
	        }
	)       
	ValueProperty PROP_MAVEN_LOCATION =
		new ValueProperty( TYPE, "MavenLocation" );
	
	Value<Path> getMavenLocation();	
	void setMavenLocation(String path);
	/**
	 * Both setters write the same property; the String form is the stored text of the path.
	 */
	void setMavenLocation(Path path);
	
	// *** Username ***

	@Label( standard = "OTN login" )
	@Required
	@Documentation( content = "Provide the credential used to log in to Oracle Technology Network (OTN)" )
	ValueProperty PROP_USERNAME = new ValueProperty( TYPE, "Username" );
	
	Value<String> getUsername();
	void setUsername( String value );
	
	// *** Password ***
	
	@SensitiveData
	@Required
	@Documentation( content = "Provide the password Oracle Technology Network (OTN)" )
	ValueProperty PROP_PASSWORD = new ValueProperty( TYPE, "Password" );
	
	Value<String> getPassword();
	void setPassword( String value );
	
	//*** Existing ***
	
	@Type(base = Boolean.class )
    @DefaultValue( text = "false" )
	ValueProperty PROP_EXISTING = new ValueProperty( TYPE, "Existing" );
	
	/**
	 * Reads false until set, through the default value; the String setter takes the text form of a
	 * Boolean.
	 */
	Value<Boolean> isExisting();
	void setExisting( String value );
	void setExisting( Boolean value );
	
}
