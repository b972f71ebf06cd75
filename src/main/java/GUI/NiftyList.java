/*
 * Abstract vertical, top-aligned panel builder that holds a String-keyed sorted map of entries;
 * subclasses turn that map into child rows in buildNiftyItemList.
 */
package GUI;

import de.lessvoid.nifty.builder.PanelBuilder;

import java.util.TreeMap;

public abstract class NiftyList<T> extends PanelBuilder {

    /**
     * Held by reference: the constructor and setList store the caller's map as given.
     */
    protected TreeMap<String, T> list;

    public NiftyList(String id, String width, String height, TreeMap<String, T> list) {
        super(id);
        width(width);
        height(height);
        childLayoutVertical();
        valignTop();
        alignCenter();
        this.list = list;
    }

    public abstract void buildNiftyItemList();

    /**
     * @return the list
     */
    public TreeMap<String, T> getList() {
        return list;
    }

    /**
     * @param list the list to set
     */
    public void setList(TreeMap<String, T> list) {
        this.list = list;
    }
}
