/*
 * Sorts filter-expression names by a fixed rank instead of alphabetically: StartsWith, Contains,
 * EndsWith, then the three negated forms in the same order. compute hands Sapphire the single
 * shared comparator.
 */
package oracle.eclipse.tools.cloud.db.internal;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.sapphire.CollationService;

public class ExpressionCollationService extends CollationService {

    /**
     * The rank table is filled once in the static block and only read afterwards.
     */
    private static Map<String, Integer> expressionMap = new HashMap<String, Integer>();

    static {
        expressionMap.put( "StartsWith", 1 );
        expressionMap.put( "Contains", 2);
        expressionMap.put( "EndsWith", 3);
        expressionMap.put( "NotStartsWith",4);
        expressionMap.put( "NotContains", 5 );
        expressionMap.put("NotEndsWith", 6);
    }


    public static final Comparator<String> COMPARATOR = new Comparator<String>()
    {
        public int compare( final String first, final String second )
        {

            final int val1 = expressionMap.get( first );
            final int val2 = expressionMap.get( second );

            // compare("EndsWith", "Contains") gives 3 - 2 = 1, so Contains sorts first; the ranks
            // are small, so the subtraction cannot overflow.
            return ( val1 - val2 );
        }
    };

    @Override
    protected Comparator<String> compute() {
        return COMPARATOR;
    }

}
