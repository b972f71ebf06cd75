package Trigger;

import com.jme3.math.Vector3f;

/**
 * Common trigger functions.
 * 
 *
 */
public interface TriggerInterface
{

    /**
     * Binds the trigger to the world at the given position.
     * 
     * @param position 
     */
    public void bindToWorld( Vector3f position );

}
