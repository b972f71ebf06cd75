/*
 * Holds the player's resource counts as enum constants. Each count is stored with a per-constant
 * offset added and its bits reversed, and it is turned back into a plain number on every read.
 * Each constant also owns an observable named after the constant, which clear detaches from its
 * observers.
 */
package Enum;

import CustomListener.ObservableObject;

public enum GeneralRessourceEnum{
    VP("Point", 2567),
    IRON("Iron", 1655),
    SILVER("Silver", 5775),
    COPPER("Copper", 9802);

    private String name;
    private final short offSet;
    private Integer cryptedValue;
    private ObservableObject observable;

    GeneralRessourceEnum(String name, int value) {
        this.name = name;
        offSet = (short)value;
        // Storing the reversed offset on its own means a new constant starts with a count of 0.
        cryptedValue = Integer.reverse(value);
        observable = new ObservableObject(name());
    }

    public static void clear() {
        for (GeneralRessourceEnum gre : values()) {
            gre.setCount(0);
            gre.getObservable().deleteObservers();
        }
    }

    public void setCount(int amount) {
        cryptValue(amount);
    }

    /**
     * Undoes the reversal and subtracts the offset. For example, after setCount(10) the stored
     * value is reverse(offSet+10), so unCryptValue gives offSet+10 and this returns 10.
     */
    public int getCount() {
        return unCryptValue()-offSet;
    }

    public void cryptValue(int amount) {
        setCryptedValue(Integer.reverse(offSet + amount));
    }

    public Integer unCryptValue() {
        return Integer.reverse(getCryptedValue());
    }

    public void add(int amount) {
        setCount(getCount()+amount);
    }

    /**
     * Subtracts and then clamps at zero, so removing 50 from a count of 30 leaves 0.
     */
    public void remove(int amount) {
        setCount(getCount()-amount);
        if (getCount()<0)  setCount(0);
    }

    /**
     * Returns the decoded value with the offset still included, not the count.
     */
    public int getRessourceValue() {
        return unCryptValue();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCryptedValue() {
        return cryptedValue;
    }

    public void setCryptedValue(Integer cryptedValue) {
        this.cryptedValue = cryptedValue;
    }

    public short getOffSet() {
        return offSet;
    }

    public ObservableObject getObservable() {
        return observable;
    }

    public void setObservable(ObservableObject observable) {
        this.observable = observable;
    }
}
