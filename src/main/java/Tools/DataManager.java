/*
 * Static helpers for files and processes, all rooted in the working directory: fixed path
 * constants, Java serialization save and load of map graphs, accounts and arbitrary objects, and
 * line-based text reading and writing. Other helpers launch external programs, fetch the public
 * IP, and rewrite one "#TAG = value" line in a config file. Most failures are caught and logged
 * through LoggerManager and reported as null or false, while saveObject and loadObject throw to
 * their caller. Logging defaults to FINEST when no level is given.
 */
package Tools;

import Logger.LoggerManager;

import Map.MapNodeGraph;

import Serialization.SavableAccount;
import Serialization.SavableEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;

public abstract class DataManager {

	public final static String fileSeparator = System.getProperty("file.separator");
	/**
	 * Ends with a separator, so file names are appended directly to these paths.
	 */
	public final static String pathHome = System.getProperty("user.dir")+fileSeparator + "Ressources" +fileSeparator;
	public final static String pathChar = pathHome + "Character" + fileSeparator;
	public final static String pathBin = System.getProperty("user.dir") + fileSeparator;
	public final static String pathMng = pathHome + "MapNodeGraph" + fileSeparator;
	
	private static String bems = "The beta of Chaos v3.2 is now ended !"+System.getProperty("line.separator")
			+ System.getProperty("line.separator")
			+ "We hope that you enjoyed the game and we wish to see you later on the official game release."
			+ System.getProperty("line.separator")
			+ "Please visit our web site www.studio.example/News to get additionnal informations about Chaos: In the Darkness"
			+ System.getProperty("line.separator")
			+ System.getProperty("line.separator")
			+ "To share your experience with us, please feel free to visit :"
			+ System.getProperty("line.separator")
			+System.getProperty("line.separator")
			+ "http://www.studio.example/forum/viewforum.php?f=48 (ENGLISH)"
			+ System.getProperty("line.separator")
			+ "http://www.studio.example/forum/viewforum.php?f=47 (FRENCH)"
			+ System.getProperty("line.separator")
			+ System.getProperty("line.separator")
			+ "Thank you for your support !"; 
	private static void bemsD(){
		Tools_2.promptInfo("Beta Chaos v3.2", bems);
	}	
	
	public static boolean isBex(){
		// Once the clock passes a fixed millisecond timestamp, every call shows the info dialog
		// and returns true.
		if (System.currentTimeMillis() > 1413324000375l){bemsD(); return true;}
		return false;
	}
	
	public static boolean runExe(String exe, String token) throws IOException{
		// Only the executable path is passed to the new process, and the call returns without
		// waiting for it.
		Runtime.getRuntime().exec( new String[]{pathBin+exe+".exe"});
		return true;
	}
	
	public static boolean runJar(String jar, String token) throws IOException{
		// Starts a separate JVM on the jar with the token as its only argument. exec failures
		// surface as IOException.
		Runtime.getRuntime().exec( new String[]{"java","-jar", pathBin+jar+".jar" , token});
		return true;
	}
	
