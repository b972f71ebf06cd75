/*
 * Loads key bindings for game actions. The constructor fills a table from key names to input
 * codes, builds default action bindings from that table, copies them into the user bindings, and
 * then overrides entries from a user file. Call order matters: defaults look their codes up in
 * keyboardLink, and a user line is accepted only for an action already in defaultBinds and a key
 * name already in keyboardLink. After loading, all three maps are logged, and callers read
 * bindings through getKeyChar or the map getters.
 */
package Manager;

import Tools.Tools_2;

import com.jme3.app.SimpleApplication;
import com.jme3.input.KeyInput;

import java.io.File;
import java.util.HashMap;
import java.util.Scanner;
import java.util.logging.Level;

public class CfgManager extends AbstractManager{

	/**
	 * Maps each action name to its current key. It starts as a copy of defaultBinds and then takes
	 * the valid overrides from the user file.
	 */
	private HashMap<String, CfgKeyObject> userBinds = new HashMap<>();
	/**
	 * Maps each action name to its built-in key. Its key set is also the list of action names that
	 * the user file may bind.
	 */
	private HashMap<String, CfgKeyObject> defaultBinds = new HashMap<>();
	/**
	 * Maps each upper-case key name, as written in the user file, to its input code. It must be
	 * filled before either binding step runs.
	 */
	private HashMap<String, Integer> keyboardLink = new HashMap<>();

