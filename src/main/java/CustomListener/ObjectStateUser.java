/*
 * Declares a single accessor for an object's default value.
 */
package CustomListener;

public interface ObjectStateUser 
{
    public Object getDefaultValue();
}
