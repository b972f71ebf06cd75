/*
 * Abstract map node for named locations, adding free-text comments and a spot type to MapNode, and
 * serializing itself as one semicolon-separated line.
 */
package Map;

import StateEnum.SpotType;

public abstract class LocationNode extends MapNode{

    public String comments = "";
    
    public SpotType spotType;

    public LocationNode() {
        
    }

    @Override
    public void reset() {
        
    }

    @Override
    public String toBaseString() {
        String string = "";        
        // Fields are map name, node type, id, then x, y and z cast to int, which truncates toward
        // zero; for example, x 12.7 is written as 12. The line ends with a semicolon.
        string = getMapName() + ";" + getNodeType() + ";" + getId() + ";" + (int) getX() + ";" + (int) getY() + ";" + (int) getZ() + ";"; 
        return string;
    }
    
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public SpotType getSpotType() {
        return spotType;
    }

    public void setSpotType(SpotType spotType) {
        this.spotType = spotType;
    }
    
    
}
