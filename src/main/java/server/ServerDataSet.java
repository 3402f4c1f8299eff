/*
 * Holds an ordered list of ServerSpecie objects addressed by index. The constructor and setter
 * store the given list itself and getSpecieSet returns it, so outside changes show through.
 * delSpecie silently ignores out-of-range indexes, while getSpecie lets them throw. toString joins
 * each entry's text after a fixed prefix, or reports an empty set.
 */
package server;

import java.util.ArrayList;

public class ServerDataSet {
    
    private ArrayList list;
    
    
    public ServerDataSet() {
        this.list = new ArrayList();
    }
    
    
    public ServerDataSet(ArrayList a) {
        this.list = a;
    }

    
    public int getNbSpecies() {
        return list.size();
    }
    
    public ArrayList getSpecieSet() {
        return this.list;
    }
    
    public void setSpecieSet(ArrayList s) {
        this.list = s;
    }
    
    public void addSpecie(ServerSpecie s) {
        list.add(s);
    }
    
    public void delSpecie(int n) {
        if ( (n>=0) && (n < list.size()) )
            list.remove(n);
    }
    
    public ServerSpecie getSpecie(int n) {
        return (ServerSpecie)list.get(n);
    }
    
    
    public String toString() {
        String ret = "";
        
        if (list.isEmpty()) {
            return "DataSet -> Empty!";
        }
        
        ret="DataSet : ";
        
        for (int i = 0; i < list.size(); i++) {
            ret = ret+list.get(i).toString();
        }
        
        return ret;
    }
    
}
