/*
 * An Observable that marks itself changed before notifying, so every notifyObservers call reaches
 * its observers.
 */
package com.renvebex.koshergator.common.android.fragments;

import java.util.Observable;

public class FragmentObserver extends Observable {
	
	public FragmentObserver() {
		
	}
	@Override
    public void notifyObservers() {
         setChanged();
         super.notifyObservers();
    }

}
