// Stand-in for the debug-log hook of the IDE that Hey was written in. That IDE is a host
// program and is not rebuilt here: this hook does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ideName) {
    }
}
