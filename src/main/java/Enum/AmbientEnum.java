/*
 * Per-scene lighting presets: each constant holds fog, sun, ambient and torch colors, a camera far
 * distance, fog distance and intensity, and whether the player needs a torch. getAmbient maps a
 * level index to a preset, and isDungeonAmbient sorts presets into town-like and dungeon-like
 * groups. The numeric values and the torch flag can be changed at run time. Every enum constant is
 * a single shared instance, so such changes are seen by every user of that constant.
 */
package Enum;

import com.jme3.math.ColorRGBA;

public enum AmbientEnum {

    /**
     * Arguments follow the constructor's order, not the field order: fog, sun, ambient and torch
     * colors, then far distance, fog distance, fog intensity and the torch flag.
     */
    TOWN(new ColorRGBA(0.05f, 0.05f, 0.08f, 1f), new ColorRGBA(0.18f, 0.18f, 0.31f, 1f), new ColorRGBA(0.1f, 0.1f, 0.15f, 1f), ColorRGBA.Gray, 220, 500, 2.1f, false),
    DUNGEON_T1(new ColorRGBA(0.10f, 0.09f, 0.12f, 1f), ColorRGBA.Black.clone(), new ColorRGBA(0.05f, 0.05f, 0.0f, 1f), new ColorRGBA(0.84f, 0.64f, 0.54f, 1f), 100, 300, 1.4f, true),
    DUNGEON_T2(new ColorRGBA(0.08f, 0.05f, 0f, 1f), ColorRGBA.Black.clone(), new ColorRGBA(0.04f, 0.06f, 0f, 1f), new ColorRGBA(0.84f, 0.64f, 0.54f, 1f), 100, 500, 1.4f, true),
    DUNGEON_T3(new ColorRGBA(0f, 0.3f, 0.3f, 1f), ColorRGBA.Black.clone(), new ColorRGBA(0f, 0.07f, 0.07f, 1f), new ColorRGBA(0.84f, 0.64f, 0.54f, 1f), 100, 500, 1.4f, true),
    TOWN_MOD(new ColorRGBA(0.37f, 0.25f, 0.16f, 1f), new ColorRGBA(0.37f, 0.25f, 0.16f, 1f), new ColorRGBA(0.2f, 0.2f, 0.2f, 1f), ColorRGBA.White, 600, 400, 2.1f, true),
    ARENA_T1(new ColorRGBA(0.4f, 0.35f, 0.28f, 1f), new ColorRGBA(0.4f, 0.35f, 0.28f, 1f), new ColorRGBA(0.2f, 0.2f, 0.2f, 1f), ColorRGBA.White, 600, 400, 2.1f, true),
    AVATAR(new ColorRGBA(0.8f, 0.05f, 0.05f, 1f), ColorRGBA.Black.clone(), new ColorRGBA(0.1f, 0.02f, 0.02f, 1f), new ColorRGBA(0.84f, 0.64f, 0.54f, 1f), 100, 100, 1.6f, true),
    SWARM(new ColorRGBA(0.8f, 0.05f, 0.5f, 1f), ColorRGBA.Black.clone(), new ColorRGBA(0.1f, 0.02f, 0.02f, 1f), new ColorRGBA(0.84f, 0.64f, 0.84f, 1f), 100, 100, 1.6f, true);

    private float camFrustrumFar;
    private float fogDist;
    private float fogInt;
    private final ColorRGBA fogColor;
    private final ColorRGBA torchColor;
    private final ColorRGBA sunColor;
    private final ColorRGBA ambientColor;
    private boolean needPlayerTorch;

    private AmbientEnum(ColorRGBA fogColor, ColorRGBA sunColor, ColorRGBA ambientColor, ColorRGBA torchColor, float camFrustrumFar, float fogDist, float fogInt, boolean needPlayerTorch) {
        this.fogColor = fogColor;
        this.sunColor = sunColor;
        this.ambientColor = ambientColor;
        this.torchColor = torchColor;
        this.camFrustrumFar = camFrustrumFar;
        this.fogDist = fogDist;
        this.fogInt = fogInt;
        this.needPlayerTorch = needPlayerTorch;
    }

    /**
     * True for DUNGEON_T1 to DUNGEON_T3, AVATAR and SWARM; false only for TOWN, TOWN_MOD and
     * ARENA_T1.
     */
    public boolean isDungeonAmbient() {
        return !equals(TOWN) && !equals(TOWN_MOD) && !equals(ARENA_T1);
    }

    /**
     * Index 0 gives TOWN; other indices are resolved by name, so 2 becomes DUNGEON_T2, and any
     * index without a matching DUNGEON_T constant (4, -1) makes valueOf throw
     * IllegalArgumentException.
     */
    public static AmbientEnum getAmbient(int index) {
        if (index == 0) {
            return TOWN;
        }
        return valueOf("DUNGEON_T" + index);
    }

    public float getCamFrustrumFar() {
        return camFrustrumFar;
    }

    public void setCamFrustrumFar(float camFrustrumFar) {
        this.camFrustrumFar = camFrustrumFar;
    }

    public float getFogDist() {
        return fogDist;
    }

    public void setFogDist(float fogDist) {
        this.fogDist = fogDist;
    }

    public float getFogInt() {
        return fogInt;
    }

    public void setFogInt(float fogInt) {
        this.fogInt = fogInt;
    }

    /**
     * Returns a copy, so callers can change the color without altering the preset.
     */
    public ColorRGBA getFogColor() {
        return fogColor.clone();
    }

    public ColorRGBA getSunColor() {
        return sunColor.clone();
    }

    public ColorRGBA getAmbientColor() {
        return ambientColor.clone();
    }

    public ColorRGBA getTorchColor() {
        return torchColor;
    }

    public boolean isNeedPlayerTorch() {
        return needPlayerTorch;
    }

    public void setNeedPlayerTorch(boolean needPlayerTorch) {
        this.needPlayerTorch = needPlayerTorch;
    }

}
