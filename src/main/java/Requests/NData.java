/*
 * Stores an integer's magnitude as a most-significant-first boolean bit array plus a sign
 * multiplier, converting to and from int. setValue writes the binary digits right-aligned into
 * bin, growing it when more than four bits are needed, and getValue rebuilds the number from the
 * bits and applies the sign.
 */
package Requests;

import Tools.Tools_2;

public class NData {

    boolean[] bin = new boolean[4];
    /**
     * Sign multiplier, 1 or -1, applied by getValue().
     */
    transient int parity = 1;

    public NData() {

    }

    /**
     * Unboxes val for setValue; a null Short fails there and is logged instead of thrown.
     */
    public NData(Short val) {
        try {
            setValue(val);
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    public boolean[] getBin() {
        return bin;
    }

    public void setBin(boolean[] bin) {
        this.bin = bin;
    }

    /**
     * Example: 5 becomes "101", written into the last three of four slots as [false, true, false,
     * true]; 20 needs five bits, so bin is reallocated to length five. Only the slots the digits
     * reach are written.
     */
    public void setValue(int val) throws Exception {
        if (val < 0) {
            parity = -1;
        }
        val = (int) Math.abs(val);
        String s = Integer.toBinaryString(val);
        //If s is bigger than the bin array on network, we must redefine bin's length
        if (s.length() > this.bin.length) {
            this.bin = new boolean[s.length()];
        }
        int place = this.bin.length;
        try {
            for (int i = s.length() - 1; i >= 0; i--) {
                place--;
                bin[place] = intToBool(Integer.parseInt("" + s.charAt(i)));
            }
        } catch (Exception e) {
            Tools_2.exceptionToLogger(e);
        }
    }

    /**
     * Each true slot adds 2 to the power of its distance from the end: [false, true, false, true]
     * gives 4 + 1 = 5, then the sign multiplies it.
     */
    public int getValue() {
        int i = 0;
        for (int var = this.bin.length - 1; var >= 0; var--) {
            if (bin[var]) {
                i += Math.pow(2, (this.bin.length - 1 - var));
            }
        }
        return i * parity;
    }

    private int boolToInt(boolean b) {
        if (b) {
            return 1;
        } else {
            return 0;
        }
    }

    private boolean intToBool(int i) throws Exception {
        if (i >= 0 && i <= 1) {
            return i == 1;
        } else {
            throw new Exception("input must be 0 or 1");
        }
    }

    public String printMe() {
        String res = "";
        for (boolean b : bin) {
            res += boolToInt(b);
        }
        return res;
    }

    @Override
    public String toString() {
        return "NData [getBin()=" + printMe() + ", getValue()=" + getValue() + "]";
    }

}
