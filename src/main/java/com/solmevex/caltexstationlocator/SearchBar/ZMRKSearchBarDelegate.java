/*
 * Listener for ZMRKSearchBar events; the bar passes itself to each call, so one delegate can serve
 * several bars.
 */
package com.solmevex.caltexstationlocator.SearchBar;

public interface ZMRKSearchBarDelegate {

    public void onSearchBarClear(ZMRKSearchBar searchBar);
    public void onSearchBarContract(ZMRKSearchBar searchBar);
    public void onSearchBarExpand(ZMRKSearchBar searchBar);
    public void onTextChange(ZMRKSearchBar searchBar);
    public void onSearchBarCancel(ZMRKSearchBar searchBar);
    public void onFinishTyping(ZMRKSearchBar searchBar);
    
}
