/*
 * Attaches to a game map and, at construction, registers as an observer of the observable of each
 * NPC that MapEnum.T13D003 lists, whatever map is passed. The update, render and observer
 * callbacks have empty bodies here. Logging goes through LoggerManager, at FINEST unless a level
 * is given and in the default color unless a color is given.
 */
package Controls;

import Enum.MapEnum;
import Enum.NpcEnum;

import Logger.LoggerManager;
import Logger.LoggerUser;

import Map.GameMap;

import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

import de.lessvoid.nifty.tools.Color;

import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class CrystalMapControl extends AbstractControl implements Observer, LoggerUser {

    GameMap map;

    public CrystalMapControl(GameMap map) {
        this.map = map;
        setUpListener();
    }

    private void setUpListener() {

        NpcEnum[] listened = MapEnum.T13D003.getNpcEnumListened();        
        for (NpcEnum n : listened) {
            n.getObservable().addObserver(this);
        }        
    }

    @Override
    protected void controlUpdate(float tpf) {
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }

    @Override
    public void update(Observable obs, Object obj) {
    }

    @Override
    public void tl(Object message) {
        tl(message, Level.FINEST);
    }

    @Override
    public void tl(Object message, Level level) {
        tl(message, level, LoggerManager.LOG_COLOR.DEFAULT_COLOR.getColor());
    }

    public void tl(Object message, Level level, Color color) {
        LoggerManager.tl(message, level, color);
    }
}
