/*
 * Checks that every concrete Request class in the package is registered with jME's Serializer and
 * comes back from a write and read with equal field values. The loop lists the package's compiled
 * class files, loads each one, and fills it by reflection through filled() and value(). It writes
 * the object into a buffer, reads it back and compares the two through assertSameValue(). The
 * registry and its read-only flag are static, so the flag is saved and restored around the loop.
 * Two more tests cover the NVector3f coordinate bound and what AuraUpdateRequest.apply does to a
 * player's aura node.
 */
package Requests;

import Entity.Player;

import Enum.NpcEnum;
import Enum.SkillEnum;

import GUI.HeadlessNifty;

import Main.Storage;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.ModelKey;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.network.AbstractMessage;
import com.jme3.network.serializing.Serializer;
import com.jme3.scene.Node;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every request class of this package is registered by CustomSerializer and crosses the wire
 * through jME's Serializer with its fields intact, while the registry is locked as it is once a
 * server or client runs.
 */
class RequestRoundTripTest {

    /**
     * value() reads and increments this counter on every call, so two fields of the same type get
     * different values and a mixed-up field order shows up as a mismatch. Under JUnit's default
     * per-method lifecycle it starts again at 1 in each test.
     */
    private int seed = 1;

    @Test
    void everyRequestClassIsRegisteredAndSurvivesTheWire() throws Exception {
        // The registry is static: another test may already have registered (or a server locked) it.
        if (Serializer.getExactSerializerRegistration(ScriptedEventRequest.class) == null) {
            CustomSerializer.SetSerializer();
        }
        // Finds the package directory from the URL of CustomSerializer's own class file; turning
        // that URI into a File only works when the classes sit on the file system.
        File dir = new File(CustomSerializer.class.getResource("CustomSerializer.class").toURI()).getParentFile();
        List<String> checked = new ArrayList<>();
        // The previous flag is put back in the finally block, so other tests see the registry as
        // it was before.
        boolean wasLocked = Serializer.isReadOnly();
        Serializer.setReadOnly(true);
        try {
            for (String file : dir.list()) {
                // Skips non-class files and nested or anonymous classes, whose names contain '$'.
                if (!file.endsWith(".class") || file.contains("$")) {
                    continue;
                }
                Class<?> cls = Class.forName("Requests." + file.replace(".class", ""));
                // Only concrete Request subclasses are checked, because filled() has to
                // instantiate them.
                if (!Request.class.isAssignableFrom(cls) || Modifier.isAbstract(cls.getModifiers())) {
                    continue;
                }
                // The exact lookup does not fall back to a superclass's registration, so each
                // subclass must be registered itself.
                assertNotNull(Serializer.getExactSerializerRegistration(cls), cls.getSimpleName() + " is not registered");
                Object sent = filled(cls);
                // Any filled request must fit in 64 KiB; a larger one would throw
                // BufferOverflowException and fail the test.
                ByteBuffer buffer = ByteBuffer.allocate(65536);
                Serializer.writeClassAndObject(buffer, sent);
                // flip() sets the limit to the bytes written and the position to 0, so the read
                // starts at the class id just written.
                buffer.flip();
                assertSameValue(sent, Serializer.readClassAndObject(buffer), cls.getSimpleName());
                checked.add(cls.getSimpleName());
            }
        } finally {
            Serializer.setReadOnly(wasLocked);
        }
        // Stops the test passing with nothing checked, for example when the directory scan finds
        // no classes: two known requests and at least 30 classes must have gone through the loop.
        assertTrue(checked.contains("TradeRequest") && checked.contains("LoginRequest") && checked.size() >= 30, checked.toString());
    }

    @Test
    void locationsFarOnTheNegativeSideStayNegativeAcrossTheWire() throws Exception {
        if (Serializer.getExactSerializerRegistration(ScriptedEventRequest.class) == null) {
            CustomSerializer.SetSerializer();
        }
        ByteBuffer buffer = ByteBuffer.allocate(64);
        // x at -500 and y at 1 lie inside the range and come back unchanged; only z at -4000 is
        // past the bound.
        Serializer.writeClassAndObject(buffer, new NVector3f(new Vector3f(-500f, 1f, -4000f)));
        buffer.flip();
        Vector3f got = ((NVector3f) Serializer.readClassAndObject(buffer)).toVector3f();
        // beyond -3200 a coordinate is clamped to -3200
        assertEquals(new Vector3f(-500f, 1f, -3200f), got);
    }

    @Test
    void auraUpdateRemovesTheEffectsOfEveryEndedAura() {
        Player player = new Player("Bob", NpcEnum.Guardian);
        Node auras = player.getAuraNode();
        // Marks AuraHealth as active, so an update that does not list it treats it as ended.
        player.getAuraIdList().put(SkillEnum.AuraHealth.ordinal(), SkillEnum.AuraHealth);
        // both effects attached already, so no model is loaded
        auras.attachChild(new Node("AuraHealth_FX"));
        auras.attachChild(new Node("AuraCruelty_FX"));
        AuraUpdateRequest update = new AuraUpdateRequest();
        // The update lists only AuraCruelty, so apply must detach AuraHealth_FX and keep
        // AuraCruelty_FX.
        update.setAuraArray(new byte[]{(byte) SkillEnum.AuraCruelty.ordinal()});
        update.apply(player);
        assertNull(auras.getChild("AuraHealth_FX"));
        assertNotNull(auras.getChild("AuraCruelty_FX"));
    }

