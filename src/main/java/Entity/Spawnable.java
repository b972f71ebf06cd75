/*
 * Places an object on a GameMap by spot, location or default, or removes it.
 */
package Entity;

import Map.GameMap;
import Map.SpotNode;

import com.jme3.math.Vector3f;

public interface Spawnable {

    /** Spawn to GameMap */
    void spawn(GameMap gm, SpotNode sn);
    void spawn(GameMap gm, Vector3f loc);
    void spawn(GameMap gm);
    void unSpawn();
    
}
