/*
 * Provides a PairScope and combines two objects into a single result.
 */
package app.scopes;

import app.lambdas.Scoped;

public interface PairSource extends StringBuilders, Scoped {

    interface PairScope extends Keyed, Scoped {}

    PairScope getScope();

    Object combine(Object obj0, Object obj1);

}
