package oracle.eclipse.tools.cloud.maven.pom.gen;

import org.eclipse.sapphire.ExecutableElement;

/**
 * A Sapphire model for Maven operations
 */
public interface IGenerateMavenBuildArtifactsOp extends ExecutableElement
{
}
