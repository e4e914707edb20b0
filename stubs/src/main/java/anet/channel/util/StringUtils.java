// Stand-in for the string helper of Alibaba's anet (bundled with Umeng push).
package anet.channel.util;

public class StringUtils {

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
