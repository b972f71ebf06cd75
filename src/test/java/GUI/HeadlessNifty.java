package GUI;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.renderer.Camera;
import com.jme3.renderer.ViewPort;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.ScreenBuilder;
import de.lessvoid.nifty.nulldevice.NullSoundDevice;
import de.lessvoid.nifty.spi.input.InputSystem;
import de.lessvoid.nifty.spi.render.RenderDevice;
import de.lessvoid.nifty.spi.render.RenderFont;
import de.lessvoid.nifty.spi.render.RenderImage;
import de.lessvoid.nifty.spi.time.impl.AccurateTimeProvider;

import java.lang.reflect.Proxy;

/**
 * Test support: a real Nifty (default styles and controls loaded) whose render and input devices
 * draw and read nothing, and an application that is never started but has the asset manager,
 * cameras and gui view port the controllers read when they are built.
 */
public final class HeadlessNifty {

    private HeadlessNifty() {
    }

    /** A Nifty showing an empty screen. */
    public static Nifty create() {
        // The render and input devices are proxies that draw and read nothing.
        // AccurateTimeProvider supplies the clock that screen changes and their effects run on.
        Nifty nifty = new Nifty(stub(RenderDevice.class), new NullSoundDevice(), stub(InputSystem.class), new AccurateTimeProvider());
        nifty.loadStyleFile("nifty-default-styles.xml");
        nifty.loadControlFile("nifty-default-controls.xml");
        // as in the game, some screen is always on (Nifty makes images only then)
        new ScreenBuilder("empty").build(nifty);
        goTo(nifty, "empty");
        return nifty;
    }

    public static App app() {
        return new App();
    }

    /** An application that is never started; runQueuedTasks runs what was enqueued for its thread. */
    public static final class App extends SimpleApplication {

        App() {
            // The true argument makes the asset manager load its default locators and loaders.
            assetManager = new DesktopAssetManager(true);
            cam = new Camera(1280, 720);
            guiViewPort = new ViewPort("Gui", new Camera(1280, 720));
        }

        @Override
        public void simpleInitApp() {
        }

        @Override
        public void runQueuedTasks() {
            // Made public so tests can run enqueued tasks themselves. The application is never
            // started, so no update loop drains the queue.
            super.runQueuedTasks();
        }
    }

    /** Goes to the screen and runs Nifty frames until the change, with its effects, is over. */
    public static String goTo(Nifty nifty, String screen) {
        nifty.gotoScreen(screen);
        return settle(nifty);
    }

    public static String settle(Nifty nifty) {
        // Runs a fixed 20 frames. A change still running after that returns the old screen id,
        // which callers can check.
        for (int i = 0; i < 20; i++) {
            nifty.update();
        }
        return nifty.getCurrentScreen().getScreenId();
    }

    /** Screen 1280x720, images 32x32, fonts 8 pixels a character and 16 high; the rest does nothing. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type) {
        // Methods returning RenderFont or RenderImage get a stub of that type, never null. This
        // keeps chained calls on fonts and images working.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == RenderFont.class || r == RenderImage.class) {
                return stub(r);
            }
            // Only int and boolean returns get values. For any other primitive the handler returns
            // null, and Proxy turns that into a NullPointerException.
            if (r != int.class) {
                return r == boolean.class ? false : null;
            }
            if (type == RenderDevice.class) {
                // On the render device, getWidth gives 1280 and every other int method gives 720.
                return method.getName().equals("getWidth") ? 1280 : 720;
            }
            if (type == RenderImage.class) {
                return 32;
            }
            // Font width is 8 per character, so "Bob" measures 24. getHeight is 16, and any other
            // int method returns 8.
            if (method.getName().equals("getWidth")) {
                return 8 * ((String) args[0]).length();
            }
            return method.getName().equals("getHeight") ? 16 : 8;
        });
    }
}
