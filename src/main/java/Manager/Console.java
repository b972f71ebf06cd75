/*
 * Dispatches console text to registered commands. parse looks up a command by the lower-cased
 * first word, gives it the caller id and tokens, lets it parse the line and then runs it. Parse
 * failures and unknown commands are sent to observers as a pair of caller id and message.
 */
package Manager;

import Logger.LoggerManager;
import Logger.LoggerUser;

import java.util.HashMap;
import java.util.Observable;
import java.util.logging.Level;

public class Console extends Observable implements LoggerUser{

	/**
	 * The registry is static, so every Console shares it, and registering a name again replaces
	 * the earlier command.
	 */
	public static HashMap<String,ConsoleCommand> commandList = new HashMap<>();

	/**
	 * Lists only unrestricted commands that have a non-empty description, separated by blank
	 * lines. trim removes the trailing separators.
	 */
	public String getUserCommandListing(){
		String ret="";

		for(ConsoleCommand command : commandList.values()){
			if( !command.isRestricted() && command.getDesc().length() > 0 )
				ret += command.getName()+System.getProperty("line.separator")+System.getProperty("line.separator");
		}
		return ret.trim();
	}

	public String getUserHelpListing(){
		String ret=System.getProperty("line.separator");

		for(ConsoleCommand command : commandList.values()){
			if( !command.isRestricted() && command.getDesc().length() > 0 )
				ret += command.getDesc()+System.getProperty("line.separator")+System.getProperty("line.separator");
		}
		return ret;
	}

	public Console() {
		super();
	}

	public HashMap<String, ConsoleCommand> getCommandList() {
		return commandList;
	}

	public void registerCommand(ConsoleCommand command){
		commandList.put(command.getName(), command);
		tl("registerCommand() : "+command.getName()+" "+command.help());
		
	}

	/**
	 * A name that is not registered counts as restricted.
	 */
	boolean checkRestricted(String name){
		if( commandList.containsKey(name) )
			return commandList.get(name).isRestricted();
		else return true;
	}

	/**
	 * Synchronized because commands are shared objects whose state is reset and refilled on each
	 * call. Splitting on single spaces can leave empty tokens, which the command's argument
	 * builder discards. run executes on the calling thread; any exception from it is printed and
	 * returns false.
	 */
	public synchronized boolean parse(String s,int callerID){

		String temp[] = s.split(" ");
		String key = temp[0].toLowerCase();

		ConsoleCommand command;
		if( commandList.containsKey(key) ){
			command = commandList.get(key);
			command.reset();

			command.setUserId(callerID);
			command.setTempTokens(temp);

			boolean ret = command.parseLine(s);
			try{
				if( ret ){
					command.run();
				}
				else {
					String msg = "Command usage ["+command.help()+"]";
					notifyWithMsg(new Object[]{callerID,msg});
					this.tl("parse() : error parsing the line ["+s+"]"+System.lineSeparator()+msg, Level.WARNING);
					return false;
				}

			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}

			return true;

		}else{

			// /help is handled here only when no command is registered under that name, and it
			// just logs the registry.
			if( key.equalsIgnoreCase("/help") ){
				tl(commandList,Level.FINE);
				return true;
			}

			String msg = "unknown command "+key;
			notifyWithMsg(new Object[]{callerID,msg});
			this.tl("parse() : "+msg, Level.WARNING);
			return false;   
		}

	}

	public void notifyWithMsg(Object[] msg){
		this.setChanged();
		this.notifyObservers(msg);
	}

	@Override
	public void tl(Object obj) {
		tl(obj,Level.FINEST);
	}

	@Override
	public void tl(Object obj, Level level) {
		LoggerManager.tl(obj,level);
	}

}
