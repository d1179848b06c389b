/*
 * Sorts compute-shape names by a fixed rank instead of string order: oc3 to oc7 first, then oc1m
 * to oc5m. In plain string order "oc1m" would come before "oc3". compute returns the one shared
 * comparator.
 */
package oracle.eclipse.tools.cloud.db.internal;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.sapphire.CollationService;

public class ShapeCollationService extends CollationService {

    /**
     * Filled once in the static block; the ranks 1 to 10 give the display order.
     */
    private static Map<String, Integer> shapeValueMap = new HashMap<String, Integer>();

    static {
        shapeValueMap.put( "oc3", 1);
        shapeValueMap.put( "oc4", 2);
        shapeValueMap.put( "oc5", 3);
        shapeValueMap.put( "oc6", 4);
        shapeValueMap.put( "oc7", 5);
        shapeValueMap.put( "oc1m", 6);
        shapeValueMap.put( "oc2m", 7);
        shapeValueMap.put( "oc3m", 8);
        shapeValueMap.put( "oc4m", 9);
        shapeValueMap.put( "oc5m", 10);
    }


    public static final Comparator<String> COMPARATOR = new Comparator<String>()
    {
        public int compare( final String first, final String second )
        {
            final int val1 = shapeValueMap.get( first );
            final int val2 = shapeValueMap.get( second );
            // compare("oc1m", "oc7") gives 6 - 5 = 1, so oc7 sorts before oc1m; compare("oc3",
            // "oc5") gives 1 - 3 = -2.
            return ( val1 - val2 );

        }
    };

    @Override
    protected Comparator<String> compute() {
        return COMPARATOR;
    }

}
