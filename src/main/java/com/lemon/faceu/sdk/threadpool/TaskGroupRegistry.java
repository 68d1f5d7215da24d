/*
 * Keeps named groups of ThreadTask objects in a concurrent map from group id to a plain ArrayList.
 * addListener creates a group's list the first time it is used. removeListener and removeGroup
 * drop one entry or a whole group. getListeners returns the stored list, or an empty one when the
 * group is unknown.
 */
package com.lemon.faceu.sdk.threadpool;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskGroupRegistry {

    public static final String DEFAULT_GROUP = "default";
    private Map<String, ArrayList<ThreadTask>> groups;

    public TaskGroupRegistry()
    {
        this.groups = new ConcurrentHashMap<>();
    }

    public void addListener( @NonNull String groupId, @NonNull ThreadTask listener )
    {
        ArrayList<ThreadTask> listeners;
        // A list is created only on the first add for a group. Adding the same task twice stores
        // it twice.
        if ( !groups.containsKey( groupId ) )
        {
            listeners = new ArrayList<>();
            groups.put( groupId, listeners );
        }
        else
        {
            listeners = groups.get( groupId );
        }
        listeners.add( listener );
    }

    public void removeListener( @NonNull String groupId, @NonNull ThreadTask listener )
    {
        if ( groups.containsKey( groupId ) )
        {
            ArrayList<ThreadTask> listeners = groups.get( groupId );
            // Removes only the first matching entry. ThreadTask does not override equals, so
            // matching is by object identity.
            listeners.remove( listener );
        }
    }

    public void removeGroup( @NonNull String groupId )
    {
        groups.remove( groupId );
    }

    @NonNull
    public ArrayList<ThreadTask> getListeners( @NonNull String groupId )
    {
        if ( groups.containsKey( groupId ) )
        {
            // Returns the list stored in the map, so a caller that changes it also changes the
            // registry.
            return groups.get( groupId );
        }
        // The empty list is a new object and is not put in the map. Adding to it registers
        // nothing.
        return new ArrayList<>();
    }
}
