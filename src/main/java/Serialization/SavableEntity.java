package Serialization;

import Enum.ObjectStateEnum;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Use to create a savable Entity
 */
public abstract class SavableEntity implements Serializable{
	
	/**
	 * Subclasses use this same serial version. Changing it makes existing saves unreadable.
	 */
	protected static final long serialVersionUID = 1L;

	protected String name;
        /**
         * The name is trimmed to at most this many characters; for example a 20-character name
         * keeps its first 13.
         */
        protected int maxNameLenght = 13;

	/**
	 * saved data
	 */
	protected HashMap<String,Float> userData = new HashMap<String,Float>();


    public SavableEntity() {
    }
        
	public SavableEntity(String name) {
		
            this.name=name;
	}
        
    private String formatName(String name){
        String returnValue;
        if(name.length() > this.maxNameLenght) returnValue = name.substring(0, this.maxNameLenght);
            else returnValue=name;
      return returnValue;
    }
            
    /**
     * Add a value to the user data.
     * @param label a descriptive label for the data
     * @param value value to assign
     */
    public final void setValue(String label, float value){

        userData.put(label,Float.valueOf(value));
    }

    /**
     * Access the float value of an item of user data.
     *
     * @param label a descriptive label for the data
     * @return the assigned value, or zero if none was assigned
     */
    public float getValue(String label){
        // A label that is missing reads as 0, so 0 cannot be told apart from a value that was
        // never set.
        float result = 0f;
        if (userData.containsKey(label)) {
            Float boxed = userData.get(label);
            result = boxed.floatValue();
        }

        return result;
    }
    
    @Override
    public String toString(){
        return name;
    }
    
    public String printMe() {
        return "name=" + name + ", lvl=" + getValue(ObjectStateEnum.LVL.name()) + ", userData=" + userData;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Float> getUserData() {
        return userData;
    }

    public void setUserData(HashMap<String, Float> userData) {
        this.userData = userData;
    }
    
    
	/**
	 * Public, so Java serialization does not call it as a hook; the default field serialization
	 * applies.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
        
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}

	public void tl(Object obj){
            System.out.println(obj);
	}
}
