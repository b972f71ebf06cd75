/*
 * Records who made the top offer, their name, when, and at what price; an owner id of -1 marks an
 * empty bid.
 */
package BlackMarket;

class Bid {

    private long time;
    private int ownerId;
    private float price;
    private String ownerName;

    public Bid() {
        ownerId = -1;
        price = 0f;
    }

    public Bid(int ownerId, String ownerName, long time, float price) {
        setWith(ownerId, ownerName, time, price);
    }

    /**
     * Final, so the call from the constructor cannot reach an override.
     */
    public final void setWith(int ownerId, String ownerName, long time, float price) {
        this.ownerId = ownerId;
        this.time = time;
        this.price = price;
        this.ownerName = ownerName;
    }

    public long getTime() {
        return time;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public float getPrice() {
        return price;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