	public CfgManager(SimpleApplication simpApp,String filePath) {
		super(simpApp);

		keyboardLink.put("A", KeyInput.KEY_A);
		keyboardLink.put("B", KeyInput.KEY_B);
		keyboardLink.put("C", KeyInput.KEY_C);
		keyboardLink.put("D", KeyInput.KEY_D);
		keyboardLink.put("E", KeyInput.KEY_E);
		keyboardLink.put("F", KeyInput.KEY_F);
		keyboardLink.put("G", KeyInput.KEY_G);
		keyboardLink.put("H", KeyInput.KEY_H);
		keyboardLink.put("I", KeyInput.KEY_I);
		keyboardLink.put("J", KeyInput.KEY_J);
		keyboardLink.put("K", KeyInput.KEY_K);
		keyboardLink.put("L", KeyInput.KEY_L);
		keyboardLink.put("M", KeyInput.KEY_M);
		keyboardLink.put("N", KeyInput.KEY_N);
		keyboardLink.put("O", KeyInput.KEY_O);
		keyboardLink.put("P", KeyInput.KEY_P);
		keyboardLink.put("Q", KeyInput.KEY_Q);
		keyboardLink.put("R", KeyInput.KEY_R);
		keyboardLink.put("S", KeyInput.KEY_S);
		keyboardLink.put("T", KeyInput.KEY_T);
		keyboardLink.put("U", KeyInput.KEY_U);
		keyboardLink.put("V", KeyInput.KEY_V);
		keyboardLink.put("W", KeyInput.KEY_W);
		keyboardLink.put("X", KeyInput.KEY_X);
		keyboardLink.put("Y", KeyInput.KEY_Y);
		keyboardLink.put("Z", KeyInput.KEY_Z);


		keyboardLink.put(",", KeyInput.KEY_COMMA);
		keyboardLink.put(";", KeyInput.KEY_SEMICOLON);
		keyboardLink.put("/", KeyInput.KEY_SLASH);

		keyboardLink.put("0", KeyInput.KEY_0);
		keyboardLink.put("1", KeyInput.KEY_1);
		keyboardLink.put("2", KeyInput.KEY_2);
		keyboardLink.put("3", KeyInput.KEY_3);
		keyboardLink.put("4", KeyInput.KEY_4);
		keyboardLink.put("5", KeyInput.KEY_5);
		keyboardLink.put("6", KeyInput.KEY_6);
		keyboardLink.put("7", KeyInput.KEY_7);
		keyboardLink.put("8", KeyInput.KEY_8);
		keyboardLink.put("9", KeyInput.KEY_9);

		keyboardLink.put("F1", KeyInput.KEY_F1);
		keyboardLink.put("F2", KeyInput.KEY_F2);
		keyboardLink.put("F3", KeyInput.KEY_F3);
		keyboardLink.put("F4", KeyInput.KEY_F4);
		keyboardLink.put("F5", KeyInput.KEY_F5);
		keyboardLink.put("F6", KeyInput.KEY_F6);
		keyboardLink.put("F7", KeyInput.KEY_F7);
		keyboardLink.put("F8", KeyInput.KEY_F8);
		keyboardLink.put("F9", KeyInput.KEY_F9);
		keyboardLink.put("F10", KeyInput.KEY_F10);
		keyboardLink.put("F11", KeyInput.KEY_F11);
		keyboardLink.put("F12", KeyInput.KEY_F12);

		keyboardLink.put("LMENU", KeyInput.KEY_LMENU); //Alt gauche
		keyboardLink.put("RMENU", KeyInput.KEY_RMENU); //Alt droite

		keyboardLink.put("LSHIFT", KeyInput.KEY_LSHIFT);
		keyboardLink.put("RSHIFT", KeyInput.KEY_RSHIFT);

		keyboardLink.put("LCONTROL", KeyInput.KEY_LCONTROL);
		keyboardLink.put("RCONTROL", KeyInput.KEY_RCONTROL);

		keyboardLink.put("DELETE", KeyInput.KEY_DELETE);
		keyboardLink.put("HOME", KeyInput.KEY_HOME);
		keyboardLink.put("END", KeyInput.KEY_END);
		keyboardLink.put("PGUP", KeyInput.KEY_PGUP);
		keyboardLink.put("PGDN", KeyInput.KEY_PGDN);

		keyboardLink.put("SPACE", KeyInput.KEY_SPACE);
		keyboardLink.put("TAB", KeyInput.KEY_TAB);
		keyboardLink.put("RETURN", KeyInput.KEY_RETURN); //touche Entrer alphanum
		keyboardLink.put("BACK", KeyInput.KEY_BACK);

		//touches directionnelles
		keyboardLink.put("UP", KeyInput.KEY_UP);
		keyboardLink.put("RIGHT", KeyInput.KEY_RIGHT);
		keyboardLink.put("DOWN", KeyInput.KEY_DOWN);
		keyboardLink.put("LEFT", KeyInput.KEY_LEFT);

		//pave numerique
		keyboardLink.put("N0", KeyInput.KEY_NUMPAD0);
		keyboardLink.put("N1", KeyInput.KEY_NUMPAD1);
		keyboardLink.put("N2", KeyInput.KEY_NUMPAD2);
		keyboardLink.put("N3", KeyInput.KEY_NUMPAD3);
		keyboardLink.put("N4", KeyInput.KEY_NUMPAD4);
		keyboardLink.put("N5", KeyInput.KEY_NUMPAD5);
		keyboardLink.put("N6", KeyInput.KEY_NUMPAD6);
		keyboardLink.put("N7", KeyInput.KEY_NUMPAD7);
		keyboardLink.put("N8", KeyInput.KEY_NUMPAD8);
		keyboardLink.put("N9", KeyInput.KEY_NUMPAD9);

		keyboardLink.put("NRETURN", KeyInput.KEY_NUMPADENTER); //touche Entrer pave num
		keyboardLink.put("NLOCK", KeyInput.KEY_NUMLOCK);

		// SOURIS BINDINGS
		keyboardLink.put("BUTTON_RIGHT", 1001);
		keyboardLink.put("BUTTON_LEFT", 1000);
		keyboardLink.put("BUTTON_MIDDLE", 1002);

		// Defaults must come first because they copy themselves into userBinds, so the user file
		// only has to list the actions it changes.
		setUpDefaultBinding();

		setUpUserBinding(filePath);

	}

	/**
	 * Logs the three maps in turn. HashMap iteration has no fixed order, so entries may appear in
	 * any sequence.
	 */
	public void printAllMap(){
		tl("DefaultBinds :");
		printBinding(defaultBinds);
		tl("UserBinds :");
		printBinding(userBinds);
		tl("keyboardLink :");
		printBinding(keyboardLink);
	}

	public void printBinding(HashMap<?, ?> map){
		for(Object key : map.keySet()){
			tl("\tprintBinding("+key.toString()+") = "+map.get(key));
		}
	}

