/*
 * Wraps a VpnLocation with a measured ping, a signal-strength bucket derived from that ping, and
 * optional localized city, country and code that fall back to the wrapped location's own values
 * when null or empty. Country codes fall back to a static table that maps names to two-letter
 * codes, matched case-insensitively. compareTo puts locations with a measured ping first, in
 * ascending order of ping. setLocation must be called before any name getter or toString, because
 * they read vpnLocation.
 */
package com.ixravel.rocketvpn.entities;

import com.ixravel.rocketvpn.R;
import com.gardemex.android.VpnLocation;

import java.util.HashMap;
import java.util.Map;

public class RocketVPNLocation implements Comparable<RocketVPNLocation> {

  public static HashMap<String, Integer> sFlags = new HashMap<>();
  /**
   * Several spellings map to one code: "USA" and "United States" both give "US".
   */
  private static final Map<String, String> mCountryInfo =
      new HashMap<>();

  static {
    mCountryInfo.put("United States", "US");
    mCountryInfo.put("United Kingdom", "GB");
    mCountryInfo.put("Netherlands", "NL");
    mCountryInfo.put("Sweden", "SE");
    mCountryInfo.put("Singapore", "SG");
    mCountryInfo.put("Japan", "JP");
    mCountryInfo.put("Czech", "CZ");
    mCountryInfo.put("USA", "US");
    mCountryInfo.put("UK", "GB");
    mCountryInfo.put("Germany", "DE");
  }

  private VpnLocation vpnLocation;
  private LocationStrength strength;
  private int pingTime;
  private String mLocalizedCity;
  private String mLocalizedCountry;
  private String mLocalizedCountryCode;

  public VpnLocation getVPNLocation() {
    return vpnLocation;
  }

  public void setLocation(VpnLocation l) {
    vpnLocation = l;
  }

  public LocationStrength getStrength() {
    return strength;
  }

  public int getPingTime() {
    return pingTime;
  }

  public void setPingTime(int t) {
    // A ping of 0 or less is UNKNOWN, 150 is GOOD, 250 is MEDIUM and 400 is BAD. Until this method
    // runs, strength is null.
    strength = (t <= 0 ? LocationStrength.UNKNOWN
        : t <= 180 ? LocationStrength.GOOD
            : t <= 320 ? LocationStrength.MEDIUM : LocationStrength.BAD);
    pingTime = t;
  }

  public String getFullLocationName() {
    // For example, "Amsterdam, NL".
    return getLocalizedCity() + ", " + getLocalizedCountryCode();
  }

  public String getLocalizedCity() {
    return (mLocalizedCity == null || mLocalizedCity.isEmpty() ? vpnLocation.getLocationCity()
        : mLocalizedCity);
  }

  public void setLocalizedCity(String localizedCity) {
    mLocalizedCity = localizedCity;
  }

  public String getLocalizedCountry() {
    return (mLocalizedCountry == null || mLocalizedCountry.isEmpty() ? vpnLocation.getLocationCountry()
        : mLocalizedCountry);
  }

  public void setLocalizedCountry(String localizedCountry) {
    mLocalizedCountry = localizedCountry;
  }

  public String getLocalizedCountryCode() {
    if (mLocalizedCountryCode == null || mLocalizedCountryCode.isEmpty()) {
      // The keys are scanned in a loop because the lookup ignores case, so "usa" still finds "US".
      // A name with no entry, such as "France", is returned unchanged as the code.
      for (String countryName : mCountryInfo.keySet()) {
        if (countryName.equalsIgnoreCase(vpnLocation.getLocationCountry())) {
          return mCountryInfo.get(countryName);
        }
      }
      return vpnLocation.getLocationCountry();
    }
    return mLocalizedCountryCode;
  }

  public void setLocalizedCountryCode(String localizedCountry) {
    mLocalizedCountryCode = localizedCountry;
  }

  /**
   * Orders by ascending ping when both pings are positive; a location without a measured ping
   * comes after one with, and two without are equal.
   */
  @Override
  public int compareTo(RocketVPNLocation cmp) {
    if (pingTime > 0 && cmp.pingTime > 0) {
      return Integer.valueOf(pingTime).compareTo(cmp.pingTime);
    }
    // Boolean.compare puts false before true, so with pings 0 and 50 the result is 1 and the
    // unmeasured location sorts after.
    return Boolean.compare(pingTime <= 0, cmp.pingTime <= 0);
  }

  @Override
  public String toString() {
    // Uses the raw, not the localized, city and country.
    return getVPNLocation().getLocationCity() + " (" + getVPNLocation().getLocationCountry() + ")";
  }

  /**
   * Each constant carries the drawable id of its signal icon.
   */
  public enum LocationStrength {
    GOOD(R.drawable.ic_signal_high), MEDIUM(R.drawable.ic_signal_medium),
    BAD(R.drawable.ic_signal_low), UNKNOWN(R.drawable.ic_signal_unknown);

    private int drawableId;

    LocationStrength(int drawableId) {
      this.drawableId = drawableId;
    }

    public final int getDrawableId() {
      return drawableId;
    }
  }
}
