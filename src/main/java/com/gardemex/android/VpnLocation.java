/*
 * Holds one VPN server location (name, coordinates, free flag, OpenVPN TCP/UDP and PPTP addresses,
 * keys and host lists), passes it between components as a Parcelable, and prepares an OpenVPN
 * launch. prepareIntent builds an intent for OpenVpnService carrying the command line from
 * buildOpenvpnArgv and the native library directory. Before returning, it has create_config_file
 * write the config file, whose remote lines come from getRemote. The argv and the config writer
 * both build the config path from the cache directory and OVPNCONFIGFILE, so the launched process
 * reads the file just written.
 */
package com.gardemex.android;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gardemex.openvpn.OpenVpnService;
import com.gardemex.util.ServerConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class VpnLocation implements Parcelable {
    private String locationCity;
    private String locationCountry;
    private boolean freeLocation;
    /**
     * Holds an index into Ports, not a port number; -1 means no port was chosen, and getRemote
     * then emits a remote line for every entry in Ports.
     */
    private int port = -1;
    private double latitude;
    private double longitude;

    private String openvpnIP;
    /**
     * The three host lists start empty and are only appended to; the getters return these same
     * list objects, so callers that modify them change this location.
     */
    private List<String> openvpnHosts = new ArrayList<>();

    private String openvpnUdpIP;
    private String openvpnUdpKey;
    private String openvpnKey;
    private String pptpkey;
    private List<String> openvpnUdpHosts = new ArrayList<>();
    /**
     * Unlike the other lists this one starts null and is created on the first addOpenvpnUdpIPs
     * call, so getOpenvpnUdpIPs returns null until then.
     */
    private List<String> openvpnUdpIPs;
    private boolean useUDP;

    private String pptpIP;
    private List<String> pptpHosts = new ArrayList<>();

    public static final String VPN_EXEC = "gardemex";
    public static final String OVPNCONFIGFILE = "com.gardemex.ovpn";

    /**
     * Candidate server ports, in the order setPort and getRemote use as indices.
     */
    public static final int[] Ports = {443, 80, 8080};

    public VpnLocation() {
    }

    public final String getLocationCity() {
        // Null is reported as an empty string; the country getter does the same.
        return (locationCity != null) ? locationCity : "";
    }

    public final void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public final String getLocationCountry() {
        return (locationCountry != null) ? locationCountry : "";
    }

    public final void setLocationCountry(String locationCountry) {
        this.locationCountry = locationCountry;
    }

    public final String getFullLocationName() {
        return locationCity + ", " + locationCountry;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setFreeType(boolean freeType) {
        this.freeLocation = freeType;
    }

    public final boolean isFreeLocation() {
        return this.freeLocation;
    }

    public final int getPort() {
        return this.port;
    }

    /**
     * Takes a 1-based choice and stores it 0-based: 2 becomes index 1, which is port 80; 0 becomes
     * -1, meaning all ports. Values below 0 or above Ports.length are ignored and the previous
     * index stays.
     */
    public final void setPort(int port) {
        if (port >= 0 && port <= Ports.length) {
            this.port = (port - 1);
        }
    }

    public final String getOpenvpnIP() {
        return openvpnIP;
    }

    public final void setOpenvpnIP(String openvpnIP) {
        this.openvpnIP = openvpnIP;
    }

    public final List<String> getOpenvpnHosts() {
        return openvpnHosts;
    }

    public final void addOpenvpnHost(String host) {
        openvpnHosts.add(host);
    }

    public final List<String> getPptpHosts() {
        return pptpHosts;
    }

    public final void addPptpHosts(String host) {
        pptpHosts.add(host);
    }

    public final String getPptpIP() {
        return pptpIP;
    }

    public final void setPptpIP(String pptpIP) {
        this.pptpIP = pptpIP;
    }

    public final String getOpenvpnUdpIP() {
        return openvpnUdpIP;
    }

    public final void setOpenvpnUdpIP(String openvpnUdpIP) {
        this.openvpnUdpIP = openvpnUdpIP;
    }

    public final String getOpenvpnUdpKey() {
        return openvpnUdpKey;
    }

    public final void setOpenvpnUdpKey(String openvpnUdpKey) {
        this.openvpnUdpKey = openvpnUdpKey;
    }

    public final String getOpenvpnKey() {
        return openvpnKey;
    }

    public final void setOpenvpnKey(String openvpnKey) {
        this.openvpnKey = openvpnKey;
    }

    public final String getPptpkey() {
        return pptpkey;
    }

    public final void setPptpkey(String pptpkey) {
        this.pptpkey = pptpkey;
    }

    public final List<String> getOpenvpnUdpHosts() {
        return openvpnUdpHosts;
    }

    public final void addOpenvpnUdpHosts(String host) {
        openvpnUdpHosts.add(host);
    }

    public final List<String> getOpenvpnUdpIPs() {
        return openvpnUdpIPs;
    }

    public final void addOpenvpnUdpIPs(String host) {
        if (openvpnUdpIPs == null) {
            openvpnUdpIPs = new ArrayList<>();
        }
        openvpnUdpIPs.add(host);
    }

    public final boolean isUseUDP() {
        return useUDP;
    }

    public final void setUseUDP(boolean useUDP) {
        this.useUDP = useUDP;
    }

    /**
     * Produces "<cache>/gardemex --config <cache>/com.gardemex.ovpn", where cache is the absolute
     * cache directory path.
     */
    public static String[] buildOpenvpnArgv(File cacheDir) {
        String[] argv = new String[3];
        String cachePath = cacheDir.getAbsolutePath();

        argv[0] = cachePath + '/' + VPN_EXEC;
        argv[1] = "--config";
        argv[2] = cachePath + '/' + OVPNCONFIGFILE;

        return argv;
    }

    /**
     * Extras are keyed with the package name as prefix, for example "<package>.ARGV". The config
     * file is written for the current location from ServerConfig, using this object's port index.
     * If there is no current location, only an error is logged, no file is written, and the intent
     * is still returned.
     */
    public final Intent prepareIntent(Context context, int vpnRawId, int verb) {
        Log.i("VpnLocation", "VpnLocation.prepareIntent()");

        String prefix = context.getPackageName();
        File cacheDir = context.getCacheDir();

        Intent intent = new Intent(context, OpenVpnService.class);

        intent.putExtra(prefix + ".ARGV", buildOpenvpnArgv(cacheDir));

        String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;
        intent.putExtra(prefix + ".nativelib", nativeLibDir);

        VpnLocation tloc = ServerConfig.getCurrentLocation().getVPNLocation();
        if (tloc != null) {
            tloc.create_config_file(context, this.port, vpnRawId, verb);
        } else {
            Log.e("VpnLocation", "Current location is not available");
        }
        return intent;
    }

    /**
     * Overwrites the config file, since FileWriter is opened without append. The order is:
     * management block, remote lines, retry settings, verbosity, a default route on API 21 and
     * later, then the raw resource. An IOException is only logged, so the caller cannot tell that
     * the file is missing or incomplete.
     */
    public final void create_config_file(Context context, int localPort, int vpnRawId, int verb) {
        Log.i("VpnLocation", "creating vpn config file");
        File cacheDir = context.getCacheDir();
        try (FileWriter fstream = new FileWriter(cacheDir.getAbsolutePath() + '/' + VpnLocation.OVPNCONFIGFILE);
             InputStream is = context.getResources().openRawResource(vpnRawId)) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            String conf = "";

            // Enables connection to GUI
            conf += "# Enables connection to GUI\n";
            // The management interface listens on a unix socket at <cache>/vpnmgmt_sock.
            File mgmsocketfile = new File(context.getCacheDir(), "vpnmgmt_sock");
            conf += "management ";
            conf += mgmsocketfile.getAbsolutePath();
            conf += " unix\n";

            // Notify the management interface that it is used from a client inside the app
            conf += "management-client\n";

            // These OpenVPN directives make it ask for credentials through the management
            // interface and wait on hold until the management client releases it.
            conf += "management-query-passwords\n";
            conf += "management-hold\n\n";
            fstream.write(conf);

            // localPort is the port index, so -1 gives one remote line per port and 0..2 gives a
            // single line.
            fstream.write(getRemote(localPort));
            fstream.write("\nconnect-retry-max 1\n");
            fstream.write("\nconnect-retry 1\n");

            fstream.write("\nverb " + verb + "\n");

            // Routes all IPv4 traffic through the tunnel; the line is only written on Lollipop and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fstream.write("\nroute 0.0.0.0 0.0.0.0 vpn_gateway\n");
            }

            // The raw resource content goes after the generated directives and is decoded with the
            // platform default charset.
            fstream.write(new String(buffer));

            fstream.flush();
            fstream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("VpnLocation", "Failed to create a vpn config file");
        }

    }

    /**
     * Builds OpenVPN "remote" lines. portIndex is either -1 or an index into Ports; any other value
     * throws when indexing. The UDP IP replaces the TCP IP whenever useUDP is set.
     */
    public final String getRemote(int portIndex) {
        StringBuffer remote = new StringBuffer();
        String host = this.getOpenvpnIP();
        // With useUDP set, the UDP IP is used even if it is null, in which case "null" is written
        // as the host.
        if (this.isUseUDP()) {
            host = this.getOpenvpnUdpIP();
        }
        // check if hosts are available
        if (this.getOpenvpnHosts() == null) {
            Log.e("VpnLocation", "openvpn hosts are not avaialble");
            return remote.toString();
        }
        if (portIndex == -1) {
            // create remote endpoints and let OpenVPN decide the best endpoints.
            for (int p : Ports) {
                remote.append("remote ");
                remote.append(host);
                remote.append(" ");
                remote.append(p);
                remote.append(this.isUseUDP() ? " udp\n" : " tcp\n");
            }
        } else {
            remote.append("remote ");
            remote.append(host);
            remote.append(" ");
            // Example: portIndex 2 with useUDP set gives the single line "remote <udp ip> 8080
            // udp".
            remote.append(Ports[portIndex]);
            remote.append(this.isUseUDP() ? " udp\n" : " tcp\n");
        }
        return remote.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flag) {
        Log.i("VpnLocation", "Write to parcel with flag: " + flag);

        dest.writeString(this.locationCity);
        dest.writeString(this.locationCountry);

        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);

        // The boolean is stored as an int, 1 or 0, because it is written with writeInt.
        dest.writeInt(this.isFreeLocation() ? 1 : 0);

        dest.writeString(this.openvpnIP);
        dest.writeString(this.openvpnKey);
        dest.writeString(this.openvpnUdpIP);
        dest.writeString(this.openvpnUdpKey);
        dest.writeString(this.pptpIP);
        dest.writeString(this.pptpkey);

        dest.writeStringList(this.openvpnHosts);
        dest.writeStringList(this.openvpnUdpHosts);
        dest.writeStringList(this.pptpHosts);
    }

    public static final Parcelable.Creator<VpnLocation> CREATOR
            = new Parcelable.Creator<VpnLocation>() {
        // Reads fields in exactly the order writeToParcel wrote them. One scratch list is reused
        // for the three host lists and cleared between reads, so entries from one list do not
        // carry into the next.
        public VpnLocation createFromParcel(Parcel in) {
            VpnLocation mLocation = new VpnLocation();

            mLocation.setLocationCity(in.readString());
            mLocation.setLocationCountry(in.readString());

            mLocation.setLatitude(in.readDouble());
            mLocation.setLongitude(in.readDouble());

            mLocation.setFreeType(in.readInt() == 1);

            mLocation.setOpenvpnIP(in.readString());
            mLocation.setOpenvpnKey(in.readString());
            mLocation.setOpenvpnUdpIP(in.readString());
            mLocation.setOpenvpnUdpKey(in.readString());
            mLocation.setPptpIP(in.readString());
            mLocation.setPptpkey(in.readString());

            List<String> vHosts = new ArrayList<>();
            in.readStringList(vHosts);
            for (String h : vHosts) {
                mLocation.addOpenvpnHost(h);
                Log.i("VpnLocation", h);
            }

            vHosts.clear();
            in.readStringList(vHosts);
            for (String h : vHosts) {
                mLocation.addOpenvpnUdpHosts(h);
            }

            vHosts.clear();
            in.readStringList(vHosts);
            for (String h : vHosts) {
                mLocation.addPptpHosts(h);
            }
            return mLocation;
        }

        public VpnLocation[] newArray(int size) {
            return new VpnLocation[size];
        }
    };
}
