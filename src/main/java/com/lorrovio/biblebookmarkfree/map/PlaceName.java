/*
 * A place entry with a key, a display name and an alias that can be passed between activities as a
 * Parcelable and sorted by a locale collation key. The public constructor builds that key from the
 * name alone. The key is rebuilt from alias, a space and name when setAlias runs or when the
 * object is read from a parcel.
 */
package com.lorrovio.biblebookmarkfree.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrovio.biblebookmarkfree.AppUtils;

import java.text.CollationKey;

public class PlaceName implements Parcelable,Comparable<PlaceName>{
    private String key = null;
    private String name = null;
    private String alias = null;

    private CollationKey collationKey; 
    
    public String getAlias(){return alias; }
    public String getKey(){return key; }
    public String getName(){return name;}
    /**
     * This reads name, so name must already be set. The key joins alias, a space and name, as the
     * Parcel constructor does.
     */
    public void setAlias(String alias){ collationKey = AppUtils.getCollator().getCollationKey(alias + " " + name); this.alias = alias; }

    @Override
    public int compareTo(PlaceName another) {
    	// Orders by the collator's sort keys, not by raw string comparison.
    	return this.collationKey.compareTo(another.collationKey);
    }
    
    public static final Parcelable.Creator<PlaceName> CREATOR = new Parcelable.Creator<PlaceName>() {
        public PlaceName createFromParcel(Parcel in) {
             return new PlaceName(in);
        }
   
        public PlaceName[] newArray(int size) {
             return new PlaceName[size];
        }
   };   
   
   @Override
   public int describeContents() {
        return 0;
   }
    
   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The write order must match the read order in the Parcel constructor: key, name, alias.
      dest.writeString(key);
      dest.writeString(name);
      dest.writeString(alias);
   }   
   
   public PlaceName(String key, String name) {
	   this.key = key;
	   this.name = name;
	   // The alias starts empty rather than null, so callers can use getAlias().equals and
	   // contains before setAlias is called.
	   this.alias = "";
	   
	   // Create the collation key for quicker sorting/compare
	   this.collationKey = AppUtils.getCollator().getCollationKey(this.name);
   }
   
   private PlaceName(Parcel in) {
      this.key = in.readString();
      this.name = in.readString();
      this.alias = in.readString();
      collationKey = AppUtils.getCollator().getCollationKey(this.alias + " " + this.name);
   }
   
   
}
