package com.eco.sadmanager.support;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public enum SAdManagerStatus {
    Nothing,
    AllElemets
}
