/* Stand-in for FetchFailedNode of the sibling plug-in oracle.eclipse.tools.weblogic: the placeholder node shown in a list of remote data. */
package oracle.eclipse.tools.weblogic.fetch;

public final class FetchFailedNode {

    public static final FetchFailedNode INSTANCE = new FetchFailedNode();

    private FetchFailedNode() {
    }

    @Override
    public String toString() {
        return "Fetch failed";
    }
}
