// Stand-in for ExoPlayer 2 (not served by Maven Central): only the members that RadioMediaExoPlayerService calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;
import com.google.android.exoplayer2.C;
import java.util.Locale;

public final class Util {
    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Unlike ExoPlayer, no library version token is appended after the closing parenthesis.
        return applicationName + "/" + (version == null ? "?" : version) + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }

    public static int inferContentType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".mpd")) return C.TYPE_DASH;
        if (name.endsWith(".m3u8")) return C.TYPE_HLS;
        if (name.matches(".*\\.isml?(/manifest.*)?")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }
}