    @Test
    void auraThatEndsAndComesBackGetsItsEffectAgain() {
        SimpleApplication savedApp = Storage.app;
        // apply needs an asset manager through Storage.app, so a headless app stands in for the
        // duration and the old one is restored in finally.
        Storage.app = HeadlessNifty.app();
        // stands in for the aura's model file; the cache holds it weakly
        Node model = new Node("cruelty");
        Storage.app.getAssetManager().addToCache(new ModelKey("Models/FX/Aura/AuraCruelty.j3o"), model);
        try {
            Player player = new Player("Bob", NpcEnum.Guardian);
            AuraUpdateRequest update = new AuraUpdateRequest();
            update.setAuraArray(new byte[]{(byte) SkillEnum.AuraCruelty.ordinal()});
            update.apply(player);
            // A null array means no aura at all, so this apply ends Cruelty and empties the node.
            update.setAuraArray(null);
            update.apply(player);
            assertEquals(0, player.getAuraNode().getQuantity());
            update.setAuraArray(new byte[]{(byte) SkillEnum.AuraCruelty.ordinal()});
            // The same aura comes back after ending, and its effect must be attached again rather
            // than counted as still present.
            update.apply(player);
            assertNotNull(player.getAuraNode().getChild("AuraCruelty_FX"));
        } finally {
            Storage.app = savedApp;
            // Keeps the model strongly reachable until here, so the weakly held cache entry cannot
            // be collected while the test runs.
            Reference.reachabilityFence(model);
        }
    }

    /**
     * Walks from cls up to, but not including, AbstractMessage or Object, and collects instance
     * fields that are neither transient nor final; subclass fields come first. setAccessible lets
     * the test set and read private fields.
     */
    private static List<Field> wireFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != AbstractMessage.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Needs a no-argument constructor, or getDeclaredConstructor throws and the test fails; nested
     * object fields are filled recursively through value().
     */
    private Object filled(Class<?> cls) throws Exception {
        Object o = cls.getDeclaredConstructor().newInstance();
        for (Field f : wireFields(cls)) {
            f.set(o, value(f.getType()));
        }
        return o;
    }

    /** A non-default value of the given type, different for each call. */
    private Object value(Class<?> t) throws Exception {
        // n is taken before the type checks, so every call moves the seed on, even for a boolean,
        // which is always true. For example, n=3 gives 3000 for an int, 21 for a short and 3.5f
        // for a float.
        int n = seed++;
        if (t == boolean.class || t == Boolean.class) return true;
        if (t == byte.class || t == Byte.class) return (byte) n;
        if (t == short.class || t == Short.class) return (short) (n * 7);
        if (t == int.class || t == Integer.class) return n * 1000;
        if (t == float.class || t == Float.class) return n + 0.5f;
        if (t == String.class) return "s" + n;
        if (t == Vector3f.class) return new Vector3f(n, -n, n + 0.25f);
        if (t == Quaternion.class) return new Quaternion(0.1f, 0.2f, 0.3f, n);
        if (t == HashMap.class) {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("k" + n, n);
            return map;
        }
        // For example, n=5 gives 5 % 4 = 1 and so 5.75f, while n=7 gives case 3 and so the nested
        // array {7, "in7", null}.
        if (t == Object.class) {
            // Mixed contents, nested arrays included, as the trade and stats arrays carry.
            switch (n % 4) {
                case 0: return "o" + n;
                case 1: return n + 0.75f;
                case 2: return (byte) n;
                default: return new Object[]{n, "in" + n, null};
            }
        }
        // Arrays always have two elements, each from its own recursive call, so the elements
        // differ and arrays of arrays recurse further.
        if (t.isArray()) {
            Object array = Array.newInstance(t.getComponentType(), 2);
            for (int i = 0; i < 2; i++) {
                Array.set(array, i, value(t.getComponentType()));
            }
            return array;
        }
        // Any other type is built as an object by filled(), so it needs a no-argument constructor.
        return filled(t);
    }

    /**
     * Null on either side passes only if both are null. Classes must match exactly. Arrays are
     * compared element by element, classes of the Requests package field by field through
     * wireFields, and everything else with equals. The path grows as "TradeRequest.x[1]", which
     * names the failing field in the message.
     */
    private static void assertSameValue(Object sent, Object got, String path) throws Exception {
        if (sent == null || got == null) {
            assertEquals(sent, got, path);
            return;
        }
        assertEquals(sent.getClass(), got.getClass(), path);
        if (sent.getClass().isArray()) {
            assertEquals(Array.getLength(sent), Array.getLength(got), path);
            for (int i = 0; i < Array.getLength(sent); i++) {
                assertSameValue(Array.get(sent, i), Array.get(got, i), path + "[" + i + "]");
            }
        } else if (sent.getClass().getPackageName().equals("Requests")) {
            for (Field f : wireFields(sent.getClass())) {
                assertSameValue(f.get(sent), f.get(got), path + "." + f.getName());
            }
        } else {
            assertEquals(sent, got, path);
        }
    }
}
