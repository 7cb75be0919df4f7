/*
 * Map container. The pin centre and the two corner coordinates are kept as raw property strings.
 * Their parsed forms are fields that stay null until a caller sets them, and the class never
 * derives one from the other.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.view.controls.CustomView;

public class ContainerMap extends ContainerBase {
    private CustomView.Point _pinCenter;
    private Coordinate _coordinateUpperLeft;
    private Coordinate _coordinateLowerRight;

    /**
     * A non-static inner class, so each Coordinate is created through an enclosing map as map.new
     * Coordinate(). Latitude and longitude both start at 0.
     */
    public class Coordinate {
        private double _latitude;
        private double _longitude;

        public double getLatitude() {
            return _latitude;
        }

        public void setLatitude(double latitude) {
            _latitude = latitude;
        }

        public double getLongitude() {
            return _longitude;
        }

        public void setLongitude(double longitude) {
            _longitude = longitude;
        }
    }

    public String getPinCenterString() {
        return getPropertyValue("PinCenter");
    }

    public String getUpperLeftCornerCoordinateString() {
        return getPropertyValue("UpperLeftCornerCoordinate");
    }

    public String getLowerRightCornerCoordinateString() {
        return getPropertyValue("LowerRightCornerCoordinate");
    }

    public CustomView.Point getPinCenter() {
        return _pinCenter;
    }

    public void setPinCenter(CustomView.Point pinCenter) {
        _pinCenter = pinCenter;
    }

    public Coordinate getCoordinateUpperLeft() {
        return _coordinateUpperLeft;
    }

    public void setCoordinateUpperLeft(Coordinate coordinate) {
        _coordinateUpperLeft = coordinate;
    }

    public Coordinate getCoordinateLowerRight() {
        return _coordinateLowerRight;
    }

    public void setCoordinateLowerRight(Coordinate coordinate) {
        _coordinateLowerRight = coordinate;
    }
}
