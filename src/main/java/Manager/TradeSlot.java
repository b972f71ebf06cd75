/*
 * Pairs the two TradeRequests of one trade, keyed by each trader's client id, together with a
 * validation flag for each side. The constructor stores both requests, isValidated is true only
 * once both flags are set, and setAccepted stamps status 4 on each stored request. The lookups for
 * the other trader assume exactly two entries.
 */
package Manager;

import Requests.TradeRequest;

import java.util.HashMap;

class TradeSlot {

    /**
     * Maps a client id to that trader's request; the initial capacity of 2 matches the two
     * traders.
     */
    private final HashMap<Integer, TradeRequest> tradersID = new HashMap<Integer, TradeRequest>(2);
    private boolean validatedByUser = false, validatedByTarget = false;


    public TradeSlot(TradeRequest userRequest, TradeRequest targetRequest) {
        setTradeRequest(userRequest.getUserClientId(), userRequest);
        // Both keys come from userRequest: the user's id and its target id. If the two ids are
        // equal, the second put replaces the first.
        setTradeRequest(userRequest.getTargetClientId() , targetRequest);
    }

    public void setAccepted(){
        for(TradeRequest request : tradersID.values()){
            request.setStatus((byte) 4);
        }
    }
    
    public boolean isValidated(){
        // The non-short-circuit & evaluates both getters, which are plain field reads, so the
        // result is the same as with &&.
        return isValidatedByUser() & isValidatedByTarget();
    }
    
    public boolean isValidatedByUser() {
        return validatedByUser;
    }

    public void setValidatedByUser(boolean validatedByUser) {
        this.validatedByUser = validatedByUser;
    }

    public boolean isValidatedByTarget() {
        return validatedByTarget;
    }

    public void setValidatedByTarget(boolean validatedByTarget) {
        this.validatedByTarget = validatedByTarget;
    }

    public boolean contains(Integer traderId) {
        // A key mapped to null is treated as absent.
        return tradersID.get(traderId) != null;
    }

    public TradeRequest getTradeRequest(int requesterId) {
        return tradersID.get(requesterId);
    }

    /**
     * use only with 2 traders
     * @param traderId id of the known trader
     * @return id of the other trader, or -1 if there is none
     */
    public int getOtherTraderID(int traderId) {
        for (Integer id : tradersID.keySet()) {
            // The Integer key is unboxed and compared by value. With only one entry, which equals
            // traderId, the loop finds nothing and -1 is returned.
            if (id != traderId) {
                return id;
            }
        }
        return -1;
    }

    public TradeRequest getOtherTradeRequest(int traderId) {
        for (Integer id : tradersID.keySet()) {
            if (id != traderId) {
                return getTradeRequest(id);
            }
        }
        return null;
    }

    public final void setTradeRequest(int requesterId, TradeRequest tradeRequest) {
        this.tradersID.put(requesterId, tradeRequest);
    }

}
