package PathFinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Entity.Npc;

import Enum.NpcEnum;

import Main.Storage;

import Map.MapNodeGraph;
import Map.PathNode;

import com.jme3.app.SimpleApplication;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PathFinderTest {

    private SimpleApplication savedApp;
    private Node root;
    private Npc npc;

    @BeforeEach
    void setUp() {
        // the scene the line-of-sight rays are cast into
        savedApp = Storage.app;
        // Line-of-sight rays are cast into this application's root node; restoreApp puts the real
        // one back.
        Storage.app = new SimpleApplication() {
            @Override
            public void simpleInitApp() {
            }
        };
        root = Storage.app.getRootNode();
        // short way 1-2-3-4, long way 1-5-6-7-4
        MapNodeGraph graph = new MapNodeGraph();
        PathNode n1 = node(graph, 1, 0, 0);
        PathNode n2 = node(graph, 2, 20, 0);
        PathNode n3 = node(graph, 3, 40, 0);
        PathNode n4 = node(graph, 4, 40, 20);
        PathNode n5 = node(graph, 5, 0, 20);
        PathNode n6 = node(graph, 6, 0, 40);
        PathNode n7 = node(graph, 7, 20, 40);
        n1.addLinkedNodeToEachOther(n5);
        n1.addLinkedNodeToEachOther(n2);
        n2.addLinkedNodeToEachOther(n3);
        n3.addLinkedNodeToEachOther(n4);
        n5.addLinkedNodeToEachOther(n6);
        n6.addLinkedNodeToEachOther(n7);
        n7.addLinkedNodeToEachOther(n4);

        // as GameCharacter sets up an NPC's path finding
        npc = new Npc(NpcEnum.Dark_Priest);
        npc.setModel(new Node());
        // Nearest to node 1, at a distance of about 1.4.
        npc.setLoc(new Vector3f(1, 0, 1));
        npc.setPathFinder(new PathFinder());
        npc.getPathFinder().build(graph);
        npc.getPathFinder().setGameCharacter(npc);
        npc.setPathFinderMoveControl(new PathFinderMoveControl(npc));
    }

    @AfterEach
    void restoreApp() {
        Storage.app = savedApp;
    }

    /** Node keyed and game-id'd alike, as the editor saves it and AbstractMod re-sets it after loading. */
    private static PathNode node(MapNodeGraph g, int id, float x, float z) {
        PathNode n = new PathNode(null, new Vector3f(x, 0, z));
        n.setGameId(id);
        // Key and game id must match, or the path reports ids that are not the graph's keys.
        g.getNavNodeList().put(id, n);
        return n;
    }

    /** What PathFinderMoveControl does: clearHandler, fire, then poll the next node from the tail. */
    private static List<Integer> search(Npc npc, Vector3f targetLoc) {
        // The target is set before fire, which searches towards it.
        npc.getPathFinderMoveControl().setTargetLoc(targetLoc);
        npc.getPathFinder().clearHandler();
        npc.getPathFinder().fire();
        List<Integer> ids = new ArrayList<>();
        // The final path is polled from its tail, so the ids come out start first.
        while (!npc.getPathFinder().getFinalPath().isEmpty()) {
            ids.add(npc.getPathFinder().getFinalPath().pollLast().getNavNodeId());
        }
        return ids;
    }

    @Test
    void npcGetsTheFewestHopsPathFromItsNearestNodeToTheTargetsNode() {
        assertEquals(List.of(1, 2, 3, 4), search(npc, new Vector3f(41, 0, 21)));
        // repath after the target moved
        assertEquals(List.of(1, 5, 6), search(npc, new Vector3f(1, 0, 39)));
        // no node within 100 units of the npc: no path, the control walks straight at the target
        npc.setLoc(new Vector3f(500, 0, 500));
        assertTrue(search(npc, new Vector3f(41, 0, 21)).isEmpty());
    }

    @Test
    void npcGetsNoPathToATargetWhoseNodeIsNotLinkedToItsOwn() {
        // node 8 stands apart: no link leads to it from the npc's node 1
        node(npc.getPathFinder().getGraph(), 8, 140, 0);
        assertTrue(search(npc, new Vector3f(141, 0, 1)).isEmpty());
        // the search still works for the linked nodes afterwards
        assertEquals(List.of(1, 2, 3, 4), search(npc, new Vector3f(41, 0, 21)));
    }

    @Test
    void searchStartsFromTheNearestNodeThatSeesTheNpc() {
        // the npc's model is named by its id, as the game's visibility check expects
        npc.getModel().setName(String.valueOf(npc.getId()));
        npc.getModel().attachChild(new Geometry("body", new Box(1, 1, 1)));
        // 10 units from node 1 and about 16.1 from node 2, so node 1 is the nearest.
        npc.setLoc(new Vector3f(6, 0, -8));
        root.attachChild(npc.getModel());
        // a wall hides node 1 (the nearest) from the npc; node 2 sees it
        Geometry wall = new Geometry("wall", new Box(1.5f, 3, 1.5f));
        // Halfway along the line from node 1 at (0, 0) to the npc at (6, -8).
        wall.setLocalTranslation(3, 0, -4);
        root.attachChild(wall);
        // World bounds must be current for the rays to hit newly attached or detached geometry.
        root.updateGeometricState();

        assertEquals(List.of(2, 3, 4), search(npc, new Vector3f(41, 0, 21)));
        wall.removeFromParent();
        root.updateGeometricState();
        assertEquals(List.of(1, 2, 3, 4), search(npc, new Vector3f(41, 0, 21)));
    }
}
