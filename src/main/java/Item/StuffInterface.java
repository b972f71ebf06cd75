/*
 * Contract for item generation and template eligibility.
 */
package Item;

import Enum.TemplateEnum;

public interface StuffInterface {
    
    public void generateNextGen(int lvl, float boost );
    public TemplateEnum[] getTemplateList();
       
}
