package com.eco.sadmanager;

import com.eco.sadmanager.support.SAdManagerStatus;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public final class SadManager {

    private static final List<SAdManagerListener> listeners = new ArrayList<>();
    private static SAdManagerStatus adStatus = SAdManagerStatus.AllElemets;

    private SadManager() {
    }

    public static void addSAdManagerListener(SAdManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Which ads may show; this stand-in shows none either way.
     */
    public static void setAdStatus(SAdManagerStatus status) {
        adStatus = status;
    }

    public static SAdManagerStatus getAdStatus() {
        return adStatus;
    }
}
