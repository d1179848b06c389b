/*
 * Holds a data source name together with the JavaServiceDataSources collection that read it; both
 * fields are package-visible and have no setters, so only code in this package can change them
 * after construction.
 */
package oracle.eclipse.tools.cloud.java;

/**
 * Model object representing a data source in a JCS instance that can be connected to a 
 * deployed Java application
 *
 */
public final class JavaServiceDataSource 
{
	JavaServiceDataSources parent = null;
	String name = null;
		
	/**
	 * Creates a new data source
	 * 
	 * @param name
	 * 		the name of the data source
	 * 
	 * @param parent
	 * 		the parent JavaServiceDataSources object
	 */
	public JavaServiceDataSource(String name, JavaServiceDataSources parent)
	{	
		this.parent = parent;
		this.name = name;
	}
	
	/**
	 * Get the name of this data source
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Get the parent JavaServiceDataSources object
	 */
	public JavaServiceDataSources getParent()
	{
		return this.parent;
	}

}