	/**
	 * Applies overrides from the file on top of the defaults already in userBinds, so it must run
	 * after setUpDefaultBinding. Any exception, such as a missing file, goes to the logger helper
	 * and leaves the defaults in place.
	 */
	public final void setUpUserBinding(String filePath) {
		try{
			Scanner scanner = new Scanner(new File(filePath));
			while( scanner.hasNextLine() ){
				String strLine = scanner.nextLine();

				// Only a line whose very first character is # is a binding. startsWith runs before
				// spaces are removed, so a line like '  #jump=v' is skipped.
				if( strLine.startsWith("#") ){
					
					// Example: '# jump = space' loses its spaces and leading #, becomes
					// 'jump=space', and splits into [jump, space].
					String tempKeys[] = strLine.replace(" ", "").substring(1).split("=");
					
					// '#jump=' gives one element because split drops trailing empty strings, and
					// 'a=b=c' gives three. Both are rejected and the action keeps its previous
					// key.
					if( tempKeys.length != 2){
						tl("setUpUserBinding() : Missing value for user bind ["+tempKeys[0]+"]. Using default bind value", Level.WARNING);
						continue;
					}
					
					// Upper-casing makes the file case-insensitive, since every key in the maps is
					// upper case.
					tempKeys[0] = tempKeys[0].toUpperCase();
					tempKeys[1] = tempKeys[1].toUpperCase();
					
					if( !defaultBinds.containsKey(tempKeys[0]) ){
						tl("setUpUserBinding() : Bindind ["+tempKeys[0]+"] does not exists.", Level.WARNING);
						continue;
					}
					
					if( defaultBinds.containsKey(tempKeys[0]) ){ // Bind found now looking for bind value
						if( !keyboardLink.containsKey(tempKeys[1]) ){
							tl("setUpUserBinding() : Bindind ["+tempKeys[1]+"] is not a valid key.", Level.WARNING);
							continue;
						}
						
						// put replaces the copied default, and a later line for the same action
						// replaces an earlier one.
						userBinds.put(tempKeys[0], new CfgKeyObject(tempKeys[1],keyboardLink.get(tempKeys[1])));
						tl("setUpUserBinding() : bind key ["+tempKeys[1]+"] to action ["+tempKeys[0]+"]",Level.FINEST);
					}
				}
			}

			scanner.close();

		} catch( Exception ex){
			Tools_2.exceptionToLogger(ex);
		}

		// Runs whether or not reading failed, so the final state of the maps is always logged.
		printAllMap();
	}

