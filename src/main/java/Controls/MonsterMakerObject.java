/*
 * Creates NPCs, puts each one into a shared static object map and, if asked, sends its creation
 * and state to all clients through a static network interface. Every creation overload calls the
 * nine-argument createNewNpc, filling in an HP multiplier of 1, a null target, an expiry of 0 or
 * null info. setObjectMap and setNetWorkInterface must run before any NPC is created, because
 * createNewNpc writes into the map and a broadcast sends through the interface. The class also
 * picks random navigation-node locations from a tier's map graph.
 */
package Controls;

import Entity.GameCharacter;
import Entity.Npc;

import Enum.NpcEnum;

import Main.Storage;

import Manager.GameManager;
import Manager.NetWorkInterface;

import Map.MapNodeGraph;

import Requests.CreateCharacterRequest;
import Requests.StateUpdateRequest;

import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.concurrent.ConcurrentHashMap;

public class MonsterMakerObject
{
	/**
	 * Keyed by NPC id; each created NPC is put here, so the map handed in by the caller sees every
	 * spawn.
	 */
	private static ConcurrentHashMap<Integer, GameCharacter> objectMap;
	private static NetWorkInterface netWorkInterface;
	/**
	 * These two requests are single shared instances, refilled and resent for every broadcast, so
	 * they only hold the last NPC sent.
	 */
	private static StateUpdateRequest npcUpdateRequest = new StateUpdateRequest();
        private static CreateCharacterRequest npcCreateRequest = new CreateCharacterRequest();

	
        /**
         * Passing the target lets the NPC start with that character as its target.
         */
        public static Npc createAggressiveMob(boolean broadcast, boolean champion, NpcEnum npcEnum, int lvl, Vector3f startLocation, GameCharacter target,long expiredTime, String info)
        {
            return createNewNpc( broadcast, champion, npcEnum, lvl, startLocation, 1, target, expiredTime, info);
        }
        
        public static Npc createPassiveMob(boolean broadcast, boolean champion, NpcEnum npcEnum, int lvl, Vector3f startLocation,long expiredTime, String info)
        {
            return createNewNpc( broadcast, champion, npcEnum, lvl, startLocation, 1, null, expiredTime, info);
        }

        /**
         * An expiry of 0 means setExpiredTime is never called, so the NPC keeps its default
         * expiry.
         */
        public static Npc createPassiveMob(boolean broadcast, boolean champion, NpcEnum npcEnum, int lvl, Vector3f startLocation, String info)
        {
            return createNewNpc( broadcast, champion, npcEnum, lvl, startLocation, 1, null, 0, info);
        }
	
        public static Npc createNewNpc(boolean broadcast, boolean champion, NpcEnum npcEnum, int lvl, Vector3f startLocation, float multHP, GameCharacter target,long expiredTime)
        {
            return createNewNpc( broadcast, champion, npcEnum, lvl, startLocation, multHP, target, expiredTime, null);
        }	

