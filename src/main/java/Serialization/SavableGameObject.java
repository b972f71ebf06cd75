/*
 * Savable entity that stores its level as a float in userData under the LVL enum name.
 */
package Serialization;

import Enum.ObjectStateEnum;

/**
 * Use to create a savable game object
 */
public class SavableGameObject extends SavableEntity{
	

    public SavableGameObject() {
    }

    public SavableGameObject(String name, float lvl) {
		
		super(name);
		setValue(ObjectStateEnum.LVL.name(), lvl);
	}
                
	/**
	 * The level defaults to 1.
	 */
	public SavableGameObject(String name) {
            this(name,1);
        }

}