    /**
     * Asks three public IP echo services in turn and returns the first line of the first answer
     * that succeeds. If all three fail, it returns "N/A" instead of throwing.
     */
    public static String getNetIpAdress() throws Exception{
    	try{
    		URL whatismyip = new URL("http://api.externalip.net/ip/");
            BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
    		return in.readLine();
    		}
    	catch(Exception e){
    		try{
    			URL whatismyip = new URL("http://checkip.amazonaws.com/");
    	        BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
    			return in.readLine();
    		}
    		catch(Exception ee){
    			try{
    				URL whatismyip = new URL("http://icanhazip.com/");
    				BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()));
    				return in.readLine();
    			}
    			catch (Exception eee){
    				eee.printStackTrace();
    				return "N/A";
    			}
    		}   		
    	}

    }
                    
    /**
     * Returns null both when the file can't be opened and when it is empty, because readLine gives
     * null at end of stream.
     */
    public static String readOneLine(String path) throws IOException {
        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(new FileReader(path));
            tl("read() : reading file ["+path+"]",Level.FINEST);
        } 
        catch (FileNotFoundException fnfe) {
           tl("read() : Can't open the file ["+path+"]",Level.SEVERE);
            return null;
        }
        String line = reader.readLine();
        reader.close();
        return line;
    }
    
    /**
     * Returns null for a missing file and an empty list for an empty one, so callers must tell
     * these cases apart.
     */
    public static ArrayList<String> readAllLines(String path) throws IOException {
        BufferedReader reader = null;
        ArrayList<String> result = new ArrayList<String>();
        String line = "";
        
        try {
            reader = new BufferedReader(new FileReader(path));
            tl("read() : reading file ["+path+"]",Level.FINEST);
        } 
        catch (FileNotFoundException fnfe) {
           tl("read() : Can't open the file ["+path+"]",Level.SEVERE);
            return null;
        }
        
        while((line = reader.readLine())!= null) result.add(line);
        reader.close();
        return result;
    }
    
    public static File[] listFiles(String path, FilenameFilter filter){
       
    	File[] result = null;
    	// File.listFiles returns null when the path is not a readable directory. A null filter
    	// accepts every entry.
    	try{result = new File(path).listFiles(filter);}
    	catch(Exception e){
    		tl("listFiles() : error " + e.getMessage() + " - path [" + path+"]",Level.SEVERE);
    	}

    	tl("listFiles() : listing path ["+path+"]",Level.FINEST);
    	return result;
    }
    public static void printFileLenght(File[] files){
    	for (File f : files){
    		// Sizes are divided by 1000, not 1024. For example, 2500 bytes prints as 2.5 Ko.
    		tl(f.getName()+" ("+((f.length()/1000f))+" Ko)");
    	}
    }
    public static File[] listFiles(String path){
    	return listFiles(path, null);

    }
    
    public static void writeFile(String fileName, String str){
	        String filePath = System.getProperty("user.dir")+System.getProperty("file.separator")+fileName;
	        try{
	            // false opens the file in truncate mode, so any previous content is replaced.
	            FileWriter file = new FileWriter(filePath, false);
	            BufferedWriter writer = new BufferedWriter(file);
	            writer.write(str);
	            writer.flush();
	            writer.close();
                    tl("writeFile() : file saved ["+fileName+"]",Level.FINEST);
	        } catch (IOException ioe){
                    tl("writeFile() : error "+ioe.getMessage()+" writing file ["+fileName+"]",Level.SEVERE);
                    Tools_2.exceptionToLogger(ioe);
                }
    }
	
	public static void saveMng(MapNodeGraph mng){
		try{
			// Unlike saveData, this does not create the target directory, so a missing folder only
			// produces a logged failure.
			FileOutputStream cordi = new FileOutputStream(pathMng+mng.getName()+".mng");
			ObjectOutputStream data = new ObjectOutputStream(cordi);
			data.writeObject(mng);
			data.flush();
			data.close();
			cordi.close();
			tl("saveData() : ["+mng.getName()+"] successfully saved !");
			}
		catch(Exception e){tl("saveData() : ["+mng.getName()+"] failed.",Level.SEVERE); Tools_2.exceptionToLogger(e);}
	}
	
	public static MapNodeGraph loadMng(String name){
		return ((MapNodeGraph)loadData(pathMng, name,".mng"));
	}
	
	public static SavableAccount loadAcount(String pathChar){
		// The account file is always named players.kob inside the given directory. A missing or
		// unreadable file yields null.
		return ((SavableAccount)loadData(pathChar, "players", ".kob"));
	}
	
	public static SavableAccount loadAcount(){
		return DataManager.loadAcount(pathChar);
	}
	
	public static void saveAccount(String pathChar, SavableAccount t){
		saveData(pathChar, t, ".kob");
	}
	
	public static void saveAccount(SavableAccount t){
		saveAccount(pathChar, t);
	}
	
	private static void saveData(String path, SavableEntity t,String endPath){
		try{
		
			File dir = new File(path);
			// mkdir creates only the last path level, so the parent directories must already
			// exist.
			if (!dir.exists()){
				dir.mkdir();
			}
		
			FileOutputStream data = new FileOutputStream(path+t.getName()+endPath);
			ObjectOutputStream ob = new ObjectOutputStream(data);
			ob.writeObject(t);
			ob.flush();
			ob.close();
			data.close();
			tl("saveData() : ["+t.getName()+"] successfully saved !");
			}
		catch(Exception e){tl("saveData() : ["+t.getName()+"] failed.",Level.SEVERE); Tools_2.exceptionToLogger(e);}
	}
	
	public static Object loadData(String pathChar,String path, String endPath){
		
		Object loaded = null;
		try{	
			// The three parts are joined without separators, so the first one must end with a
			// separator. Any failure is logged at FINEST and yields null.
			FileInputStream loadP = new FileInputStream(pathChar+path+endPath);
			ObjectInputStream load = new ObjectInputStream(loadP);
			loaded = load.readObject();
			load.close();
			loadP.close();
			tl("loadData() : ["+path+"] successfully loaded !");
			return loaded;
			}
		catch(Exception e){tl("loadData() : ["+path+"] failed.");}

		return null;
		
	}
	
    public static <T> void saveObject(T skb, String outputFolder, String outputName, String type) throws Exception {
        
        // The path is user.dir, then the folder, then the name plus the type suffix. Errors
        // propagate to the caller instead of being logged.
        FileOutputStream out = new FileOutputStream(System.getProperty("user.dir") 
                + System.getProperty("file.separator") 
                + outputFolder 
                + System.getProperty("file.separator") 
                + outputName
                + type);
        ObjectOutputStream data = new ObjectOutputStream(out);
        data.writeObject(skb);
        data.close();
        
        tl("saveObject() : ["+skb+"] has been saved.",Level.FINEST);
    }
    
    public static <T> void saveObject(T t) throws Exception{
    	// The object's toString becomes the file name, and the file is written directly under
    	// user.dir with a .kob suffix.
    	saveObject(t, "", t.toString(), ".kob");
    }
    
    /**
     * The second argument only fixes T. The cast is unchecked, so a wrong stored type fails with
     * ClassCastException where the result is assigned.
     */
    public static <T> T loadObject(String path, T object) throws Exception{
         
    	FileInputStream is = new FileInputStream(path+".kob");
    	ObjectInputStream ois = new ObjectInputStream(is);
    	T t = (T)ois.readObject();
    	ois.close();
    	
    	return t;
    }
    

	public static boolean replaceString(String filePath, String tag, String value){
		try{
			FileInputStream fstream = new FileInputStream(filePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
			ArrayList<String> lines = new ArrayList<>();
			String line;
			boolean found = false;
			while ((line = br.readLine()) != null) {
				
				// the bind's own line, read as CfgManager reads it (INTERACT is not INTERACT_WITH)
				if (line.replace(" ", "").toUpperCase().startsWith("#" + tag + "=")) {
					line = "#"+tag + " = " + value;
					found = true;
				}

				lines.add(line);

			}

			br.close();
			// a bind the file does not list yet gets its line
			if (!found) lines.add("#"+tag + " = " + value);
			
			// The file is rewritten from the collected lines only when deleting it succeeds, after
			// a 100 ms pause.
			if (new File(filePath).delete()){
				Thread.sleep(100);
				FileWriter file = new FileWriter(filePath, false);
				BufferedWriter writer = new BufferedWriter(file);
				for (String l : lines) {
					writer.write(l);
					writer.newLine();
				}
				writer.flush();
				writer.close();
			}	
			return true;
		}
		catch(Exception e){
			Tools_2.exceptionToLogger(e);
			return false;
		}

	}

	/**
	 * Forwards to LoggerManager. The one-argument form below logs at FINEST.
	 */
	public static void tl(Object message, Level level){
		LoggerManager.tl(message, level);
	}
	
	public static void tl(Object message){
		tl(message, Level.FINEST);
	}
}