	public static Npc createNewNpc(boolean broadcast, boolean champion, NpcEnum npcEnum, int lvl, Vector3f startLocation, float multHP, GameCharacter target,long expiredTime, String info)
	{
		Npc newNpc;

		// some npc (shadow) can randomly became Ethereal_Shadow
		if(npcEnum.equals(NpcEnum.Shadow) && FastMath.nextRandomFloat() < 0.15f)
			newNpc = new Npc(NpcEnum.Ethereal_Shadow);
		else
			newNpc = new Npc(npcEnum);

		if( !champion )
			newNpc.setChampionAura(null);

		newNpc.setLvlAndUpdate(lvl);

		newNpc.initSkill();
		
		// The check uses the requested enum, so a Shadow rolled into Ethereal_Shadow also skips
		// this. For other NPCs the HP is 100 times the race, template and type factors times
		// multHP; factors 1.2, 1.5, 1.0 and multHP 1 give 180.
		if( ! (npcEnum.equals(NpcEnum.Shadow) || npcEnum.equals(NpcEnum.Ethereal_Shadow)))
		{
			float newHp = 100 * npcEnum.getRace().getVitalCoef() * npcEnum.getTemplate().getHpBonus()*npcEnum.getTypeEnum().getHpBonus()*multHP;
			newNpc.setMaxHp(newHp);
			newNpc.setHp(newHp);
		}

		// The type name is matched by substring, so any type whose name contains Flag or
		// VaultKeeper is built with the fourth flag false.
		if( newNpc.getNpcEnum().getTypeEnum().name().contains("Flag") || newNpc.getNpcEnum().getTypeEnum().name().contains("VaultKeeper"))
			newNpc.build(Storage.app, true, false, false, false, startLocation );
		else
			newNpc.build(Storage.app, true, false, true, false, startLocation );
		
		
		
                // info holds '#'-separated fields. The first field drops its first and last
                // character and is split on commas into x, y, z, w, so "(0,1,0,0)" gives the
                // quaternion (0,1,0,0). That rotation is applied to the current view direction.
                if(newNpc.getFaction().getName().equals("Merals") && !newNpc.isHuman() && info!=null && !info.equals(""))
                {
                    String[] data = info.split("#");
                    Quaternion newViewRotation = new Quaternion();
                    String[] rotData=data[0].substring(1, data[0].length()-1).split(",");

                    newViewRotation.set(Float.parseFloat(rotData[0]), Float.parseFloat(rotData[1]), Float.parseFloat(rotData[2]), Float.parseFloat(rotData[3]));
                    newNpc.setViewDirection(newViewRotation.mult(newNpc.getViewDirection()));
                    
                    // Only a Flag reads the second field, so its info must contain a '#'.
                    if(newNpc.getNpcEnum().equals(NpcEnum.Flag))
                        newNpc.getModel().setUserData("Section", data[1]);
                }

		// The put fails if setObjectMap was never called.
		objectMap.put(newNpc.getId(), newNpc);
		newNpc.setTarget(target);
		newNpc.activated(true, true);
		newNpc.setSpawn(true);
		newNpc.setOutOfGame(false);
		newNpc.setNeedSync(true);

		if( expiredTime != 0 )
			newNpc.setExpiredTime(expiredTime);
		
		if (broadcast)
                {
                    npcCreateRequest.setName(newNpc.getName());
                    // The id is cast to short and the level to byte, so an id above 32767 or a
                    // level above 127 wraps. The creation request goes out before the state update
                    // so that clients know the NPC when its state arrives.
                    npcCreateRequest.setId((short)newNpc.getId());
                    npcCreateRequest.setLoc(newNpc.getLoc());
                    npcCreateRequest.setDir(newNpc.getWalkDirection());
                    npcCreateRequest.setLvl((byte)newNpc.getLvl());
                    npcCreateRequest.setGameMapId((short) -1);
                    npcCreateRequest.setFromMonsterMaker(true);
                    
                    netWorkInterface.sendToAll(npcCreateRequest);
                    
                    npcUpdateRequest.set(newNpc);
                    netWorkInterface.sendToAll(npcUpdateRequest);
                }

		return newNpc;

	}

        public static Vector3f getRandomNodeLocFromTown(Vector3f center, float minRange, float maxRange)
        {
        	// Always uses the tier-1 graph. The clone keeps callers from moving the graph's node.
        	return GameManager.masterMng_T1.getRandomDistantNode(center, minRange, maxRange).clone();
        }

	public static Vector3f getRandomNodeLoc(GameCharacter center, float minRange, float maxRange)
	{
            // Tier 0 maps to masterMng_T1; every other tier is looked up with getGraphFromTier.
            int tt = GameManager.getInstanceTierFromY(center.getLoc().y);
            MapNodeGraph graph;
            if(tt == 0) graph = GameManager.masterMng_T1;
            else graph = GameManager.getGraphFromTier(tt);

            return graph.getRandomDistantNode(center.getLoc(), minRange, maxRange).clone();
	}

	public static ConcurrentHashMap<Integer, GameCharacter> getObjectMap()
	{
		return objectMap;
	}

	public static void setObjectMap(ConcurrentHashMap<Integer, GameCharacter> objectMap)
	{
		MonsterMakerObject.objectMap = objectMap;
	}

	public static NetWorkInterface getNetWorkInterface()
	{
		return netWorkInterface;
	}

	public static void setNetWorkInterface(NetWorkInterface netWorkInterface)
	{
		MonsterMakerObject.netWorkInterface = netWorkInterface;
	}

}
