/*
 * Defines the quest items as enum constants, and each constant overrides use() with its own
 * behaviour when a character uses the item. Each constant owns an ObservableObject built from its
 * display name. fireEventNotify pushes CustomStateEvent objects carrying the item's slot index to
 * that observable's listeners. A successful use sends network requests through Storage, plays an
 * effect and a sound, and removes the item from the user's ItemManager by slot; a failed check
 * only logs a message through LoggerManager. Because constants are singletons, any field declared
 * inside a constant body is shared by every use of that item.
 */
package Enum;

import CustomListener.CustomStateEvent;
import CustomListener.ObservableObject;

import Entity.GameCharacter;

import Item.QuestItem;

import Logger.LoggerManager;

import Main.Storage;

import Manager.GameManager;

import Requests.ActionRequest;
import Requests.MessageRequest;

import Tools.Tools_2;

import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.concurrent.Callable;
import java.util.logging.Level;

public enum QuestItemEnum implements ObservableObject.ObservableObjectUser{

    /**
     * Using this item does nothing, because its override is empty.
     */
    Sword_of_Justice("Sword of Justice", "A gift from Mzenar, king of Hâ-Dys," + System.getProperty("line.separator") + " to the High Priest Haniel " + System.getProperty("line.separator") + "for having exorcised his only daughter Soanma." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Bring it back to Fort Merals. "+ System.getProperty("line.separator") + "The Intendant will certainly be interested by this unique weapon."){
        @Override
        public void use(QuestItem item, GameCharacter user, GameCharacter target, Object... args) {
        }
    },
    Primus_Remains("Primus Remains", "Remains of the famous Primus Paladin Heocle, " + System.getProperty("line.separator") + "who fell at the gates of Rhianon during the siege of the northmen." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Go to the entrance of the crypts and place the remains " + System.getProperty("line.separator") + "to the feet of his eternal glory to celebrate his memory."){
        @Override
        public void use(final QuestItem questItem, final GameCharacter user, GameCharacter target, Object... args) {
            // The lookup and the item removal run inside a Callable passed to the jME
            // application's enqueue, so they happen later on the application's update thread
            // rather than during this call.
            Storage.app.enqueue(new Callable() {
                public Object call() throws Exception {
                    Node parent = user.getModel().getParent();
                    // name() here is the enum constant name, not the display-name field, so the
                    // spatial searched for is QUESTLOC_Primus_Remains under the user model's
                    // parent node.
                    final Spatial child = parent.getChild("QUESTLOC_" + name());

                    if (child == null) {
                        LoggerManager.tl("You seems to be far away from the place you are looking for...", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                    } else {
                        // The distance is truncated to int before the tiers are checked: 9.9
                        // becomes 9 and succeeds, 10 up to 299 reports the distance, and 300 or
                        // more gives the same far-away message as a missing spatial.
                        int range = (int)user.getRange(child.getWorldTranslation());
                        if(range < 10){
                            // The event is fired while the item still sits in its slot, so the
                            // slot index it carries still points at this item; the removal comes
                            // last.
                            fireEventNotify(new CustomStateEvent(QuestEventEnum.interact.name(), questItem, 0, 1, questItem.getSlotIndex(), null));
                            Storage.getWorldManager().runSafeFX("QuestEvent", Storage.getWorldManager().getWorldNode(), child.getWorldTranslation());
                            Storage.getSoundsManager().playSoundFromList("item_unEquip");
                            user.getItemManager().remove(questItem.getSlotIndex());

                        }else if(range < 300){
                            LoggerManager.tl("You are close... but not enough. ("+range+"m)", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        }else{
                            LoggerManager.tl("You seems to be far away from the place you are looking for...", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                        }

                    }
                    return null;
                }
            });
        }
    },
    /**
     * The third constructor argument, false, makes this the only constant whose removedByQuest is
     * false.
     */
    Ancient_parchment("Ancient parchment", "Words on this paper seems to be an" + System.getProperty("line.separator") + " old and forgotten language." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Read the parchment in front of a weakened Dark Golem " + System.getProperty("line.separator") + "to steal a fragment of its power.", false){
        @Override
        public void use(QuestItem item, GameCharacter user, GameCharacter target, Object... args) {
            // Checks run in order: missing target, dead target, wrong NPC type, then health. Each
            // failed check logs a message and stops without consuming the parchment.
            if(target == null){
                LoggerManager.tl("You need a target !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }
            if(!target.isAlive()){
                LoggerManager.tl("Your target is already dead !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }
            if(target.getNpcEnum().equals(NpcEnum.Dark_Golem)){
                // The golem qualifies only when getPercentHp is at or below 0.5; any higher value
                // leaves the parchment in the inventory.
                if(target.getPercentHp() <= 0.5f){
                    fireEventNotify(new CustomStateEvent(QuestEventEnum.rescue.name(), item, 0 ,1, item.getSlotIndex(), null));
                    MessageRequest rq = new MessageRequest();
                    // The message uses the ordinal of QuestEnum.Kill3 rather than its name, so
                    // reordering QuestEnum changes the number sent.
                    rq.setMsg("/sharedQuestEvent " + QuestEnum.Kill3.ordinal() + " " + 0 + " " + 1);
                    Storage.getNetWorkManager().sendRequest(rq);

                    Storage.getWorldManager().runSafeFX("QuestEvent", Storage.getWorldManager().getWorldNode(), target.getLoc());
                    Storage.getSoundsManager().playSoundFromList("item_unEquip");
                    user.getItemManager().remove(item.getSlotIndex());

                    // The parchment is removed before isFull is checked, so its freed slot counts.
                    // The Shard of Power goes to a loot bag at the golem's location only when the
                    // inventory is still full.
                    QuestItem instance = new QuestItem(QuestItemEnum.Shard_of_Power);
                    if(user.getItemManager().isFull()) {
                        GameManager.mod.lootBagProcess(target.getLoc(), instance);
                    }else
                        GameManager.mod.addLootProcess(instance);


                }else{
                    LoggerManager.tl("The Golem must be close to death to do that !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }
            }else{
                LoggerManager.tl(getName()+" can only be used on a Dark Golem !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            }

        }
    },
    The_Seal_of_Enaren("The Seal of Enaren", "Represents the snake of the god Nerhacte." + System.getProperty("line.separator") + "Bring it back to Fort Merals." + System.getProperty("line.separator") + "The priests will certainly know how to use his power." + System.getProperty("line.separator") + System.getProperty("line.separator") + "Can be used to recieved the Power of Enaren. (Cd 20s)."){
        // Cooldown deadline in epoch milliseconds. It starts at 0, so the first use always passes,
        // and because it lives on the constant it is shared by every seal used in this JVM.
        long timeStamp = 0L;
        @Override
        public void use(QuestItem item, GameCharacter user, GameCharacter target, Object... args) {

            if(System.currentTimeMillis() > timeStamp){
                ActionRequest rq = new ActionRequest();
                rq.setWith(user,SkillEnum.Appeasement, new int [][]{{user.getId(),0,-1,0}},user.getLoc());
                rq.setRequestFightStatus(ActionRequest.FightStatus.Fire);
                rq.setActionAnimId(0);
                rq.setActionFromSkillEnum(true);
                // Custom power is minus a quarter of max HP, truncated: a user with 403 max HP
                // gives (int)(-100.75) = -100.
                rq.setCustomPower((int)(user.getMaxHp() * -0.25f));
                Storage.getNetWorkManager().sendRequest(rq);
                // The next use is allowed 20000 ms after this one, and the seal itself is never
                // removed by use.
                timeStamp = System.currentTimeMillis() + 20000;
            }else{
                // Remaining cooldown in seconds: for example, 7500 ms left gives 7.5 before
                // Tools_2.fCut formats it.
                float cd = (timeStamp - System.currentTimeMillis()) / 1000f;
                String cdString = Tools_2.fCut(cd);
                LoggerManager.tl("The power of Enaren is not fully restored ! (" + cdString + "s left)", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            }
        }
    },
    Shard_of_Power("Shard of Power", "A shard of pure power. " + System.getProperty("line.separator") + "It looks frozen but his surface is burning..."){
        @Override
        public void use(QuestItem item, GameCharacter user, GameCharacter target, Object... args) {
            if(target == null){
                LoggerManager.tl("You need a target !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }
            if(!target.isAlive()){
                LoggerManager.tl("Your target is already dead !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                return;
            }
            if(target.getNpcEnum().equals(NpcEnum.Crystal)){

                // Applies the same under-10 range rule as the remains, measured to the crystal's
                // location after int truncation.
                if((int)user.getRange(target.getLoc()) < 10) {
                    fireEventNotify(new CustomStateEvent(QuestEventEnum.interact.name(), item, 0, 1, item.getSlotIndex(), null));
                    MessageRequest rq = new MessageRequest();
                    // Sends the same Kill3 shared event as the parchment, but with 1 instead of 0
                    // as the second value.
                    rq.setMsg("/sharedQuestEvent " + QuestEnum.Kill3.ordinal() + " " + 1 + " " + 1);
                    Storage.getNetWorkManager().sendRequest(rq);

                    Storage.getWorldManager().runSafeFX("QuestEvent", Storage.getWorldManager().getWorldNode(), target.getLoc());
                    Storage.getSoundsManager().playSoundFromList("item_unEquip");
                    user.getItemManager().remove(item.getSlotIndex());

                    // After the item is removed, a separate /startAvatar message request is sent.
                    Storage.getNetWorkManager().sendRequest(new MessageRequest("/startAvatar"));
                }else{
                    LoggerManager.tl("You seems to be too far away...", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
                }
            }else{
                LoggerManager.tl("The Shard of Power can only be used on The Crystal !", Level.INFO, LoggerManager.LOG_COLOR.ERROR_COLOR.getColor());
            }
        }
    },;
    protected final ObservableObject observable;
    protected final String name;
    protected final String tooltip;
    /**
     * True for every constant built with the two-argument constructor; read through
     * isRemovedByQuest.
     */
    protected final boolean removedByQuest;

    QuestItemEnum(String name, String tooltip, boolean removedByQuest) {
        this.observable = new ObservableObject(name);
        this.name = name;
        this.tooltip = tooltip;
        this.removedByQuest = removedByQuest;
    }

    QuestItemEnum(String name, String tooltip) {
        this(name, tooltip, true);
    }

    /**
     * Every constant must supply this. target may be null, and the items that need a target check
     * for it.
     */
    public abstract void use(QuestItem item, GameCharacter user, final GameCharacter target, final Object... args);

    public boolean isRemovedByQuest() {
        return removedByQuest;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getName() {
        return name;
    }

    public void fireEventNotify(Object event){ observable.fire(event);}

    @Override
    public ObservableObject getObservable() {
        return observable;
    }
}
