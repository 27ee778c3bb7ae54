/*
 * Holds one network's settings (type, name, id, priority, key, host and flags) and passes them
 * between Android components as a Parcelable. The fields are public and default to the wifi type
 * with empty strings.
 */
package network;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkConfig implements Parcelable {

   public enum NetworkType {
      wifi,
      wifi_unknown,
      ip_network,
   }

   public int netId;
   public int priority;

   public NetworkType type = NetworkType.wifi;

   public String name = "";
   public String key = "";
   public String host = "";

   public int flags;

   public NetworkConfig() {
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {

      out.writeSerializable(type);

      out.writeString(name);

      out.writeInt(netId);
      out.writeInt(priority);

      out.writeString(key);
      out.writeString(host);

      out.writeInt(this.flags);
   }

   /**
    * Reads the fields in exactly the order writeToParcel writes them: type, name, netId, priority,
    * key, host, flags. Changing only one of the two orders would shift every later field.
    */
   protected NetworkConfig(Parcel in) {

      type = (NetworkType)in.readSerializable();
      name = in.readString();

      netId = in.readInt();
      priority = in.readInt();

      key = in.readString();
      host = in.readString();

      flags = in.readInt();
   }

   public static final Parcelable.Creator<NetworkConfig> CREATOR = new Parcelable.Creator<NetworkConfig>() {
      public NetworkConfig createFromParcel(Parcel in) {
         return new NetworkConfig(in);
      }

      public NetworkConfig[] newArray(int size) {
         return new NetworkConfig[size];
      }
   };

}
