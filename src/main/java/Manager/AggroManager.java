package Manager;

import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

public class AggroManager extends Observable{

	protected ConcurrentHashMap<Integer, Float> aggroList;
	public AggroManager(){
		super();
		this.aggroList = new ConcurrentHashMap<Integer, Float>();
	}
	
	/**
	 * update the aggro list with integer as key id object and float value.
	 * @param id 
	 * @param aggroUpdate negative or positive value can be receive, set/reset method use directly setAggro method
	 */
	public synchronized void updateAggro(Integer id, float aggroUpdate){
		// First update for an id is stored as given, even if negative; later updates are floored
		// at 0.
		if(aggroList.containsKey(id)){
			addAggro(id, aggroUpdate);
		}
		else{
			//init
			setAggro(id, aggroUpdate);
		}
		checkMaxAggro();
	}
	
	/**
	 * Clears without notifying observers.
	 */
	public void reset(){
		aggroList.clear();
	}
	
	/**
	 * set aggro value to aggro for id
	 * @param id
	 * @param aggro 
	 */
	private synchronized void setAggro(Integer id, float aggro){
		aggroList.put(id, aggro);
	}
	
	/**
	 * add aggro to aggroList direclty
	 * @param id
	 * @param aggro
	 */
	private synchronized void addAggro(Integer id, float aggro){
		float newAggro = (aggroList.get(id).floatValue()+aggro);
		// Keeps the stored aggro at zero or above.
		aggroList.put(id, Math.max(0.F, newAggro)); // never negative
	}
	
	public synchronized void resetAggro(Integer id){
		setAggro(id, 0);
	}
	
	public synchronized void removeAggro(Integer id){
		aggroList.remove(id);
		checkMaxAggro();
	}
	
	private void checkMaxAggro() {
		setChanged();
		// Observers receive the top id as a float, not its aggro value.
		notifyObservers(getMaxAggro());
	}

	/**
	 * Give aggro associated aggro value for this id.
	 * @param id
	 */
	public synchronized int getAggro(int id) {
		// Throws a null pointer if the id has no entry.
		return this.aggroList.get(id).intValue();
	}
	
	
	/**
	 * search the targetId with the maximum of aggro point in aggroList
	 * @return
	 */
	private float getMaxAggro() {		
		// Ties keep the first id found; with all values at or below 0 it returns -1.
		int maxId = -1;
		float maxAggro = 0;		
		for (Integer i : aggroList.keySet()) {			
			if(aggroList.get(i) > maxAggro){
				maxAggro = aggroList.get(i); 
				maxId = i;
			}			
		}
		
		return maxId; // -1 for init
	}

	//setters & getters
    /**
     * @return the aggroList
     */
    public ConcurrentHashMap<Integer, Float> getAggroList() {
        return aggroList;
    }

    /**
     * @param aggroList the aggroList to set
     */
    public void setAggroList(ConcurrentHashMap<Integer, Float> aggroList) {
        this.aggroList = aggroList;
    }

	@Override
	public String toString() {
		return "AggroManager [aggroList=" + aggroList + "]";
	}
	

	
	
}
