// Stand-in for the platform: resource texts.
package kd.bos.dataentity.resource;

/** Returns the given text; the stand-in has no translations. */
public class ResManager {
    /** The text with {0}, {1}... replaced by the args; quotes stay. */
    public static String loadKDString(String text, String id, String project, Object... args) {
        String out = text;
        for (int i = 0; args != null && i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return out;
    }
}
