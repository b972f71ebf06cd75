/*
 * Registers every request class, the NVector3f type and an array serializer for Byte[] with jME's
 * network Serializer. jME assigns message ids in registration order, so client and server must
 * call SetSerializer with the same list in the same order before any message is sent. Any new
 * @Serializable request has to be added here before it can be sent.
 */
package Requests;

import com.jme3.network.serializing.Serializer;
import com.jme3.network.serializing.serializers.ArraySerializer;

public class CustomSerializer {

    public static void SetSerializer() {
        Serializer.registerClass(MessageRequest.class);
        Serializer.registerClass(LoginRequest.class);
        Serializer.registerClass(StartGameRequest.class);
        Serializer.registerClass(CreateCharacterRequest.class);
        Serializer.registerClass(EnvLoadRequest.class);
        Serializer.registerClass(RenameRequest.class);
        Serializer.registerClass(QuitRequest.class);
        Serializer.registerClass(StateUpdateRequest.class);
        Serializer.registerClass(SnapShotRequest.class);
        Serializer.registerClass(CreatePlayerCharacterRequest.class);
        Serializer.registerClass(ResetRequest.class);
        Serializer.registerClass(ActionRequest.class);
        Serializer.registerClass(NSyncRequest.class);
        Serializer.registerClass(NSyncMobRequest.class);
        Serializer.registerClass(NSyncPlayerRequest.class);
        Serializer.registerClass(NVector3f.class);
        Serializer.registerClass(RewardRequest.class);
        Serializer.registerClass(SoundEventRequest.class);
        Serializer.registerClass(AggroRequest.class);
        Serializer.registerClass(CharacterDataUpdateRequest.class);
        Serializer.registerClass(InteractionInfoRequest.class);
        Serializer.registerClass(TradeRequest.class);
        Serializer.registerClass(CreateGWObjectRequest.class);
        Serializer.registerClass(LanneTiaUpdateRequest.class);
        // Byte[] is an object array of boxed bytes and is registered with ArraySerializer; the
        // primitive byte[] fields in other requests are not covered by this line.
        Serializer.registerClass(Byte[].class, new ArraySerializer());
        Serializer.registerClass(EffectChangeRequest.class);
        Serializer.registerClass(BuffUpdateRequest.class);
        Serializer.registerClass(GroupDataSynchroRequest.class);
        Serializer.registerClass(ScoreUpdateRequest.class);
        Serializer.registerClass(AuraUpdateRequest.class);
        Serializer.registerClass(DefenseInfoRequest.class);
        Serializer.registerClass(CreatePowerUpRequest.class);
        Serializer.registerClass(ScriptedEventRequest.class);
    }
}
