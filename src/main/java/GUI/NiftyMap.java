/*
 * Builds a hidden map window with absolute layout: a title image, a difficulty image and a
 * death-mode image with hover hints, and a rowCol by rowCol grid of 124-pixel tile panels. The
 * grid's origin and the world-to-pixel scale depend on the game type. customBind must run first,
 * since it caches the screen and title element and fills both status images from GameManager
 * settings. openAction then either fills the grid from the matrix given to setWithMatrix for the
 * player's current tier, or hides the title. updatePlayerPos maps a character's world x and z onto
 * the window, creating its marker through addPlayerSpot when none exists yet.
 */
package GUI;

import Entity.GameCharacter;

import Main.Storage;

import Manager.GameManager;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.builder.HoverEffectBuilder;
import de.lessvoid.nifty.builder.ImageBuilder;
import de.lessvoid.nifty.builder.PanelBuilder;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.effects.Effect;
import de.lessvoid.nifty.effects.impl.Hint;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.tools.SizeValue;

public class NiftyMap extends NiftyWindow {

    /**
     * Matches the 124-pixel tile size used when the grid is laid out below.
     */
    private final int mapRange = 124;
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * Scale from world x and z to window pixels; it stays 0 for game type 3, so every marker sits
     * on the offset point.
     */
    private float locCoef = 0f;
    private Element title;
    private int rowCol;
    private String[][][] matrix;
    private int gameType;

    public NiftyMap(int rowCol, int gameType) {
        super("GameMapFrame", "0", "0", "620", "6");

        width("674");
        height("620");
        this.gameType = gameType;

        childLayoutAbsolute();
        this.rowCol = rowCol;

        // Types 1 and 2 set the frame image, grid origin and scale; type 3 only sets the frame;
        // any other value keeps the zero defaults and sets no background.
        switch (gameType) {
            case 1:
                backgroundImage("/Interface/Gui/Map/GUI-map_frame.png");
                xOffset = yOffset = 86;

                locCoef = 0.59615f;
                break;
            case 2:
                backgroundImage("/Interface/Gui/Map/GUI-pvpMap_frame.png");
                xOffset = 63;
                yOffset = -30;
                locCoef = 1.4712f;

                break;
            case 3:
                backgroundImage("/Interface/Gui/Map/GUI-map_frame.png");
                break;
        }

        image(new ImageBuilder("title_" + id) {
            {
                x("155px");
                y("32px");
                imageMode("Normal");
                childLayoutAbsolute();
                filename("/Interface/Gui/Map/GUI-questlog_title1.png");
            }
        });

        image(new ImageBuilder("mt_diff_image_" + id) {
            {
                x("540");
                y("37");
                width("62");
                height("62");
                imageMode("Normal");
                filename("/Interface/Gui/SelectScreen/GUI-permadeath_icon_small_off.png");
                // The empty hint text is filled in customBind, which reads this effect's
                // parameters through get(0), so the hint effect must stay on this image.
                onHoverEffect(new HoverEffectBuilder("hint") {
                    {
                        effectParameter("hintText", "");
                        effectParameter("hintDelay", "0");
                        effectParameter("offsetX", "right");
                    }
                });
            }
        });

        image(new ImageBuilder("mt_hardcore_image_" + id) {
            {
                x("60");
                y("46");
                width("44");
                height("44");
                imageMode("Normal");
                filename("/Interface/Gui/SelectScreen/GUI-permadeath_icon_small_on.png");

                onHoverEffect(new HoverEffectBuilder("hint") {
                    {
                        effectParameter("hintText", "");
                        effectParameter("hintDelay", "0");
                        effectParameter("offsetX", "right");
                    }
                });
            }
        });

        // The outer index y steps the panel's x position and the inner index x steps its y
        // position; e.g. y=1, x=2 with type 1 gives panel mapPanel_1_2 at (86+124, 86+248) = (210,
        // 334).
        for (int y = 0; y < rowCol; y++) {
            for (int x = 0; x < rowCol; x++) {
                final int finalRow = y;
                final int finalCol = x;

                PanelBuilder panelSlot = new PanelBuilder("mapPanel_" + y + "_" + x) {
                    {
                        childLayoutCenter();
                        width("124");
                        height("124");
                        panel(new PanelBuilder("mapSubPanel_" + finalRow + "_" + finalCol) {
                            {
                                childLayoutCenter();
                                width("97%");
                                height("97%");
                                image(new ImageBuilder("mapSubImage_" + finalRow + "_" + finalCol) {
                                    {
                                        childLayoutCenter();
                                        // Placeholder tile; updateMatrix replaces the image or
                                        // hides the tile when a level is shown.
                                        filename("/Interface/Gui/Map/T11R0.png");

                                        imageMode("Resize");
                                    }
                                });
                            }
                        });
                    }
                };
                panelSlot.x(xOffset + y * 124 + "");

                panelSlot.y(yOffset + x * 124 + "");
                panel(panelSlot);

            }
        }
        // The window stays hidden until it is opened.
        visible(false);
    }

