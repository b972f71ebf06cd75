/*
 * Holds a character's chest contents and gold, rebuilds its items from a saved chest, and reports
 * each gold change to observers. getSavableInventory wraps the current state back into a
 * SavableChest.
 */
package Manager;

import Entity.GameCharacter;

import Item.Stuff;

import Serialization.SavableChest;
import Serialization.SavableConsommable;
import Serialization.SavableItem;
import Serialization.SavableModifier;
import Serialization.SavableQuestItem;
import Serialization.SavableStuff;

import java.util.logging.Level;

public class ChestManager  extends AbstractItemManager{

	protected int gold;

	public ChestManager(int maxBagSpace, int callerId) {
		super(maxBagSpace,callerId);
	}

	/**
	 * The owner is stored before the null check, so a missing save still binds the owner but
	 * leaves gold and items untouched. Quest items load only when loadQuestItems is true;
	 * otherwise they reach the last branch and are logged as warnings.
	 */
	public void setWith(GameCharacter owner, SavableChest savableChest, boolean loadQuestItems){
		this.owner = owner;

		if(savableChest == null){
			return;
		}

		setGold(savableChest.getGold());

		for( SavableItem si : savableChest.getInventory()){

			if( si instanceof SavableStuff ){
				SavableStuff savableStuff = (SavableStuff)si;
				Stuff s = getStuffInstance(savableStuff);
				if( s != null )
					add(s);
				else tl("setWith() : savableItem error : "+si);

			}else if(si instanceof SavableModifier){
				SavableModifier savManual = (SavableModifier) si;
				add(getModifierInstance(savManual));

			}else if(si instanceof SavableConsommable){
				SavableConsommable savManual = (SavableConsommable) si;
				add(getConsommableInstance(savManual));

			}else if(si instanceof SavableQuestItem && loadQuestItems){
				SavableQuestItem savableQt = (SavableQuestItem) si;
				add(getQuestItemInstance(savableQt));
			}else{
				tl("setWith() : savableItem error : "+si,Level.WARNING);
			}
		}
	}

	/**
	 * Each gold change sends observers the new total, not the amount added or removed.
	 */
	public void addGold(int i){
		gold+= i;
		setChanged();
		notifyObservers(gold);
	}

	public void substractGold(int i){
		gold-= i;
		setChanged();
		notifyObservers(gold);
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
		setChanged();
		notifyObservers(this.gold);
	}

	@Override
	public SavableChest getSavableInventory(){
		return new SavableChest(this);
	}
}
