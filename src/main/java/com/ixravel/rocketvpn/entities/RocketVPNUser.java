/*
 * Holds one user's account, subscription and data-usage state, and can be passed between Android
 * components as a Parcelable. Some setters convert raw text values: setAccountType maps a type
 * name to an int code, and the subscription date setters parse strings in a fixed pattern and time
 * zone. getDataRemaining and getPlanInfo derive display values from the stored fields.
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order,
 * and only the fields they list survive the trip.
 */
package com.ixravel.rocketvpn.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RocketVPNUser implements Parcelable {
	
	public static final String ACCOUNT_CATEGORY_EMAIL = "email";
	public static final String ACCOUNT_CATEGORY_GOOGLE = "google";
	public static final String ACCOUNT_CATEGORY_GOOGLEPLUS = "google_plus";
	
    private String password;
    
    private String username;
    
    private int accountType;
    
    private String subscriptionType;
    
    private String accountCategory;
    
    private String subscriptionId;
    
    private ArrayList<Date> connections;
    
    private boolean isPremium;
    
    private boolean isLoggedIn;
    
    private boolean isConnected;
    
    private double dataUsed;
    
    private double dataTotal;
    
    private double dataMin;
    
    private Date subscriptionStart;
    
    private Date subscriptionEnd;
    
    private int subscriptionLength;
    
    private int subscriptionDaysLeft;
    
    /**
     * Pattern shared by both date setters: four-digit year, month and day, then 24-hour time with
     * seconds.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * Dates are read as New York local time, whatever the device's own time zone is.
     */
    private final TimeZone TIMEZONE = TimeZone.getTimeZone("America/New_York");
    
    /**
     * Codes stored by setAccountType; TYPE_UNKNOWN covers any other text.
     */
    public final int ACCOUNT_TYPE_FREE = 3;
    
    public final int ACCOUNT_TYPE_PAID = 4;

	public final int TYPE_UNKNOWN = -1;
    
    public RocketVPNUser() {
    
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. accountType, dataMin,
     * connections and both subscription dates are not in the parcel, so they keep their default
     * values here.
     */
    public RocketVPNUser(Parcel parcel) {
    	password = parcel.readString();
    	username = parcel.readString();
    	subscriptionType = parcel.readString();
    	accountCategory = parcel.readString();
    	subscriptionId = parcel.readString();
    	isPremium = parcel.readByte() != 0;
    	isLoggedIn = parcel.readByte() != 0;
    	isConnected = parcel.readByte() != 0;
    	dataUsed = parcel.readDouble();
    	dataTotal = parcel.readDouble();
    	subscriptionLength = parcel.readInt();
    	subscriptionDaysLeft = parcel.readInt();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPremium() {
        return isPremium;
    }
    
    public void setPremium(boolean isPremium) {
    	this.isPremium = isPremium;
    }
    
    public boolean isLoggedIn() {
    	return isLoggedIn;
    }
    
    public void setLoggedIn(boolean isLoggedIn) {
    	this.isLoggedIn = isLoggedIn;
    }
    
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }
    
    public double getDataUsed() {
        return dataUsed;
    }
    
    public double getDataMin() {
        return dataMin;
    }

    public void setDataUsed(double dataUsed) {
        this.dataUsed = dataUsed;
    }
    
    public double getDataTotal() {
        return dataTotal;
    }

    public void setDataTotal(double dataTotal) {
        this.dataTotal = dataTotal;
    }
    
    public void setDataMin(double dataMin) {
        this.dataMin = dataMin;
    }
    
    public double getDataRemaining() {
        // Rounds to two decimals by going through text. With dataTotal 10.0 and dataUsed 3.456,
        // the difference 6.544 becomes "6.54" and then 6.54. Locale.US keeps the decimal separator
        // a dot, so parseDouble can read the text back.
        String remaining = String.format(Locale.US,"%.2f", this.dataTotal - this.dataUsed);
        return Double.parseDouble(remaining);
    }
    
    /**
     * Case-insensitive: "FREE" gives 3, "paid" gives 4, and anything else, null included, gives
     * -1.
     */
    public void setAccountType(String accountType) {
    	if ("free".equalsIgnoreCase(accountType)) {
    		this.accountType = ACCOUNT_TYPE_FREE;
    	} else if ("paid".equalsIgnoreCase(accountType)) {
    		this.accountType = ACCOUNT_TYPE_PAID;
    	} else {
    		this.accountType = TYPE_UNKNOWN;
    	}
    }
    
    public void setSubscriptionType(String subscriptionType) {
    	this.subscriptionType = subscriptionType;
    }
    
    public String getSubscriptionType() {
    	return this.subscriptionType;
    }
    
    public int getSubscriptionLength() {
    	return this.subscriptionLength;
    }
    
    public void setSubscriptionLength(int subscriptionLength) {
    	this.subscriptionLength = subscriptionLength;
    }
    
    public int getSubscriptionDaysLeft() {
    	return this.subscriptionDaysLeft;
    }
    
    public void setSubscriptionDaysLeft(int subscriptionDaysLeft) {
    	this.subscriptionDaysLeft = subscriptionDaysLeft;
    }
    
    public void setAccountCategory(String accountCategory) {
    	this.accountCategory = accountCategory;
    }
    
    public String getAccountCategory() {
    	return this.accountCategory;
    }
    
    public void setSubscriptionId(String subscriptionId) {
    	this.subscriptionId = subscriptionId;
    }
    
    public String getSubscriptionId() {
    	return this.subscriptionId;
    }
    
    public String getPlanInfo() {
        String planInfo;
        
        // The id is tested for "month", then "year", then "week", so the first match wins. An id
        // containing none of them gets the error_info string.
        if ("subscription".equalsIgnoreCase(subscriptionType)) { // monthly/yearly/weekly plan
        	if (this.subscriptionId.contains("month")) {
        		planInfo = "Unlimited Bandwidth - Monthly Plan";
        	} else if (this.subscriptionId.contains("year")) {
        		planInfo = "Unlimited Bandwidth - Yearly Plan";
        	} else if (this.subscriptionId.contains("week")) {
        		planInfo = "Unlimited Bandwidth - Weekly Plan";
            } else {
               planInfo = RocketVPNApplication.getAppContext().getString(R.string.error_info);
            }
        } else {
        	// Any other subscription type shows the days left; for example, 12 gives "Unlimited
        	// Bandwidth - 12 days left".
        	planInfo = "Unlimited Bandwidth - " + String.format("%d days left", this.subscriptionDaysLeft);
        }
        
        return planInfo;
    }

    /**
     * Builds a new formatter on each call with the shared pattern and time zone. If the text does
     * not parse, the exception is caught and subscriptionStart keeps its previous value.
     */
    public void setSubscriptionStart(String date) {
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setTimeZone(TIMEZONE);
        try {
            subscriptionStart = dateFormat.parse(date);
        } catch (ParseException e) {
        }
    }

    /**
     * Same parsing as setSubscriptionStart; a failed parse leaves subscriptionEnd unchanged.
     */
    public void setSubscriptionEnd(String date) {
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setTimeZone(TIMEZONE);
        try {
            subscriptionEnd = dateFormat.parse(date);
        } catch (ParseException e) {
        }
    }

    public void setConnections(ArrayList connections) {
        this.connections = connections;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the contract read by the Parcel constructor: five strings, then three flag
	 * bytes with 1 for true, then two doubles, then two ints.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(password);
		dest.writeString(username);
		dest.writeString(subscriptionType);
		dest.writeString(accountCategory);
		dest.writeString(subscriptionId);
		dest.writeByte((byte) (isPremium ? 1 : 0));
		dest.writeByte((byte) (isLoggedIn ? 1 : 0));
		dest.writeByte((byte) (isConnected ? 1 : 0));
		dest.writeDouble(dataUsed);
		dest.writeDouble(dataTotal);
		dest.writeInt(subscriptionLength);
		dest.writeInt(subscriptionDaysLeft);
	}
	
	/**
	 * Android uses this static CREATOR to rebuild users from a parcel and to make typed arrays of
	 * them.
	 */
	public static final Parcelable.Creator<RocketVPNUser> CREATOR = new Parcelable.Creator<RocketVPNUser>() {     
		
		@Override
		public final RocketVPNUser createFromParcel(final Parcel source) {
			return new RocketVPNUser(source);
		}
		
		@Override
		public final RocketVPNUser[] newArray(final int size) {
			return new RocketVPNUser[size];
		}
		
	};

}
