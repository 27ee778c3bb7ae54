/*
 * Attaches a suppressed exception through Throwable.addSuppressed when the Android SDK level is 19
 * or more, or when no level can be read. Otherwise it defers to the PlatformSupport base.
 */
package app.util.throwable;

import platform.PlatformSupport;

public abstract class ThrowableSuppressor extends PlatformSupport {
	@Override
	public void addSuppressed(Throwable cause,Throwable exception) {
		if(isSdkAtLeast(19)) {
			cause.addSuppressed(exception);
		} else {
			super.addSuppressed(cause,exception);
		}
	}

	private boolean isSdkAtLeast(int version) {
		Integer sdkInt = SdkIntHolder.instance.sdkInt;
		// A null level, as when not running on Android, counts as new enough.
		return sdkInt == null || sdkInt >= version;
	}

	private static final class SdkIntHolder {
		/**
		 * Created when the holder class is first used, so the reflective lookup runs only once.
		 */
		public static final SdkIntHolder instance = new SdkIntHolder();
		public final Integer sdkInt;

		private SdkIntHolder() {
			this.sdkInt =  sdkInt();
		}

		// Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive.
		private Integer sdkInt() {
			Integer sdkInt = null;
			try {
				Object value = Class.forName("android.os.Build$VERSION")
						.getField("SDK_INT").get(null);
				sdkInt = value instanceof Integer ? (Integer)value : null;
			} catch(Throwable ignored) {}
			return sdkInt != null && sdkInt > 0 ? sdkInt : null;
		}
	}
}
