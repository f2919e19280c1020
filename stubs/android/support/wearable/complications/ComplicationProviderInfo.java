// Stand-in for the Wearable Support Library's ComplicationProviderInfo: what the provider chooser
// returns about the chosen provider. This host has no providers.
package android.support.wearable.complications;

import android.os.Parcel;
import android.os.Parcelable;

public class ComplicationProviderInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
