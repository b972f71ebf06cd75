/*
 * Checks the save and load round trip of a map node graph. The test builds three path nodes linked
 * in a chain a–b–c and one spot node, then saves the graph with DataManager.saveMng and reloads it
 * by name with loadMng. It then checks the node ids, positions, link order and link identity, and
 * the spot's fields. The .mng file is deleted after each test so later runs start without it.
 */
package Tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Enum.NpcEnum.NpcTypeEnum;

import Map.GameMap;
import Map.MapNodeGraph;
import Map.NavNode;
import Map.PathNode;
import Map.SpotNode;

import com.jme3.math.Vector3f;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DataManagerMngTest {

    private static final String NAME = "JUnitMngRoundTrip";
    /**
     * This must be the same path saveMng writes to, because the file check and removeFile both
     * rely on it.
     */
    private final File file = new File(DataManager.pathMng + NAME + ".mng");

    @AfterEach
    void removeFile() {
        file.delete();
    }

    /** Adds a node the way MngManager.createWayPoint does: gameId = first free key. */
    private static PathNode addNode(MapNodeGraph g, GameMap map, float x, float z) {
        PathNode n = new PathNode(map, new Vector3f(x, 2, z));
        // On the empty list the three calls give ids 1, 2 and 3, which is the key set the test
        // later expects.
        n.setGameId(g.getFreeNodeId(g.getNavNodeList()));
        g.getNavNodeList().put(n.getGameId(), n);
        return n;
    }

    @Test
    void savedGraphLoadsBackWithItsNodesLinksAndSpot() {
        GameMap map = new GameMap(NAME);
        MapNodeGraph graph = new MapNodeGraph();
        graph.setName(NAME);
        PathNode a = addNode(graph, map, 0, 0);
        PathNode b = addNode(graph, map, 10, 0);
        PathNode c = addNode(graph, map, 10, 10);
        // Node b gets a first and c second, so its loaded link list must keep insertion order as
        // [la, lc].
        b.addLinkedNodeToEachOther(a);
        c.addLinkedNodeToEachOther(b);
        // spot as MngManager.createSpotPoint makes it
        HashMap<String, Object> cfg = new HashMap<>();
        cfg.put("loc", new Vector3f(4, 2, 6));
        cfg.put("random", Boolean.FALSE);
        cfg.put("npcId", 99);
        cfg.put("npcTypeId", NpcTypeEnum.Minion.ordinal());
        SpotNode spot = new SpotNode(map, cfg);
        // The spot's id comes from the location list, which is separate from the nav node ids.
        spot.setId(graph.getFreeNodeId(graph.getLocationNodeList()));
        graph.getLocationNodeList().put(spot.getId(), spot);

        DataManager.saveMng(graph);
        assertTrue(file.isFile(), "saveMng writes Ressources/MapNodeGraph/<name>.mng");
        MapNodeGraph loaded = DataManager.loadMng(NAME);

        assertNotNull(loaded);
        assertEquals(Set.of(1, 2, 3), loaded.getNavNodeList().keySet());
        NavNode la = loaded.getNavNodeList().get(1);
        NavNode lb = loaded.getNavNodeList().get(2);
        NavNode lc = loaded.getNavNodeList().get(3);
        assertEquals(new Vector3f(10, 2, 0), lb.getLoc());
        assertEquals(List.of(la, lc), lb.getLinkedNode());
        // assertSame checks that loaded links point at the loaded node objects in the map and not
        // at separate copies.
        assertSame(lb, la.getLinkedNode().get(0));
        assertSame(lb, lc.getLinkedNode().get(0));

        assertEquals(1, loaded.getNbLocationNode());
        // The spot is looked up under the id it was saved with, which shows the id survives the
        // round trip.
        SpotNode ls = (SpotNode) loaded.getLocationNodeList().get(spot.getId());
        assertEquals(new Vector3f(4, 2, 6), ls.getLoc());
        assertEquals(spot.getObjectName(), ls.getObjectName());
        assertEquals(NpcTypeEnum.Minion.ordinal(), ls.getNodeType());
        assertEquals(1, ls.getMaxElem());
    }
}
