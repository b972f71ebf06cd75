/*
 * Base class for console commands. A subclass declares the expected argument types; Console
 * supplies the caller id and raw tokens; parseLine turns the tokens into args; and run calls
 * process only when the number of converted args equals the number of declared types. Instances
 * are reused, so reset clears per-call state before each use, while resources stay across calls.
 */
package Manager;

import Logger.LoggerManager;
import Logger.LoggerUser;

import de.lessvoid.nifty.tools.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

public abstract class ConsoleCommand implements LoggerUser, Runnable{

    private boolean success = false;
    private ArrayList<Object> args = new ArrayList<>();
    private ArrayList<Class<?>> classArgs = new ArrayList<>();
    private HashMap<String,Object> ressources = new HashMap<>(); 
    private final String usageTag;
    private final String name;
    private final String desc;
    private String[] tempTokens;
    private int callerID;
    private final boolean restricted;

    /**
     * Builds the usage text from the simple class names; for example, Integer.class and
     * String.class give 'Integer String'. If no classes are passed, the varargs array is empty and
     * the tag is blank.
     */
    public ConsoleCommand(String name,String desc,boolean restricted,Class<?>... args) {
        this.name = name.toLowerCase();
        this.restricted = restricted;
        this.desc = desc;
        
        String temp ="";
        if(args != null){
            for(Class<?> i : args ) {
                classArgs.add(i);
                temp += i.getSimpleName() + " ";
            }
        }
        usageTag = temp.trim();
    }
    
    /**
     * This form declares no argument types and shows 'N/A' as its usage.
     */
    public ConsoleCommand(String name,String desc,boolean restricted){
        this.name = name.toLowerCase();
        this.desc = desc;
        this.restricted = restricted;
        usageTag = "N/A";
    }
      
    /**
     * The shorter constructors default to restricted. The last one also uses an empty description,
     * which keeps the command out of the user listings.
     */
    public ConsoleCommand(String name,String desc,Class<?>... args) {
        this(name, desc, true, args);
    }

    public ConsoleCommand(String name,Class<?>... args) {
       this(name, "", true, args);
    }
    
    public abstract void process();
    public abstract boolean parseLine(String in);

    @Override
    public void run() {
        // With no declared types, args stays empty and process runs even when extra words were
        // typed.
        if( args.size() == classArgs.size()  ) process();
        else tl(name+": wrong arguments count/type, please see Commands panel." , Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
    }

    // A token count mismatch is accepted here and reported later by run()
    protected boolean buildArgFromTokenClass(String in){
        // tempTokens must be set first. Empty tokens from doubled spaces are dropped, and the
        // first remaining token is the command name. Example with types Integer and Boolean: 'give
        // 5 yes' adds 5, then 'yes' is neither true nor false, so it reaches the last branch and
        // returns false with args holding [5].
        boolean ret = true;
        ArrayList<String> reduceString = new ArrayList<>();
        for(String temp : getTempTokens())
            if( !temp.equalsIgnoreCase("") ) reduceString.add(temp);

        if(reduceString.size()-1 == getClassArgs().size()){
            for (int i = 1; i < reduceString.size(); i++) {
                if( getClassArgs().get(i-1).equals(Integer.class)){
                    try{
                        getArgs().add( Integer.parseInt(reduceString.get(i)) );
                    }catch(Exception ex){
                        ret = false;
                        break;
                    }
                }
                else if (getClassArgs().get(i-1).equals(Boolean.class)
                        && (reduceString.get(i).equalsIgnoreCase("True") || reduceString.get(i).equalsIgnoreCase("False")) ) {
                    getArgs().add( Boolean.parseBoolean( reduceString.get(i) ) );
                    
                }else if ( getClassArgs().get(i-1).equals(String.class) ){
                    getArgs().add( reduceString.get(i) );
                }else{
                    // Declared types other than Integer, Boolean and String are never converted,
                    // so such a command fails whenever its token count matches.
                    ret = false;
                    break;
                }
            }          
        }
        return ret;
    }
    
    protected String help(){ return name + " " + usageTag; }
    
    protected void addRessource(String key,Object o){ ressources.put(key,o); }
    protected Object getRessource(String key){ return ressources.get(key); }
    
    /**
     * Clears only per-call state; resources and the caller id keep their values.
     */
    public void reset(){ 
        args.clear(); 
        success = false; 
        tempTokens = null;
    }
    
    @Override
    public String toString(){ return help(); }
    //<editor-fold defaultstate="collapsed" desc="getter setter">

    public boolean isSuccess() {
        return success;
    }

    public String getUsageTag() {
        return usageTag;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public HashMap<String, Object> getRessources() {
        return ressources;
    }

    public void setRessources(HashMap<String, Object> ressources) {
        this.ressources = ressources;
    }

    public ArrayList<Object> getArgs() {
        return args;
    }

    public void setArgs(ArrayList<Object> args) {
        this.args = args;
    }

    public ArrayList<Class<?>> getClassArgs() {
        return classArgs;
    }

    public void setClassArgs(ArrayList<Class<?>> classArgs) {
        this.classArgs = classArgs;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    
    public String[] getTempTokens() {
        return tempTokens;
    }

    public void setTempTokens(String[] tokens) {
        this.tempTokens = tokens;
    }
    
    //</editor-fold>

    public String getArgAsString(int pos){ return (String)getArg(pos); }

    /**
     * An alternative to the typed builder. It stores each space-separated word as a String and
     * then drops index 0, which must be the command name, so args should be empty before the call.
     */
    public void loadArgs(String in){
        args.addAll(Arrays.asList(in.split(" ")));
        args.remove(0); //remove command itself
    }
    
    /**
     * Works only on positions that hold a String, such as those from loadArgs. An Integer stored
     * by the typed builder fails the cast.
     */
    public int getArgAsInteger(int pos){ return Integer.parseInt(getArgAsString(pos));}

    public Object getArg(int pos) { return getArgs().get(pos); }
    
    public void setUserId(int callerId) {
        this.callerID = callerId;
    }

    public int getUserId() {
        return callerID;
    }

    public boolean isRestricted() {
        return restricted;
    }
    
    @Override
    public void tl(Object obj) {
        tl(obj,Level.FINEST);
    }
    
    @Override
    public void tl(Object obj,Level level) {
        LoggerManager.tl(obj,level);
    }
    
    public void tl(Object obj,Level level,Color color) {
        LoggerManager.tl(obj,level,color);
    }

}
