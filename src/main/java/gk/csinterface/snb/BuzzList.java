/*
 * Carries a list of BuzzModel entries and an integer result code in one serializable value.
 */
package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

public class BuzzList implements Serializable {
    /**
     * Starts empty rather than null; the setter swaps in whatever list reference it is given.
     */
    private ArrayList<BuzzModel> buzzArrayList = new ArrayList<>();

    private int result = 0;

    public ArrayList<BuzzModel> getBuzzArrayList() {
        return buzzArrayList;
    }

    public int getResult() {
        return result;
    }

    public void setBuzzArrayList(ArrayList<BuzzModel> buzzArrayList) {
        this.buzzArrayList = buzzArrayList;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