    @Override
    public void customBind(Nifty nifty, Screen screen) {
        // Stores nifty and screen, which updateMatrix and updatePlayerPos rely on, so this must
        // run before openAction.
        this.nifty = nifty;
        this.screen = screen;
        title = screen.findElementByName("title_" + id);

        // GAME_DIFFICULTY picks both the star image and the enum name at index minus one, so a
        // value of 2 shows "Difficulty : Hard"; a value outside 1 to 3 makes values()[...] throw.
        Element diffImage = screen.findElementByName("mt_diff_image_" + id);

        ((ImageRenderer) diffImage.getRenderer(ImageRenderer.class))
                .setImage(NiftyModule.nifty.createImage("/Interface/Gui/Map/GUI-star_diff" + GameManager.GAME_DIFFICULTY + ".png", false));
        ((Effect) diffImage.getEffectManager().getEffects(EffectEventId.onHover, Hint.class)
                .get(0)).getParameters().put("hintText", "Difficulty : " + DifficultyEnum.values()[GameManager.GAME_DIFFICULTY - 1].name());

        // Image and hint both follow GAME_HARDCORE: true shows the on icon with "Permanent Death",
        // false the off icon with "Classic Death".
        Element hardcoreImage = screen.findElementByName("mt_hardcore_image_" + id);
        ((ImageRenderer) hardcoreImage.getRenderer(ImageRenderer.class))
                .setImage(NiftyModule.nifty.createImage("/Interface/Gui/SelectScreen/GUI-permadeath_icon_small_"
                        + (GameManager.GAME_HARDCORE ? "on" : "off") + ".png", false));
        ((Effect) hardcoreImage.getEffectManager().getEffects(EffectEventId.onHover, Hint.class)
                .get(0)).getParameters().put("hintText", GameManager.GAME_HARDCORE ? "Permanent Death" : "Classic Death");

    }

    /**
     * Declared in the order that makes ordinal + 1 equal the GAME_DIFFICULTY value read in
     * customBind.
     */
    public static enum DifficultyEnum {

        Normal,
        Hard,
        Nightmare;
    }

    @Override
    public void openAction() {
        if (gameType == 1) {
            // The tier minus one, clamped at zero, is the matrix level; e.g. tier 3 gives level 2
            // and title image questlog_title3, while tier 0 or 1 both give level 0.
            int max = Math.max(0, GameManager.getInstanceTierFromY(Storage.getPlayer().getLoc().y) - 1);
            updateMatrix(max);
            ((ImageRenderer) title.getRenderer(ImageRenderer.class)).setImage(NiftyModule.nifty.createImage("/Interface/Gui/Map/GUI-questlog_title" + (max + 1) + ".png", false));

        } else {
            title.hide();
        }
    }

    public void setWithMatrix(String[][][] matrix) {
        this.matrix = matrix;
    }

    public void addPlayerSpot(GameCharacter player) {
        MapCharacterSpot mcs = new MapCharacterSpot(player);
        mcs.build(NiftyModule.nifty, NiftyModule.nifty.getScreen("HudScreen"), NiftyModule.nifty.getScreen("HudScreen").findElementByName("GameMapFrame"));
    }

    /**
     * Requires setWithMatrix to have been called. matrix[i][j] is shown in the panel named with j
     * then i, which the constructor placed at x offset + j*124 and y offset + i*124, so i is the
     * screen row and j the column.
     */
    public void updateMatrix(int level) {
        for (int i = 0; i < rowCol; i++) {
            for (int j = 0; j < rowCol; j++) {
                Element e = screen.findElementByName("mapSubPanel_" + (j) + "_" + (i));
                // Only the part before the first '#' decides the tile; "null" in any letter case
                // hides it.
                if (matrix[i][j][level].split("#")[0].equalsIgnoreCase("null")) {
                    e.hide();
                } else {
                    // The image name is "T" plus characters 1-2 and 7-8 of that part, so the part
                    // must be at least 9 characters long or substring throws.
                    String imageName = "T" + matrix[i][j][level].split("#")[0].substring(1, 3) + matrix[i][j][level].split("#")[0].substring(7, 9);

                    ((ImageRenderer) e.findElementById("mapSubImage_" + (j) + "_" + (i)).getRenderer(ImageRenderer.class))
                            .setImage(NiftyModule.nifty.createImage("/Interface/Gui/Map/" + imageName + ".png", false));
                    e.show();
                }
            }
        }
    }

    /**
     * Removal is deferred by markForRemoval; laying out the parent again repositions the remaining
     * children.
     */
    public void removePlayerSlot(Element spotToRemove) {
        spotToRemove.markForRemoval();
        spotToRemove.getParent().layoutElements();
    }

    public void updateToolTip(Element spot, GameCharacter gc) {
        String info = "" + gc.getName() + " - " + gc.getTemplate().getName() + " " + gc.getLvl();
        String infoLine = info + System.getProperty("line.separator");
        // The shown y is world y minus 1000, and each coordinate is truncated to int; e.g. y
        // 1012.7 displays as 12.
        String locText = infoLine + "Loc " + (int) gc.getLoc().x + ", " + (int) (gc.getLoc().y - 1000) + ", " + (int) gc.getLoc().z;
        ((Effect) spot.getEffectManager().getEffects(EffectEventId.onHover, Hint.class)
                .get(0)).getParameters().put("hintText", locText);
    }

    /**
     * World z drives the window y and world x the window x: with type 1, x 100 and z 50 give x =
     * (int)(86 + 59.615) = 145 and y = (int)(86 + 29.81) = 115. When no marker exists yet, one is
     * created and is only positioned on a later call.
     */
    public void updatePlayerPos(GameCharacter gc, boolean visible) {
        Element playerSpot = screen.findElementByName("MapCharacterSpot_" + gc.getId());
        if (playerSpot != null) {
            if (visible) {
                playerSpot.setConstraintY(new SizeValue((int) (yOffset + gc.getLoc().z * locCoef) + ""));
                playerSpot.setConstraintX(new SizeValue((int) (xOffset + gc.getLoc().x * locCoef) + ""));
                updateToolTip(playerSpot, gc);
                playerSpot.layoutElements();
                playerSpot.getParent().layoutElements();
            }
            // Visibility is applied in both cases, and a hidden marker keeps its last position.
            playerSpot.setVisible(visible);

        } else {
            addPlayerSpot(gc);
        }

    }
}
