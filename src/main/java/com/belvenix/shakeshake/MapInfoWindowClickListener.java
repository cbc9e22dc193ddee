/*
 * Closes the map's info window when it is tapped, reaching the Baidu map through the marker
 * listener's MapActivity owner.
 */
package com.belvenix.shakeshake;

import com.baidu.mapapi.map.InfoWindow;

class MapInfoWindowClickListener implements
        InfoWindow.OnInfoWindowClickListener {
    final MapMarkerClickListener owner;

    MapInfoWindowClickListener(MapMarkerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onInfoWindowClick() {
        owner.owner.baiduMap.hideInfoWindow();
    }
}
