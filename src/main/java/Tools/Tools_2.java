package Tools;

import Logger.LoggerManager;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.Date;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public abstract class Tools_2 {

    public static boolean isInteger(String str) {
        try {
            // Any parse failure gives false, including null, blank text and values outside the int
            // range.
            Integer.parseInt(str);
        } catch (Exception nfe) {
            return false;
        }
        return true;
    }

    public static String fCut(float f, int decim) {
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format("%." + decim + "f", f);
    }
    
    public static String fCut(float f){
    	return String.format("%.1f", f);
    }
    
    public static int rand(int min, int max){

		// Both bounds are inclusive: rand(1, 6) yields 1..6. This holds for min >= 0, since the
		// cast truncates toward zero.
		return (int)((max-min+1)*Math.random()+min);
    }
    
	public static float getHpGreenComp(float currentFraction){
		// At a full bar (fraction 1), the HP colour is (0, 0.85, 0.35) and the MP colour is (0,
		// 0.7, 1). The red component is always 0.
		return currentFraction*0.85f;
	}
	
	public static float getHpRedComp(float currentFraction){
		return 0;
	}
	
	public static float getHpBlueComp(float currentFraction){
		return currentFraction*0.35f;
	}
	
	public static float getMpGreenComp(float currentFraction){
		return 0.7f*currentFraction;
	}
	
	public static float getMpRedComp(float currentFraction){
		return 0;
	}
	
	public static float getMpBlueComp(float currentFraction){
		return currentFraction;
	}
    
	public static boolean isOf(Class c, Object o){
		return c.isInstance(o);
	}

    public static String locToString(float[] e) {
        return "X = " + e[0] + " , Y= " + e[1] + ", Z= " + e[2];
    }
    
    public static String locToString(int[] e) {
        return "X = " + e[0] + " , Y= " + e[1] + ", Z= " + e[2];
    }

    public static String locToDB(Vector3f v) {
        // Each component is truncated toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
        // toVector3f reads this format back.
        return (int) v.x + "," + (int) v.y + "," + (int) v.z;
    }
    
    public static String now() {
        // In Date.toString the fourth token is HH:mm:ss.
        return (new Date().toString()).split(" ")[3];
    }

    public static String nowP() {
        return (new Date().toString());

    }
    
    /**
     * Method parsing the input data from BDD to a Vector3f
     */
    public static Vector3f toVector3f(String s){
        // Needs at least three comma-separated floats and ignores any extras. Fewer values throw
        // ArrayIndexOutOfBoundsException; bad text throws NumberFormatException.
        String[] tab = s.split(",");
        return new Vector3f(Float.parseFloat(tab[0]), Float.parseFloat(tab[1]), Float.parseFloat(tab[2]));
    }

    public static Quaternion toQuaternion(String s) {

        String[] tab = s.split(",");
        return new Quaternion(Float.parseFloat(tab[0]), Float.parseFloat(tab[1]), Float.parseFloat(tab[2]), Float.parseFloat(tab[3]));
    }

    public static String printTab(Object[] t){    
        String s = "[";
        for (Object o : t){
            s += o +" ";
        }
        // Items are separated by spaces here. The typed overloads use ", ", and trim leaves the
        // last comma, so {1, 2} prints "[1, 2,]".
        return s.trim()+"]"; 
    }
    

    public static String printTab(String[] t) {
        String s = "[";
        for (String o : t) {
            s += o + ", ";
        }
        return s.trim() + "]";
    }
    
    public static String printTab(float[] t) {
        String s = "[";
        for (float o : t) {
            s += o + ", ";
        }
        return s.trim() + "]";
    }

    public static String printTab(int[] t) {
        String s = "[";
        for (int o : t) {
            s += o + ", ";
        }
        return s.trim() + "]";
    }
    
    /**
     * Displays a yes/no dialog box using the given message and title.
     * @param title : sets the title string.
     * @param message : sets the message string.
     * @return : {@code 0} : the Yes button was pushed<br>
     *             {@code 1} : the No button was pushed.
     */
    public static int promptDialog(String title, String message){
        
        // Returns -1 (CLOSED_OPTION) when the dialog is closed without choosing.
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION);

    }
    
    /**
     * Displays the Question dialog box using the given message; the title is not used.
     * @param title : unused.
     * @param message : sets the message string.
     * @return return the String entred by the player.
     */
    public static String promptQuestion(String title, String message){
       
        // Returns null when the dialog is cancelled.
        String str = JOptionPane.showInputDialog(message);
        return str;
    }
    
    /**
     * Displays the Information dialog box using the given message and title.
     * @param title : sets the title string.
     * @param message : sets the message string.
     * @return : {@code 0} : the OK button was pushed.
     */
    public static int promptInfo(String title, String message){
        
        // Returns -1 when the dialog is closed instead of confirmed.
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.DEFAULT_OPTION);
    }

    public static void tl(Object message, Level l){
    	LoggerManager.tl(message, l);
    }
    
    public static void exceptionToLogger(Exception e){
    	LoggerManager.tle(e);
    }
}
