package com.eco.appgalleryupdatehandler;

import com.eco.rxbase.Wrapper;

/*
 * Stand-in for the maker's ads, analytics and privacy SDK (com.eco, not served): a plain ad service
 * that lets the app run. It keeps its state in memory and sends nothing anywhere.
 */
public class AppGalleryUpdateManager extends Wrapper {
}
