// Stand-in for the Wearable Support Library's ComplicationData: the data a provider sends to a
// watch face's complication slot. The host makes one with the Builder.
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_NO_PERMISSION = 9;

    private final int type;
    private final CharSequence shortText;
    private final PendingIntent tapAction;
    private final long endTime;

    private ComplicationData(Builder builder) {
        type = builder.type;
        shortText = builder.shortText;
        tapAction = builder.tapAction;
        endTime = builder.endTime;
    }

    public int getType() {
        return type;
    }

    /** True until the data's end time has passed. */
    public boolean isActive(long currentTimeMillis) {
        return currentTimeMillis <= endTime;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    /** The text that the slot shows, or null. */
    public CharSequence getShortText() {
        return shortText;
    }

    public static final class Builder {

        private final int type;
        private CharSequence shortText;
        private PendingIntent tapAction;
        private long endTime = Long.MAX_VALUE;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(CharSequence shortText) {
            this.shortText = shortText;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public Builder setEndDateTimeMillis(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
