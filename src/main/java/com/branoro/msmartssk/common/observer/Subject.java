/*
 * Base for observer subjects: owns the observer list, adds each observer at most once by equals
 * and removes the first equal one, leaving delivery of notifications to subclasses.
 */
package com.branoro.msmartssk.common.observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Subject {
    protected List<Observer> mObservers;

     public Subject() {
         mObservers = new ArrayList<>();
    }

    /**
     * Null observers are ignored, as are ones equal to an entry already listed.
     */
    public void addObserver(Observer observer) {
        if (observer != null) {
            for(Observer iterator : mObservers) {
                if(iterator.equals(observer))
                    return;
            }
            mObservers.add(observer);
        }
    }

    public void deleteObserver(Observer observer) {
        if (observer != null) {
            for (int i = 0; i < mObservers.size(); i++) {
                if (mObservers.get(i).equals(observer)) {
                    mObservers.remove(i);
                    break;
                }
            }
        }
    }

    public abstract void notifyObservers();

    public abstract void notifyObservers(final Map<String, Object> map);
}