	/**
	 * Each default pairs a key name with its code looked up in keyboardLink, so every name used
	 * here must exist in that table. Several actions may share one key; for example, SELECT and
	 * PAN_VIEW both use BUTTON_LEFT.
	 */
	public final void setUpDefaultBinding(){

		defaultBinds.put("FORWARD", new CfgKeyObject("Z", keyboardLink.get("Z")) );
		defaultBinds.put("BACK", new CfgKeyObject("S", keyboardLink.get("S")) );
		defaultBinds.put("STRAFE_L",new CfgKeyObject("Q", keyboardLink.get("Q")) );
		defaultBinds.put("STRAFE_R",new CfgKeyObject("D", keyboardLink.get("D")) );
		defaultBinds.put("JUMP",new CfgKeyObject("V", keyboardLink.get("V")) );
		defaultBinds.put("SPRINT",new CfgKeyObject("W", keyboardLink.get("W")) );
		defaultBinds.put("STICK",new CfgKeyObject("Q", keyboardLink.get("Q")) );
		defaultBinds.put("AUTO_RUN",new CfgKeyObject("BUTTON_MIDDLE", keyboardLink.get("BUTTON_MIDDLE")) );
		defaultBinds.put("CHAT",new CfgKeyObject("RETURN", keyboardLink.get("RETURN")) );
		defaultBinds.put("NEAR_TARGET",new CfgKeyObject("SPACE", keyboardLink.get("SPACE")) );
		defaultBinds.put("SELECT",new CfgKeyObject("BUTTON_LEFT", keyboardLink.get("BUTTON_LEFT")) );
		defaultBinds.put("INTERACT",new CfgKeyObject("BUTTON_RIGHT", keyboardLink.get("BUTTON_RIGHT")) );
		defaultBinds.put("INTERACT_WITH",new CfgKeyObject("U", keyboardLink.get("U")) );

		defaultBinds.put("MAP",new CfgKeyObject("F7", keyboardLink.get("F7")) );
		defaultBinds.put("TRADE",new CfgKeyObject("F8", keyboardLink.get("F8")) );
		defaultBinds.put("INVENTORY",new CfgKeyObject("I", keyboardLink.get("I")) );
		defaultBinds.put("LANNETIA",new CfgKeyObject("O", keyboardLink.get("O")) );
		defaultBinds.put("QUEST",new CfgKeyObject("P", keyboardLink.get("P")) );
		defaultBinds.put("SCORE",new CfgKeyObject("M", keyboardLink.get("M")) );
		defaultBinds.put("PVPGROUP",new CfgKeyObject("L", keyboardLink.get("L")) );

		defaultBinds.put("PAN_VIEW",new CfgKeyObject("BUTTON_LEFT", keyboardLink.get("BUTTON_LEFT")) );
		defaultBinds.put("MOUSE_VIEW",new CfgKeyObject("BUTTON_RIGHT", keyboardLink.get("BUTTON_RIGHT")) );

		defaultBinds.put("SKILL_1",new CfgKeyObject("1", keyboardLink.get("1")) );
		defaultBinds.put("SKILL_2",new CfgKeyObject("2", keyboardLink.get("2")) );
		defaultBinds.put("SKILL_3",new CfgKeyObject("3", keyboardLink.get("3")) );
		defaultBinds.put("SKILL_4",new CfgKeyObject("4", keyboardLink.get("4")) );
		defaultBinds.put("SKILL_5",new CfgKeyObject("5", keyboardLink.get("5")) );
		defaultBinds.put("SKILL_6",new CfgKeyObject("6", keyboardLink.get("6")) );

		defaultBinds.put("AGGRESSIVE",new CfgKeyObject("H", keyboardLink.get("H")) );
		defaultBinds.put("MARK",new CfgKeyObject("7", keyboardLink.get("7")) );
		defaultBinds.put("POTION_HEAL",new CfgKeyObject("E", keyboardLink.get("E")) );
		defaultBinds.put("POTION_ENERGY",new CfgKeyObject("T", keyboardLink.get("T")));

		defaultBinds.put("CMD_ATTACK",new CfgKeyObject("F1", keyboardLink.get("F1")) );
		defaultBinds.put("CMD_PROTECT",new CfgKeyObject("F2", keyboardLink.get("F2")) );
		defaultBinds.put("CMD_FOLLOW",new CfgKeyObject("F3", keyboardLink.get("F3")) );
		defaultBinds.put("CMD_STAY",new CfgKeyObject("F4", keyboardLink.get("F4")) );

		// Copies every default into userBinds. Both maps then hold the same CfgKeyObject
		// instances, not duplicates.
		userBinds.putAll(defaultBinds); 
	}

	/**
	 * Reads from userBinds, so the result reflects any user override. The argument must be an
	 * existing upper-case action name; otherwise get returns null and the getKey call fails.
	 */
	public String getKeyChar(String key){
		return userBinds.get(key).getKey();	
	}

	/**
	 * The getters return the live maps, so changes made through them alter this manager's bindings
	 * directly.
	 */
	public HashMap<String, CfgKeyObject> getDefaultBinds() {
		return defaultBinds;
	}

	/**
	 * Replacing defaultBinds does not touch userBinds. A later setUpUserBinding call checks action
	 * names against the new map.
	 */
	public void setDefaultBinds(HashMap<String, CfgKeyObject> defaultBinds) {
		this.defaultBinds = defaultBinds;
	}

	public HashMap<String, Integer> getKeyboardLink() {
		return keyboardLink;
	}


	/**
	 * A new table affects only later lookups. Codes already stored in the bindings stay as they
	 * were.
	 */
	public void setKeyboardLink(HashMap<String, Integer> keyboardLink) {
		this.keyboardLink = keyboardLink;
	}

	public HashMap<String, CfgKeyObject> getUserBinds() {
		return userBinds;
	}

	public void setUserBinds(HashMap<String, CfgKeyObject> userBinds) {
		this.userBinds = userBinds;
	}

}
