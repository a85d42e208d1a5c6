package com.ixravel.rocketvpn.entities;

/**
 * Server tags and their map coordinates, as read by Gson from the bundled servers file:
 * {"servers":[{"tag":"us","coordinates":{"latitude":"38.9","longitude":"-77.0"}}]}.
 */
public class DefaultServers {

    private Servers[] servers;

    public Servers[] getServers() {
        return servers;
    }

    public static class Servers {

        /** The server's country code, as ServerItem.getCountry() gives it (e.g. "us"). */
        private String tag;

        private Coordinates coordinates;

        public String getTag() {
            return tag;
        }

        public Coordinates getCoordinates() {
            return coordinates;
        }

        /**
         * Decimal degrees kept as text; callers parse them with Double.parseDouble.
         */
        public static class Coordinates {

            private String latitude;

            private String longitude;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }
        }
    }
}
