/*
 * Armor materials, each with physical and magic resistance coefficients, an armor value, a maximum
 * durability and the templates that can use it; PLATE resists physical damage most and magic
 * least, and CLOTH does the reverse.
 */
package Enum;

import com.jme3.math.FastMath;

public enum ArmorMaterialEnum {

    PLATE("Plate", 1.0f, 0.7f, 10f, 4000, TemplateEnum.PLATE_USER),
    CHAIN("Chain", 0.9f, 0.8f, 8f, 3500, TemplateEnum.CHAIN_USER),
    LEATHER("Leather", 0.8f, 0.9f, 6f, 3000, TemplateEnum.LEATHER_USER),
    CLOTH("Cloth", 0.7f, 1.0f, 4f, 2500, TemplateEnum.CLOTH_USER);

    private final String name;
    private final float resPhy;
    private final float resMag;
    private final float af;
    private final float maxDurability;
    private final TemplateEnum[] templateList;

    private ArmorMaterialEnum(String name, float resPhy, float resMag, float af, float maxDurability, TemplateEnum[] templateList) {
        this.name = name;
        this.resPhy = resPhy;
        this.resMag = resMag;
        this.af = af;
        this.maxDurability = maxDurability;
        this.templateList = templateList;
    }

    /**
     * FastMath.nextRandomInt includes both bounds, so 0 to length - 1 covers all four materials.
     */
    public static ArmorMaterialEnum getRandom() {
        return ArmorMaterialEnum.values()[FastMath.nextRandomInt(0, ArmorMaterialEnum.values().length - 1)];

    }

    /**
     * Scans materials in declaration order, heaviest first, and returns the first whose template
     * list holds te, so a template listed under both CHAIN and LEATHER yields CHAIN; a template in
     * no list falls back to CLOTH.
     */
    public static ArmorMaterialEnum getBestAvailableMaterial(TemplateEnum te) {
        for (ArmorMaterialEnum ame : ArmorMaterialEnum.values()) {
            for (TemplateEnum template : ame.templateList) {
                if (template.equals(te)) {
                    return ame;
                }
            }
        }
        return ArmorMaterialEnum.CLOTH;
    }

    public TemplateEnum[] getTemplateList() {
        return templateList;
    }

    public String getName() {
        return name;
    }

    public float getResPhyCoef() {
        return resPhy;
    }

    public float getResMagCoef() {
        return resMag;
    }

    public float getAf() {
        return af;
    }

    public float getMaxDurability() {
        return maxDurability;
    }

}
